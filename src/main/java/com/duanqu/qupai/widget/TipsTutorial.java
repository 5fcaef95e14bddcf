package com.duanqu.qupai.widget;

import android.content.Context;

import com.duanqu.qupai.R;

/**
 * The tip of the home timeline (a resource update): the one-off hint dialog of ParserSortTutorial,
 * shown with the timeline's tip layout when no layout is given.
 */
public class TipsTutorial extends ParserSortTutorial {

    public TipsTutorial() {
    }

    /**
     * Shows the text in the timeline tip layout under the action bar; touches pass to the screen.
     */
    public void onAttachedToWindow(Context context, String text) {
        onAttachedToWindow(context, text, null, R.layout.tip_timeline_resource_update, true, false);
    }
}
