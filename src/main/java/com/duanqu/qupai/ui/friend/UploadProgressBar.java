/*
 * Wraps a CircleProgressBar in a FrameLayout: the bar is inflated at construction, sized 69 dp
 * square and centred, and starts hidden. showProgressBar resets it to zero and shows it.
 * hideProgressBar hides both the bar and this container.
 */
package com.duanqu.qupai.ui.friend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircleProgressBar;

public class UploadProgressBar extends FrameLayout{
    private CircleProgressBar mProgressBar;
    public UploadProgressBar(Context context) {
        this(context,null);
    }

    public UploadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UploadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // dip2px converts the fixed 69 dp size to pixels for the current screen density.
        LayoutParams progressParams = new LayoutParams(DensityUtil.dip2px(69.0f),DensityUtil.dip2px(69.0f));
        progressParams.gravity = Gravity.CENTER;
        mProgressBar = (CircleProgressBar) FontUtil.applyFontByInflate(context,R.layout.qupai_progressbar,null,false);
        mProgressBar.setVisibility(View.GONE);
        addView(mProgressBar,progressParams);
    }

    /**
     * This changes only the inner bar's visibility, so after hideProgressBar the caller must make
     * this container visible again.
     */
    public void showProgressBar(){
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        bringToFront();
    }
    public void hideProgressBar(){
        mProgressBar.setVisibility(View.GONE);
        setVisibility(View.GONE);
        bringToFront();
    }

}
