/*
 * Setters that a loading header or footer exposes for its pull, release and refreshing labels,
 * label typeface, loading image and last-updated text.
 */
package com.duanqu.qupai.widget;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence releaseLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setTextTypeface(Typeface tf);

    public void setLoadingDrawable(Drawable imageDrawable);

    public void setLastUpdatedLabel(CharSequence label);
}
