/*
 * Extends VideoControler with two construction modes. The ViewHolder constructor passes null to
 * the parent, then takes the root, video view and background image from the holder. It tags the
 * video view with this controller, lays a full-size PlayStateLayoutCompat over it, and stretches
 * the background with FIT_XY. In that compat mode getTanMuControler returns null, while the
 * ViewGroup constructor defers entirely to the parent.
 */
package com.duanqu.qupai.ui.home;

import android.view.ViewGroup;
import android.widget.ImageView;

public class VideoControllerCompat extends VideoControler {

    private static final int TAN_MU_TEXT_SIZE = 15;
    // 是否使用兼容模式
    private boolean useCompat = true;

    public VideoControllerCompat(ViewHolder viewHolder) {
        super(null);
        useCompat = true;
        if (viewHolder != null) {
            root = viewHolder.mRootView;
            view = viewHolder.videoView;
            view.setTag(this);
            mBackGroundPic = viewHolder.mBackgroundPic;
            mPlayStateLayout = new PlayStateLayoutCompat(view.getContext());
            view.addView(mPlayStateLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mBackGroundPic.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public VideoControllerCompat(ViewGroup viewGroup) {
        super(viewGroup);
        useCompat = false;
    }

    /**
     * The textSize argument is ignored; non-compat mode always asks the parent for size 15.
     */
    @Override
    public TanMuControler getTanMuControler(int textSize) {
        return !useCompat ? super.getTanMuControler(TAN_MU_TEXT_SIZE) : null;
    }

    public static class ViewHolder {
        public ViewGroup videoView;
        public ViewGroup mRootView;
        public ImageView mBackgroundPic;
    }
}
