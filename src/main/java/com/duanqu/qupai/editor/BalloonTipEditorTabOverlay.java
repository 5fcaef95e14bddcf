/*
 * Shows a balloon tip above a view that it finds by id in the fragment's activity, bounces the tip
 * vertically, and then dismisses the hosting dialog fragment. onCreateView must run before
 * onStart: it inflates the content, fills in the text and adds the content to the container with
 * the shared layoutParams. onStart then resolves the anchor view, positions the tip and starts the
 * animation. The tip is placed from the anchor's on-screen location: the left margin centres it
 * over the anchor within the display width, and the bottom margin sets its bottom edge at the
 * anchor's top. onDestroyView removes the content and drops the reference.
 */
package com.duanqu.qupai.editor;

import android.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ViewUtil;

public class BalloonTipEditorTabOverlay implements DIYGuideOverlay {

    /**
     * Takes effect only if called before onCreateView, which reads layoutId when inflating.
     */
    public void setLayout(int layout) {
        layoutId = layout;
    }
    private String text;
    public void setText(String text) {
        this.text = text;
    }
    private View contentView;
    public View getContentView() {
        return contentView;
    }
    /**
     * Id of the view the tip points at, resolved in onStart; if no view is found, onLayoutChange
     * does nothing and the tip keeps its initial layout params.
     */
    private int anchor = 0;

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    private View anchorView;


    /**
     * Shared by both positioning methods: with gravity LEFT|BOTTOM, leftMargin is the distance
     * from the container's left and bottomMargin the distance from its bottom.
     */
    private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.LEFT | Gravity.BOTTOM);

    private int layoutId = R.layout.balloon_tip_qupai_tab_new;
    @Override
    public void onCreateView(final DialogFragment fragment, FrameLayout container) {
        contentView = FontUtil.applyFontByInflate(fragment.getActivity(), layoutId, null, false);
        tip = (TextView) contentView.findViewById(R.id.tip_text);
        // tipAnchor is the arrow part; its own left margin is moved when the tip is clamped to a
        // screen edge, so the arrow still lines up with the anchor.
        tipAnchor = contentView.findViewById(R.id.tip_anchor);
        tip.setText(text);
        container.addView(contentView, layoutParams);
    }

    @Override
    public void onStart(final DialogFragment fragment) {
        anchorView = fragment.getActivity().findViewById(anchor);
        // Positioning happens before the animation starts, so the bounce runs from the final
        // place.
        onLayoutChange();
        startAnimation(fragment);
    }

    @Override
    public void onStop(DialogFragment fragment) {
    }

    @Override
    public void onDestroyView(DialogFragment fragment, FrameLayout container) {
        container.removeView(contentView);
        contentView = null;
    }

    private void startAnimation(final DialogFragment fragment) {
        // Moves from 50 px above down to the laid-out spot in 1 s; with REVERSE and 6 repeats it
        // plays 7 passes (down, up, down, ...), so it ends on a downward pass at the laid-out spot
        // after about 7 s.
        TranslateAnimation translateAnimation = new TranslateAnimation(0F, 0F, -50F,0F);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(6);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        contentView.setAnimation(translateAnimation);
        translateAnimation.start();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishing the bounce closes the whole dialog fragment, so the tip removes itself
                // without user input.
                fragment.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Returns true only if the left margin changed. An anchor wider than the tip gets the tip
     * centred on it, except that a full-width anchor puts the tip at 0. Otherwise the tip is
     * centred on the anchor and clamped into [0, display_width - contentWidth]. Example: anchor
     * left 10, width 40, content 200, display 1080 gives x = 10 - 80 = -70, clamped to 0.
     */
    private boolean layoutHorizontally(int anchor_left, int display_width) {
        final FrameLayout.LayoutParams lp = layoutParams;
        final int anchor_width = anchorView.getWidth();
        boolean changed = false;

        contentView.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        final int contentWidth = contentView.getMeasuredWidth();

        int x;

        if (anchor_width > contentWidth) {
            if (anchor_width == display_width) {
                x = 0;
            } else {
                x = anchor_left + (int) ((anchor_width - contentWidth) / 2.0f);
            }
        } else {
            x = anchor_left - (int) ((contentWidth - anchor_width) / 2.0f);
            if (x < 0) {
                x = 0;
                final LinearLayout.LayoutParams alp = (LinearLayout.LayoutParams) tipAnchor.getLayoutParams();
                alp.gravity = Gravity.LEFT;
                // After a left clamp the arrow is left-aligned with a margin that keeps it centred
                // over the anchor: (40 - arrowWidth) / 2 + 10 in the example above.
                alp.leftMargin = (int) ((anchor_width - tipAnchor.getMeasuredWidth()) / 2.0f) + anchor_left;
            }
            if (x + contentWidth > display_width) {
                x = display_width - contentWidth;
                final LinearLayout.LayoutParams alp = (LinearLayout.LayoutParams) tipAnchor.getLayoutParams();
                alp.gravity = Gravity.LEFT;
                // After a right clamp the tip's left edge is display_width - contentWidth, so that
                // offset is subtracted to keep the arrow margin relative to the tip.
                alp.leftMargin = (int) ((anchor_width - tipAnchor.getMeasuredWidth()) / 2.0f) + anchor_left - (display_width - contentWidth);
            }
        }

        // Only a different value counts as a change, so onLayoutChange can skip setLayoutParams
        // when nothing moved.
        if (lp.leftMargin != x) {
            lp.leftMargin = x;
            changed = true;
        }

        return changed;
    }

    private TextView tip;
    private View tipAnchor;


    /**
     * Places the tip's bottom edge at the anchor's top: with a display height of 1920 and an
     * anchor top of 1700, bottomMargin becomes 220. Returns whether the margin changed.
     */
    private boolean layoutVertically(int anchor_top, int display_height) {
        final FrameLayout.LayoutParams lp = layoutParams;
        boolean changed = false;

        final int y = anchor_top;

        final int bottom = display_height - y;

        if (lp.bottomMargin != bottom) {
            lp.bottomMargin = bottom;
            changed = true;
        }

        return changed;
    }

    /**
     * When true, onLayoutChange copies the anchor's visibility onto the tip, so a hidden anchor
     * also hides its tip.
     */
    private boolean _AutoVisibility = true;

    public void setAutoVisibility(boolean value) {
        _AutoVisibility = value;
    }

    private void onLayoutChange() {
        if (null != anchorView) {
            // getX and getY then return the location recorded by this call, so these three calls
            // must stay together and in this order.
            ViewUtil.setLocationOnScreen(anchorView);

            final int anchor_left = ViewUtil.getX();
            final int anchor_top = ViewUtil.getY();

            final DisplayMetrics metrics = contentView.getResources().getDisplayMetrics();

            boolean changed = false;

            if (layoutHorizontally(anchor_left, metrics.widthPixels)) {
                changed = true;
            }

            if (layoutVertically(anchor_top, metrics.heightPixels)) {
                changed = true;
            }

            // The params are reapplied only when a margin moved; reapplying them also triggers a
            // new layout pass.
            if (changed) contentView.setLayoutParams(layoutParams);

            if (_AutoVisibility) {
                final int vis = anchorView.getVisibility();
                contentView.setVisibility(vis);
            }
        }
    }
}
