/*
 * Places a guide balloon next to an anchor view inside a dialog's frame container. The dialog
 * lifecycle drives it. onCreateView inflates the layout, wires button1 and button2, and adds the
 * content. onStart looks up the anchor by id in the activity and positions the balloon.
 * onDestroyView removes the content again. To position it, the code takes the anchor's screen
 * position, picks a reference point on the anchor from anchorReference, and turns that point into
 * a margin on the shared layoutParams. The margin is measured from the left or top edge, or from
 * the right or bottom edge, depending on the params' own gravity. Layout and click listeners must
 * be set before onCreateView, and the anchor and offsets before onStart.
 */
package com.duanqu.qupai.editor;

import android.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ViewUtil;

public class BalloonGuideOverlay implements DIYGuideOverlay {
    private View contentView;
    private View anchorView;

    private View.OnClickListener positiveClick;
    private View.OnClickListener negativeClick;
    /**
     * The layout resource is inflated in onCreateView. The anchor id is looked up in the hosting
     * activity in onStart.
     */
    private int layout = 0;
    private int anchor = 0;
    private int offsetX = 0;
    private int offsetY = 0;
    // from Gravity
    private int anchorReference = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    public void setPositiveClick(View.OnClickListener positiveClick) {
        this.positiveClick = positiveClick;
    }

    public void setNegativeClick(View.OnClickListener negativeClick) {
        this.negativeClick = negativeClick;
    }

    public void setAnchorReference(int reference) {

        this.anchorReference = reference;
    }

    public void setLayoutGravity(int gravity) {

        // This changes the shared params, so it affects the addView in onCreateView and decides
        // which margin the layout methods write. Only LEFT/RIGHT and TOP/BOTTOM are handled there;
        // any other horizontal or vertical value goes to Assert.fail.
        layoutParams.gravity = gravity;
    }

    public View getContentView() {
        return contentView;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public void onCreateView(DialogFragment dialog, FrameLayout container) {
        // contentView is null before this point and after onDestroyView. onLayoutChange uses it,
        // so onStart depends on onCreateView having run.
        contentView = FontUtil.applyFontByInflate(dialog.getActivity(), layout, null, false);
        initClick();
        container.addView(contentView, layoutParams);
    }

    @Override
    public void onStart(DialogFragment dialog) {
        // If no view has this id, anchorView stays null and onLayoutChange does nothing, so the
        // content keeps its current params.
        anchorView = dialog.getActivity().findViewById(anchor);
        onLayoutChange();
    }

    @Override
    public void onStop(DialogFragment dialog) {

    }

    @Override
    public void onDestroyView(DialogFragment dialog, FrameLayout container) {
        container.removeView(contentView);
        contentView = null;
    }

    /**
     * Only views with the platform ids button1 and button2 get listeners, and a layout without
     * them is left as it is. A listener still null at inflate time is set as null.
     */
    private void initClick(){
        View v;
        v = contentView.findViewById(android.R.id.button1);
        if (v != null){
            v.setOnClickListener(positiveClick);
        }
        v = contentView.findViewById(android.R.id.button2);
        if(v != null){
            v.setOnClickListener(negativeClick);
        }
    }

    /**
     * The shared params start as wrap-content at bottom-left. The layout methods change their
     * margins in place, and they change width or height only in the FILL cases.
     */
    private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);

    /**
     * Returns whether any field of layoutParams changed. The reference x is the anchor's centre,
     * left edge, right edge or left edge with its width copied. Example: CENTER_HORIZONTAL with
     * the anchor at x 100 and width 60 gives 130.
     */
    private boolean layoutHorizontally(int anchor_left, int display_width) {
        FrameLayout.LayoutParams lp = layoutParams;
        int lp_x;
        int anchor_width = anchorView.getWidth();
        boolean changed = false;
        switch(anchorReference & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL: {
                lp_x = anchor_left + anchor_width / 2;
            }
            break;
            case Gravity.FILL_HORIZONTAL: {
                lp_x = anchor_left;
                if(lp.width != anchor_width) {
                    lp.width = anchor_width;
                    changed = true;
                }
            }
            break;
            case Gravity.LEFT: {
                // center wider content over the anchor, but never past the left screen edge
                contentView.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                int content_width = contentView.getMeasuredWidth();
                if(anchor_width > content_width) {
                    lp_x = anchor_left;
                } else {
                    // Example: anchor_left 100, width 60, content 200 gives 100 - 70 = 30. With
                    // anchor_left 20 the result is -50, which is clamped to 0.
                    lp_x = anchor_left - (int) ((content_width - anchor_width) / 2.0F);
                    if(lp_x < 0) {
                        lp_x = 0;
                    }
                }
            }
            break;
            case Gravity.RIGHT: {
                lp_x = anchor_left + anchor_width;
            }
            break;
            default:
                return Assert.fail();
        }
        // With LEFT gravity the reference plus offsetX becomes the left margin. With RIGHT gravity
        // it becomes the distance from the right edge: display 1080 and x 130 give 950 plus
        // offsetX. Under RIGHT gravity a positive offsetX therefore moves the balloon left.
        switch(lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT: {
                lp_x += offsetX;
                if(lp.leftMargin != lp_x) {
                    lp.leftMargin = lp_x;
                    changed = true;
                }
            }
            break;
            case Gravity.RIGHT: {
                lp_x = display_width - lp_x + offsetX;
                if(lp.rightMargin != lp_x) {
                    lp.rightMargin = lp_x;
                    changed = true;
                }
            }
            break;
            default:
                changed = Assert.fail();
        }
        return changed;
    }

