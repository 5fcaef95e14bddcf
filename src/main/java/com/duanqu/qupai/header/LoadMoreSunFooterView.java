/*
 * Draws a pull-to-refresh indicator as a PtrUIHandler, with setHeadProgress mapping each reported
 * pull position to one of the numbered loading frames shown in an ImageView. onUIRefreshBegin sets
 * isRefresh, and the next position update that reaches full pull swaps the image background for an
 * animation and starts it. onUIReset and onUIRefreshComplete stop that animation and hide the
 * view. isRefresh, refreshDrawable and status carry state between the callbacks and
 * setHeadProgress.
 */
package com.duanqu.qupai.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duanqu.pulltofresh.indicator.PtrIndicator;
import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrUIHandler;
import com.duanqu.pulltorefresh.R;

public class LoadMoreSunFooterView extends FrameLayout implements PtrUIHandler {

    /**
     * Frame index last chosen by setHeadProgress, from 0 to 44, or -1 before any position update.
     */
    private int status = -1;
    /**
     * True from onUIRefreshBegin until hideRotateView; decides whether reaching frame 44 starts
     * the animation or shows the last still frame.
     */
    private boolean isRefresh;
    private ImageView mRotateView;

    /**
     * Null until the first refresh animation starts; hideRotateView uses it to stop a running
     * animation.
     */
    private AnimationDrawable refreshDrawable;

    public LoadMoreSunFooterView(Context context) {
        super(context);
        initView(null);
    }

