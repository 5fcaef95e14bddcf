package com.duanqu.qupai.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout of the profile's video list.
 */
public class ProfileLinearLayoutManager extends LinearLayoutManager {

    public ProfileLinearLayoutManager(Context context) {
        super(context);
    }
}
