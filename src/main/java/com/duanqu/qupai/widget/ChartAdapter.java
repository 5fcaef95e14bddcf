/*
 * Describes a source of chart data: float values by index, optionally by index and key, drawables
 * by id, and an item count. Stub implements every method by throwing
 * UnsupportedOperationException, so a subclass overrides only the calls it needs.
 */
package com.duanqu.qupai.widget;

import android.graphics.drawable.Drawable;

public interface ChartAdapter {
    public float getFloat(final int index);
    public float getFloat(final int index, final int key);
    Drawable getDrawable(int id);
    int getCount();

    public static class Stub implements ChartAdapter {
        @Override
        public float getFloat(final int index) {
            throw new UnsupportedOperationException();
        }
        @Override
        public float getFloat(final int index, final int key) {
            throw new UnsupportedOperationException();
        }
        @Override
        public Drawable getDrawable(final int index) {
            throw new UnsupportedOperationException();
        }
        @Override
        public int getCount() {
            throw new UnsupportedOperationException();
        }
    }
}
