package com.duanqu.qupai.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * After a publish, the thumbnail of the new video flies from the middle of the screen into the
 * first row of the home feed (below the status bar, the action bar and the tabs); when it lands
 * the feed row shows the thumbnail (ThumbListener) and this overlay goes away.
 * Arguments: ResAnimaThumbPath (thumbnail file), ResAnimaStatusHeight (px), ResAnimaIsHasFollows
 * (the feed has rows; without follows the guide stands where the row lands, and the thumbnail
 * only fades).
 */
public class ResourceAnimFragment extends DialogFragment {

    private static final long DURATION = 600;

    private ThumbListener mListener;

    public void setListener(ThumbListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ImageView thumb = new ImageView(getActivity());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bundle args = getArguments();
        String path = args == null ? null : args.getString("ResAnimaThumbPath");
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            thumb.setImageBitmap(bitmap);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int size = dm.widthPixels / 2;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER;
        root.addView(thumb, lp);
        animate(thumb, dm, args);
        return root;
    }

    private void animate(View thumb, DisplayMetrics dm, Bundle args) {
        int statusHeight = args == null ? 0 : args.getInt("ResAnimaStatusHeight");
        boolean hasFollows = args != null && args.getBoolean("ResAnimaIsHasFollows");
        float barHeight = 96 * dm.density;
        float targetCenterY = statusHeight + barHeight + dm.widthPixels / 2f;
        thumb.animate()
                .translationY(targetCenterY - dm.heightPixels / 2f)
                .scaleX(2f).scaleY(2f)
                .alpha(hasFollows ? 1f : 0f)
                .setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mListener != null) {
                            mListener.displayThumb();
                        }
                        if (isAdded()) {
                            dismissAllowingStateLoss();
                        }
                    }
                });
    }

    public interface ThumbListener {
        void displayThumb();
    }
}
