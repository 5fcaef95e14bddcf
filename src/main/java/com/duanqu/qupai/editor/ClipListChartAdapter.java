/*
 * Feeds a chart widget one drawable per clip of a Track, plus numeric values looked up by key.
 * setClipList grows a reusable drawable list to the clip count and refreshes every drawable's
 * state from its clip, while invalidate refreshes just one; after either, the chart drawable is
 * asked to redraw. setItemDrawable must be called before setClipList, because new drawables are
 * loaded from that resource id.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.widget.ChartAdapter;

import java.util.ArrayList;

public class ClipListChartAdapter implements ChartAdapter {

    private final Context _Context;

    private int _ItemDrawable;

    public void setItemDrawable(@DrawableRes int id) {
        _ItemDrawable = id;
    }

    private float _DurationLimit;

    public void setDurationLimit(float value) {
        // Takes seconds and stores milliseconds: 15 becomes 15000.
        _DurationLimit = 1000 * value;
    }

    private final Drawable _ChartDrawable;

    public ClipListChartAdapter(final Context context, final Drawable target) {
        _Context       = context;
        _ChartDrawable = target;
    }

    private final ArrayList<Drawable> _DrawableList = new ArrayList<Drawable>();

    private Track _Track;

    public void setClipList(final Track list) {
        this._Track = list;

        if(null != _Track) {
            final Resources res = _Context.getResources();

            // Only missing drawables are created and the list never shrinks, so a shorter track
            // leaves extra entries that getDrawable is not asked for.
            for(int i = _DrawableList.size(), count = _Track.getClipCount();
                i < count;
                ++ i) {

                final Drawable drawable = res.getDrawable(_ItemDrawable);
                // A one-slot state array; internalInvalidate writes a single state flag into it.
                drawable.setState(new int[1]);

                _DrawableList.add(drawable);
            }

            for(int i = 0, count = _Track.getClipCount();
                i < count;
                ++ i) {

                internalInvalidate(i);
            }

            _ChartDrawable.invalidateSelf();
        }
    }

    public void invalidate(final int index) {
        internalInvalidate(index);
        _ChartDrawable.invalidateSelf();
    }

    private void internalInvalidate(final int index) {
        final Clip animation        = _Track.getClip(index);
        final Drawable drawable     = _DrawableList.get(index);
        final int[] state_list      = drawable.getState();

        // A capturing clip draws as enabled, a selected clip as activated, and any other clip with
        // no state flag.
        switch(animation.getState()) {
            case CAPTURING:
                state_list[0] = android.R.attr.state_enabled;
                break;
            case SELECTED:
                state_list[0] = android.R.attr.state_activated;
                break;
            default:
                state_list[0] = 0;
                break;
        }

        // getState returned the very array just edited, so setting it directly would compare equal
        // and be ignored; clearing to null first makes the new state apply.
        drawable.setState(null);
        drawable.setState(state_list);
        drawable.invalidateSelf();
    }

    @Override
    public float getFloat(int key) {
        float result;

        switch (key) {
            // duration limit
            case 0:
                // Key 0 returns the duration limit in milliseconds; any other key gives 0.
                result = _DurationLimit;
                break;

            default:
                result = 0;
        }
        return result;
    }

    @Override
    public float getFloat(int id, int key) {
        // id is the clip index; key 2 returns that clip's duration in milliseconds as its weight.
        final Clip  item    = _Track.getClip(id);
        float       result;

        switch (key) {
            // clip weight
            case 2:
                result = item.getDurationMilli();
                break;
            default:
                result = 0;
        }
        return result;
    }

    @Override
    public Drawable getDrawable(int id) {
        return _DrawableList.get(id);
    }

    @Override
    public int getCount() {
        // Returns zero before a track is set, so the chart draws nothing until setClipList is
        // called.
        return null == _Track ? 0 : _Track.getClipCount();
    }
}
