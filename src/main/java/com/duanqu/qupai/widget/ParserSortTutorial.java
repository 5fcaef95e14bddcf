/*
 * Shows a translucent tutorial dialog built from a caller-supplied layout, with a tip text, an
 * optional remote image and one view that bounces vertically. onAttachedToWindow records the
 * layout id and then builds and shows the dialog. The dialog goes away when its root is touched,
 * when the bounce animation finishes, or when onDetachedFromWindow is called. The dialog lives in
 * one field that is cleared on dismissal.
 */
package com.duanqu.qupai.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.uil.UILOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ParserSortTutorial{

    /**
     * Holds the dialog currently shown, or null after dismissal, so extra dismiss calls do
     * nothing.
     */
    private Dialog filterDialog;
    /**
     * Content layout for the next dialog; onAttachedToWindow sets it before showFilterDialog reads
     * it in setContentView.
     */
    private int layoutId;
    private int startAnimaCnt;

    public void onCreate(Context context) {
    }

    /**
     * Delegates with a null image URL, so the image view keeps whatever the layout gives it.
     */
    public void onAttachedToWindow(Context context, String text, int layoutId, boolean isShowBelowActionbar, boolean acceptInput) {
        onAttachedToWindow(context, text, null, layoutId, isShowBelowActionbar, acceptInput);
    }

    public void onAttachedToWindow(Context context, String text,String imageUrl, int layoutId, boolean isShowBelowActionbar, boolean acceptInput) {
        this.layoutId = layoutId;
        showFilterDialog(context, text, imageUrl, isShowBelowActionbar, acceptInput);
    }

    /**
     * Also reached from the animation's end callback, which is how the tutorial closes itself
     * without user input.
     */
    public void onDetachedFromWindow(Context context) {
        startAnimaCnt = 0;
        dismissFilterDialog();
    }

    private void showFilterDialog(final Context context, final String text, String imageUrl, boolean isShowAsideRecord, boolean acceptInput) {
        filterDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Without input the window is neither focusable nor touchable, so touches fall through to
        // the window below and the root's touch listener never fires. It is also not cancelable,
        // so only the animation end or onDetachedFromWindow can close it.
        if (!acceptInput) {
            filterDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            filterDialog.setCancelable(false);
        }
        filterDialog.setContentView(layoutId);
        // The layout must contain a view with id tutorial_dialog, and the cast on the next line
        // requires it to be a FrameLayout.
        View root = filterDialog.findViewById(R.id.tutorial_dialog);
        final FrameLayout layout = (FrameLayout) root.findViewById(R.id.tutorial_dialog);
        final View tutorial_dialog_filter_all  = root.findViewById(R.id.tutorial_dialog_filter_all);
        final TextView tutorial_dialog_filter_tip = (TextView) root.findViewById(R.id.tutorial_dialog_filter_tip);
        // The image is loaded only for a non-empty URL, using the disk-caching display options.
        if(!TextUtils.isEmpty(imageUrl)){
            ImageView tutorial_dialog_filter_image = (ImageView)root.findViewById(R.id.tutorial_dialog_filter_image);
            ImageLoader.getInstance().displayImage(imageUrl,tutorial_dialog_filter_image, UILOptions.DISK);
        }
        tutorial_dialog_filter_tip.setText(text);
        // Any touch on the root dismisses the dialog, and returning false leaves the event
        // unconsumed.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissFilterDialog();
                return false;
            }
        });
        // Pins the bouncing view to the top-right corner with 24dp top and 33dp right margins; at
        // density 2.0 these become 48px and 66px, truncated by the int cast.
        if (isShowAsideRecord) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33, context.getResources().getDisplayMetrics()), 0);
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            tutorial_dialog_filter_all.setLayoutParams(params);
        }
        filterDialog.show();
        float fromY = tutorial_dialog_filter_all.getY() - 10;
        startAnimaCnt = 5;
        startAnimation(context, tutorial_dialog_filter_all, fromY);
    }

    private void showFilterDialog(final Context context, final String text, boolean isShowAsideRecord, boolean acceptInput) {
        showFilterDialog(context,text,null,isShowAsideRecord,acceptInput);
    }

    private void startAnimation(final Context context, View view, float fromY) {
        // The view moves from 50px above its place down to it over 1000ms. Six repeats in REVERSE
        // mode give seven passes, about seven seconds of bouncing, before onAnimationEnd runs.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -50, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(6);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        view.setAnimation(translateAnimation);
        translateAnimation.start();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                 // Ending the bounce tears the dialog down through the same path an external
                 // detach uses.
                 onDetachedFromWindow(context);

            }
        });
    }

    private void dismissFilterDialog() {
        if (filterDialog != null) {
            filterDialog.dismiss();
            filterDialog = null;
        }
    }
}
