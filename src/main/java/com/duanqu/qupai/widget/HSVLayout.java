/*
 * Horizontal row that builds one child per adapter item and reports clicks by item position
 * through OnitemClickListener.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class HSVLayout extends LinearLayout {

    private OnitemClickListener onItemClickListener;

    public HSVLayout(Context context) {
        super(context);
    }

    public HSVLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Rebuilds every child on each call. Views come from getView with no convertView and no
     * parent, so nothing is recycled, and later adapter changes show only after this is called
     * again.
     */
    public void setAdapter(BaseAdapter adapter) {

        removeAllViews();

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, null);
            final int position = i;
            setOrientation(HORIZONTAL);
            // Padding here is in raw pixels.
            view.setPadding(7, 0, 7, 0);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be set before any click, since it is read without a null
                    // check.
                    onItemClickListener.onItemClick(v, position);

                }
            });


        }

    }


    public void setOnitemClickListener(OnitemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnitemClickListener {
        public void onItemClick(View view, int pos);
    }
}
