/*
 * Shows a floating balloon tip with caller-supplied text above one of four screen-width columns,
 * then dismisses it after a bouncing animation. onCreateView treats the KEY_LEFT value as a column
 * index: 0, 1 and 2 select the first three quarters of the screen, and any other value selects the
 * last. It lays out the text to decide whether it wraps. If it wraps, the balloon is centred and
 * only its arrow view is shifted toward the column. If it fits on one line, the balloon itself is
 * centred on the column when there is room, and otherwise only the arrow is moved. The dismiss
 * listener is forwarded in the same way as in the batch tip.
 */
package com.duanqu.qupai.editor;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;

public class DynamicEditVideoTabTip extends DialogFragment {


    public static final int CHANGE_OVERLAYBATCH_TIP = 5;
    public static final String KEY_LEFT = "left";
    public static final String KEY_TOP = "top";
    public static final String KEY_TEXT = "text";
    public static final String KEY_HEIGHT = "height";
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * 创建 Tip ，需要自己管理他的显示、消息.
     *
     * @param marginTop 锚点距离屏幕的上边距(px)
     * @param marginLeft 锚点距离屏幕的左边距(px)
     * @param height 锚点高(px)
     *
     */
    public static DynamicEditVideoTabTip newInstance(int marginTop, int marginLeft, int height, String text) {
        DynamicEditVideoTabTip dialog = new DynamicEditVideoTabTip();

        Bundle args = new Bundle();
        args.putInt(KEY_LEFT, marginLeft);
        args.putInt(KEY_TOP, marginTop);
        args.putInt(KEY_HEIGHT, height);
        // The text travels in the arguments with the position values, so it is restored along with
        // them if the fragment is recreated.
        args.putString(KEY_TEXT, text);
        dialog.setArguments(args);

        return dialog;
    }

    public void setmOnDismissListener(DialogInterface.OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_INPUT, R.style.Theme_Dialog_Overlay_Fullscreen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.balloon_tip_qupai_tab_new, null);
        TextView tip_text = (TextView) view.findViewById(R.id.tip_text);
        tip_text.setText(getArguments().getString(KEY_TEXT));

        final View tip = view.findViewById(R.id.tip);
        final View anchor = view.findViewById(R.id.tip_anchor);

        int mLeft = getArguments().getInt(KEY_LEFT);
        int mTop = getArguments().getInt(KEY_TOP);
        int mHeight = getArguments().getInt(KEY_HEIGHT);

        // At density 2.0 the balloon is 684 px wide and text may use at most 624 px.
        int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,342 , getResources().getDisplayMetrics());
        int textW = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,312 , getResources().getDisplayMetrics());
        int imageHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,27 , getResources().getDisplayMetrics());
        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) tip.getLayoutParams());
        String text = getArguments().getString(KEY_TEXT);
        // Text that fits is laid out at its natural width, so it stays on one line; longer text
        // wraps at 312 dp. For example, a desired width of 200 px gives min(200, 624) = 200, which
        // is one line.
        float dTextWidth = StaticLayout.getDesiredWidth(text, tip_text.getPaint());
        StaticLayout layout1 = TextDynamicLayout.generateStaticLayout(text, tip_text.getPaint(),
                Math.min((int) Math.ceil(dTextWidth), textW), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
        lp.topMargin = mTop - mHeight - layout1.getHeight() - imageHeight;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // X where a centred balloon would start; for a screen 1080 px wide, (1080 - 684) / 2 =
        // 198.
        final int left = (int) ((screenWidth - width)/2f);
        LinearLayout.LayoutParams alp = ((LinearLayout.LayoutParams) anchor.getLayoutParams());
        // The arrow is measured at the exact size from its layout params so getMeasuredWidth is
        // usable here, before any layout pass.
        anchor.measure(View.MeasureSpec.makeMeasureSpec(alp.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(alp.height, View.MeasureSpec.EXACTLY));
        // One column is a quarter of the screen width; screenWidth / 4 is integer division, so
        // 1080 gives 270 and column centres fall at 135, 405, 675 and 945.
        float step = screenWidth / 4;
        // Wrapped text: the balloon is centred at full width and only the arrow moves, offset by
        // the balloon's start and its own width.
        if (layout1.getLineCount() > 1) {
            lp.gravity= Gravity.CENTER_HORIZONTAL;
            lp.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,342 , getResources().getDisplayMetrics());

            if (mLeft == 0) {
                alp.gravity = Gravity.LEFT;
                alp.leftMargin = (int) (step*0.5) - left - anchor.getMeasuredWidth();
            } else if (mLeft == 1) {
                alp.gravity = Gravity.LEFT;
                alp.leftMargin = (int) (step*1.5) - left - anchor.getMeasuredWidth();
            } else if (mLeft == 2) {
                alp.gravity = Gravity.LEFT;
                // For example, with step 270, left 198 and an arrow 40 px wide: 675 - 198 - 40 =
                // 437.
                alp.leftMargin = (int) (step*2.5) - left - anchor.getMeasuredWidth();
            } else {
                alp.gravity = Gravity.RIGHT;
                alp.rightMargin = (int) (step*0.5) - left - anchor.getMeasuredWidth();
            }
        } else {

            // Width of the single-line text plus 30 dp of padding; a 200 px line at density 2.0
            // gives 260.
            float textWidth = layout1.getWidth() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            if (mLeft == 0) {
                // If half the balloon is wider than the distance from the left edge to the column
                // centre, centring it would cross the edge, so only the arrow is moved; otherwise
                // the balloon's left margin centres it on the column.
                if (textWidth / 2f > step / 2f) {
                    alp.gravity = Gravity.LEFT;
                    alp.leftMargin = (int) (step*0.5) - anchor.getMeasuredWidth();
                } else {
                    lp.leftMargin = (int) (step / 2f - textWidth / 2f);
                }
            } else if (mLeft == 1) {
                if (textWidth / 2f > step * 1.5) {
                    alp.gravity = Gravity.LEFT;
                    alp.leftMargin = (int) (step * 1.5) - anchor.getMeasuredWidth();
                } else {
                    // For example, 405 - 260 / 2 = 275, since 130 is less than 405.
                    lp.leftMargin = (int) (step * 1.5 - textWidth / 2f);
                }
            } else if (mLeft == 2) {
                if (textWidth / 2f > step * 2.5) {
                    alp.gravity = Gravity.LEFT;
                    alp.leftMargin = (int) (step * 2.5) - anchor.getMeasuredWidth();
                } else {
                    lp.leftMargin = (int) (step * 2.5 - textWidth / 2f);
                }
            } else {
                // The last column is measured from the right edge, where its centre lies half a
                // step in; 135 - 130 = 5 px of right margin in the running example.
                lp.gravity= Gravity.RIGHT;
                if (textWidth / 2f > step * 0.5) {
                    alp.gravity = Gravity.RIGHT;
                    alp.rightMargin = (int) (step * 0.5) - anchor.getMeasuredWidth();
                } else {
                    lp.rightMargin = (int) (step*0.5 - textWidth / 2f);
                }
            }
        }
        // The tip can be cancelled by the user before the animation finishes.
        setCancelable(true);
        // This repeats the batch tip's animation, about 7 seconds of bouncing, and its end calls
        // dismiss().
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
            public void onAnimationEnd(Animation animation) {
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