    /**
     * Mirrors layoutHorizontally on the vertical axis. CENTER uses the anchor's middle, FILL
     * copies its height and uses its top, and BOTTOM uses its bottom edge.
     */
    private boolean layoutVertically(int anchor_top, int display_height) {
        FrameLayout.LayoutParams lp = layoutParams;
        int lp_y;
        boolean changed = false;
        int anchor_height = anchorView.getHeight();
        switch(anchorReference & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL: {
                lp_y = anchor_top + anchorView.getHeight() / 2;
            }
            break;
            case Gravity.FILL_VERTICAL: {
                lp_y = anchor_top;
                if(lp.height != anchor_height) {
                    lp.height = anchor_height;
                    changed = true;
                }
            }
            break;
            case Gravity.TOP: {
                contentView.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // The content's bottom edge sits on the anchor's top edge. A bottom margin already
                // places it there; a top margin needs the measured height subtracted.
                lp_y = anchor_top;
                // Example: anchor_top 500 and a measured height of 80 under TOP gravity give a top
                // margin of 420, so the content ends exactly at the anchor.
                if((layoutParams.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                    lp_y -= contentView.getMeasuredHeight();
                }
            }
            break;
            case Gravity.BOTTOM: {
                lp_y = anchor_top + anchorView.getHeight();
            }
            break;
            default:
                return Assert.fail();
        }
        switch(lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP: {
                lp_y += offsetY;
                if(lp.topMargin != lp_y) {
                    lp.topMargin = lp_y;
                    changed = true;
                }
            }
            break;
            case Gravity.BOTTOM: {
                // Example: display height 1920 with a reference y of 600 gives a bottom margin of
                // 1320 plus offsetY. A positive offsetY raises the balloon under BOTTOM gravity
                // but lowers it under TOP gravity.
                lp_y = display_height - lp_y + offsetY;
                if(lp.bottomMargin != lp_y) {
                    lp.bottomMargin = lp_y;
                    changed = true;
                }
            }
            break;
            default:
                changed = Assert.fail();
        }
        return changed;
    }

    /**
     * When true, each layout pass copies the anchor's visibility to the balloon, so an invisible
     * or gone anchor hides it too.
     */
    private boolean _AutoVisibility = true;

    public void setAutoVisibility(boolean value) {
        _AutoVisibility = value;
    }

    private void onLayoutChange() {
        if(anchorView != null) {
            // The anchor's screen position is read back through ViewUtil's static getX and getY
            // right after this call, so the three calls belong together.
            ViewUtil.setLocationOnScreen(anchorView);
            int anchor_left = ViewUtil.getX();
            int anchor_top = ViewUtil.getY();
            DisplayMetrics metrics = contentView.getResources().getDisplayMetrics();
            boolean changed = false;
            // RIGHT and BOTTOM margins are subtracted from the full display size in pixels, not
            // from the container's size.
            int display_x = metrics.widthPixels;
            int display_y = metrics.heightPixels;
            if(layoutHorizontally(anchor_left, display_x)) {
                changed = true;
            }
            if(layoutVertically(anchor_top, display_y)) {
                changed = true;
            }

            // setLayoutParams is called only when a margin or size actually changed, so an anchor
            // that hasn't moved causes no new layout request.
            if(changed) {
                contentView.setLayoutParams(layoutParams);
            }

            if(_AutoVisibility) {
                int visibility = anchorView.getVisibility();
                contentView.setVisibility(visibility);
            }
        }
    }

}