    public LoadMoreSunFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public LoadMoreSunFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // findViewById searches the newly added children.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.cube_ptr_classic_default_header, this);
        mRotateView = (ImageView) header.findViewById(R.id.ptr_classic_header_rotate_view);
        resetView();
    }

    private void resetView() {
        hideRotateView();
    }

    private void hideRotateView() {
        if (refreshDrawable != null) {
            // The background is cleared only when an animation was running, while isRefresh is
            // reset and the view hidden in every case; INVISIBLE keeps the footer's layout space.
            if(refreshDrawable.isRunning()){
                refreshDrawable.stop();
                mRotateView.setBackgroundResource(0);
            }
        }
        isRefresh = false;
        mRotateView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetView();
        Log.d("onUIPositionChange", "onUIReset");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Only makes the view visible; the frame shown comes from the next position update.
        mRotateView.setVisibility(View.VISIBLE);
        Log.d("onUIPositionChange", "onUIRefreshPrepare");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mRotateView.setVisibility(View.VISIBLE);
        // The animation is not started here; setHeadProgress starts it when a later position
        // update reaches frame 44 while this flag is set.
        isRefresh = true;
        Log.d("onUIPositionChange", "onUIRefreshBegin");

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        hideRotateView();
        Log.d("onUIPositionChange", "onUIRefreshComplete");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // The refresh offset is the full-pull distance used as the divisor; lastPos is only
        // logged.
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();
        Log.d("onUIPositionChange","mOffsetToRefresh" + mOffsetToRefresh +" currentPos" + currentPos +" lastPos" + lastPos +" isUnderTouch" + isUnderTouch);

        setHeadProgress(mOffsetToRefresh, currentPos, mRotateView);

    }

    /**
     * Picks one of 44 progress frames from the pull offset; at full pull while refreshing, starts the loading animation.
     */
    public void setHeadProgress(int height, int offset,
                                ImageView mHeaderImage) {
        // Multiplying before dividing keeps integer precision: with height 150 and offset 75,
        // 75*44 = 3300 and 3300/150 = 22, whereas 75/150*44 would give 0. An offset past the
        // threshold, such as 200, gives 58, which the check below clamps to 44.
        int padding = (offset * 44 / height);

        if (padding < 44) {
            status = padding;
       }else if (padding >= 44) {
            status = 44;
        } else {
            status = -1;
        }
        Log.d("setHeadProgress"," padding = " +padding+" status = " +status);
        int resid = 0;
        // Cases 0 to 43 pick the matching refresh_loading drawable as the foreground image.
        switch (status) {
            case 0:
                resid =R.drawable.refresh_loading_0;
                break;
            case 1:
                resid = R.drawable.refresh_loading_1;
                break;
            case 2:
                resid =R.drawable.refresh_loading_2;
                break;
            case 3:
                resid =R.drawable.refresh_loading_3;
                break;
            case 4:
                resid =R.drawable.refresh_loading_4;
                break;

            case 5:
                resid =R.drawable.refresh_loading_5;
                break;
            case 6:
                resid =R.drawable.refresh_loading_6;
                break;
            case 7:
                resid =R.drawable.refresh_loading_7;
                break;

            case 8:
                resid =R.drawable.refresh_loading_8;
                break;
            case 9:
                resid =R.drawable.refresh_loading_9;
                break;
            case 10:
                resid =R.drawable.refresh_loading_10;
                break;


            case 11:
                resid =R.drawable.refresh_loading_11;
                break;
            case 12:
                resid =R.drawable.refresh_loading_12;
                break;
            case 13:
                resid =R.drawable.refresh_loading_13;
                break;


            case 14:
                resid =R.drawable.refresh_loading_14;
                break;
            case 15:
                resid =R.drawable.refresh_loading_15;
                break;

            case 16:
                resid =R.drawable.refresh_loading_16;
                break;
            case 17:
                resid =R.drawable.refresh_loading_17;
                break;
            case 18:
                resid =R.drawable.refresh_loading_18;
                break;
            case 19:
                resid =R.drawable.refresh_loading_19;
                break;
            case 20:
                resid =R.drawable.refresh_loading_20;
                break;
            case 21:
                resid =R.drawable.refresh_loading_21;
                break;
            case 22:
                resid =R.drawable.refresh_loading_22;
                break;
            case 23:
                resid =R.drawable.refresh_loading_23;
                break;
            case 24:
                resid =R.drawable.refresh_loading_24;
                break;
            case 25:
                resid =R.drawable.refresh_loading_25;
                break;
            case 26:
                resid =R.drawable.refresh_loading_26;
                break;
            case 27:
                resid =R.drawable.refresh_loading_27;
                break;
            case 28:
                resid =R.drawable.refresh_loading_28;
                break;
            case 29:
                resid =R.drawable.refresh_loading_29;
                break;
            case 30:
                resid =R.drawable.refresh_loading_30;
                break;
            case 31:
                resid =R.drawable.refresh_loading_31;
                break;
            case 32:
                resid =R.drawable.refresh_loading_32;
                break;
            case 33:
                resid =R.drawable.refresh_loading_33;
                break;
            case 34:
                resid =R.drawable.refresh_loading_34;
                break;
            case 35:
                resid =R.drawable.refresh_loading_35;
                break;
            case 36:
                resid =R.drawable.refresh_loading_36;
                break;
            case 37:
                resid =R.drawable.refresh_loading_37;
                break;
            case 38:
                resid =R.drawable.refresh_loading_38;
                break;
            case 39:
                resid =R.drawable.refresh_loading_39;
                break;
            case 40:
                resid =R.drawable.refresh_loading_40;
                break;
            case 41:
                resid =R.drawable.refresh_loading_41;
                break;
            case 42:
                resid =R.drawable.refresh_loading_42;
                break;
            case 43:
                resid =R.drawable.refresh_loading_43;
                break;
            case 44:
                if (isRefresh) {
                    // The cast needs refresh_loading_beging to be an animation drawable, otherwise
                    // it throws ClassCastException; resid stays 0 on this path.
                    mHeaderImage.setBackgroundResource(R.drawable.refresh_loading_beging);
                    refreshDrawable = (AnimationDrawable) mHeaderImage.getBackground();
                    refreshDrawable.start();
                }else {
                    // With no refresh in progress, a full pull keeps showing the last still frame.
                    resid = R.drawable.refresh_loading_43;
                }
                break;
            default:
                break;
        }
        if (status != -1) {
            // The chosen frame is set as the foreground image, apart from the background that
            // carries the refresh animation.
            mHeaderImage.setImageResource(resid);
        }

    }
}
