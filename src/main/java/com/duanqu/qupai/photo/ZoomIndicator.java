package com.duanqu.qupai.photo;

import android.view.View;
import android.widget.TextView;

/**
 * The zoom indicator of the photo page. The camera client offers no zoom, so the preview stands at
 * 1x and the indicator stays hidden.
 */
public class ZoomIndicator {

    private final TextView _View;

    ZoomIndicator(TextView view) {
        _View = view;
        _View.setVisibility(View.GONE);
    }
}
