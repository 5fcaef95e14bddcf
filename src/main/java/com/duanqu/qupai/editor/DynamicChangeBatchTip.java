/*
 * Shows a floating balloon tip above an anchor whose screen position and height are passed in as
 * arguments. newInstance packs those pixel values into the argument Bundle, and onCreateView reads
 * them back. It then lays out the tip text to find its height, places the balloon above the
 * anchor, and starts a bouncing animation. When that animation ends the dialog dismisses itself,
 * and onDismiss then calls the optional listener.
 */
package com.duanqu.qupai.editor;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;

public class DynamicChangeBatchTip extends DialogFragment {


    public static final int CHANGE_OVERLAYBATCH_TIP = 5;
    public static final String KEY_LEFT = "left";
    public static final String KEY_TOP = "top";
    public static final String KEY_HEIGHT = "height";
    /**
     * Optional; onDismiss calls it only when it is non-null, after the framework's own dismiss
     * handling.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * 创建 Tip ，需要自己管理他的显示、消息.
     *
     * @param marginTop 锚点距离屏幕的上边距(px)
     * @param marginLeft 锚点距离屏幕的左边距(px)
     * @param height 锚点高(px)
     *
     */
    public static DynamicChangeBatchTip newInstance(int marginTop, int marginLeft, int height ) {
        DynamicChangeBatchTip dialog = new DynamicChangeBatchTip();

        // Values go into the fragment arguments rather than fields, so the framework restores them
        // when it recreates the fragment.
        Bundle args = new Bundle();
        args.putInt(KEY_LEFT, marginLeft);
        args.putInt(KEY_TOP, marginTop);
        args.putInt(KEY_HEIGHT, height);
        dialog.setArguments(args);

        return dialog;
    }

    public void setmOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate, while the dialog is not yet built;
        // STYLE_NO_INPUT keeps the dialog window from taking touch input or focus.
        setStyle(DialogFragment.STYLE_NO_INPUT, R.style.Theme_Dialog_Overlay_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.balloon_tip_qupai_diy_batch, null);
        TextView tip_text = (TextView) view.findViewById(R.id.tip_text);
        tip_text.setText(R.string.qupai_diy_guide_tip_batch);

        final View tip = view.findViewById(R.id.tip);

        int mLeft = getArguments().getInt(KEY_LEFT);
        int mTop = getArguments().getInt(KEY_TOP);
        int mHeight = getArguments().getInt(KEY_HEIGHT);

        // Sizes are converted from dp to pixels for the current screen density; at density 2.0 the
        // balloon is 300 px wide, the text box 240 px and the arrow image 54 px.
        int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,150 , getResources().getDisplayMetrics());
        int textW = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,120 , getResources().getDisplayMetrics());
        int imageHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,27 , getResources().getDisplayMetrics());
        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) tip.getLayoutParams());
        // The text is wrapped at the 120 dp width and centred, and only the resulting layout
        // height is used below, to stack the balloon above the anchor.
        StaticLayout layout1 = TextDynamicLayout.generateStaticLayout(tip_text.getText(), tip_text.getPaint(),
                textW, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
        // Worked example at density 2.0: mTop 800, mHeight 100 and a text height of 60 give 800 -
        // 100 - 60 - 54 = 586 px.
        lp.topMargin = mTop - mHeight - layout1.getHeight() - imageHeight;
        // Anchors closer than 20 px to the left edge push the balloon 10 dp right, and all others
        // pull it 10 dp left. At density 2.0, a mLeft of 10 gives 30 and a mLeft of 200 gives 180.
        if (mLeft < 20) {
            lp.leftMargin = mLeft + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        }
        else {
            lp.leftMargin = mLeft - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        }
        lp.width = width;
        setCancelable(true);
        startAnimation(tip);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super. onDismiss(dialog);
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
    }

    private void startAnimation(View view){
        // Moves the view from 50 px above its place down to it. One run lasts 1000 ms, and 6
        // reverse repeats make 7 runs in about 7 seconds, the last one ending at the resting
        // position.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -50, 0);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(6);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        view.setAnimation(translateAnimation);
        translateAnimation.start();
        // The animation only advances as the view draws, so a listener attached right after
        // start() is in place before any callback fires.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ending the animation closes the dialog, which runs onDismiss and so notifies the
                // listener.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
