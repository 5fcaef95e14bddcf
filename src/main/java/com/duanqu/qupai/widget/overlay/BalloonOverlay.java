/*
 * Shows an inflated view in the overlay container and keeps it placed next to an anchor view of
 * the activity. Setters fill in the layout, anchor, offsets, text and the shared layout params
 * before OverlayManager calls onCreateView, which inflates and adds the view, and then onStart,
 * which finds the anchor and listens to its layout changes. Each change reruns the private
 * onLayoutChange. That method turns the anchor's position into margins on the single _LayoutParams
 * object through layoutHorizontally and layoutVertically, and reapplies the params only when a
 * value moved. onStop and onDestroyView undo start and create in turn.
 */
package com.duanqu.qupai.widget.overlay;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ViewUtil;
import com.duanqu.qupai.widget.FrameLayout;
import com.duanqu.qupai.widget.FrameLayout.LayoutParams;

public class BalloonOverlay extends Overlay implements View.OnLayoutChangeListener {

    /**
     * Layout resource inflated in onCreateView; _Anchor is an id resolved against the activity in
     * onStart.
     */
    private int _Layout = 0;
    private int _Anchor = 0;
    private int _OffsetX = 0;
    private int _OffsetY = 0;
    /**
     * A positive _Text wins over _TextContent; with neither set the inflated text is left as it
     * is.
     */
    private int _Text = 0;
    private String _TextContent   = null;
    /**
     * Which point of the anchor the balloon attaches to, as one horizontal and one vertical
     * gravity; the default is the anchor's bottom centre.
     */
    private int _AnchorReference  = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

    /**
     * Shared by every layout pass and changed in place; its gravity decides which margin (left or
     * right, top or bottom) holds the computed position.
     */
    private final LayoutParams _LayoutParams     = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    private View _AnchorView;

    private View _ContentView;

    /**
     * When true, the content copies the anchor's visibility on each layout change.
     */
    private boolean _AutoVisibility = true;

    public void setLayout(int resId) {
        _Layout = resId;
    }

    public void setAnchor(int resId) {
        _Anchor = resId;
    }

    public void setOffsetX(int px) {
        _OffsetX = px;
    }

    public void setOffsetY(int px) {
        _OffsetY = px;
    }

    public void setText(int resId) {
        _Text = resId;
    }

    public void setText(String txt){
        _TextContent = txt;
    }

    public void setAnchorReference(int value) {
        _AnchorReference = value;
    }

    /**
     * A FILL_HORIZONTAL or FILL_VERTICAL anchor reference later overwrites the width or height
     * with the anchor's.
     */
    public void setLayoutSize(int width, int height) {
        _LayoutParams.width = width;
        _LayoutParams.height = height;
    }

    public void setLayoutGravity(int gravity) {
        _LayoutParams.gravity = gravity;
    }

    public void setLayoutReference(int value) {
        _LayoutParams.reference = value;
    }

    public View getContentView() {
        return _ContentView;
    }

    @Override
    protected void onCreateView(OverlayManager om, FrameLayout container) {
        // Inflated with no parent and not attached, so addView below attaches it with
        // _LayoutParams; the layout root must be a TextView whenever text is set.
        _ContentView = FontUtil.applyFontByInflate(om.getActivity(), _Layout, null, false);

        container.addView(_ContentView, _LayoutParams);

        if (_Text > 0) {
            ((TextView)_ContentView).setText(_Text);
        }
        else if(_TextContent != null){
            ((TextView)_ContentView).setText(_TextContent);
        }

    }

    @Override
    protected void onStart(OverlayManager om) {
        // Looked up in the activity's own hierarchy, not in the overlay container, so the id must
        // exist there by the time the overlay starts.
        _AnchorView = om.getActivity().findViewById(_Anchor);

        Assert.assertNotNull(_AnchorView);

        _AnchorView.addOnLayoutChangeListener(this);

        // Positions the balloon at once, because the listener only fires on later layout changes.
        onLayoutChange();   // first call
    }

    @Override
    protected void onStop(OverlayManager om) {
        _AnchorView.removeOnLayoutChangeListener(this);
        // Cleared so that a late layout callback returns early in onLayoutChange.
        _AnchorView = null;
    }

    @Override
    protected void onDestroyView(OverlayManager om, FrameLayout container) {
        container.removeView(_ContentView);
        _ContentView = null;
    }

    /**
     * Picks the anchor's reference x, then stores it plus _OffsetX as a left or right margin, and
     * returns true if the width or a margin changed. Example: an anchor at 100 that is 40 wide,
     * with CENTER_HORIZONTAL, gives x 120; LEFT gravity with offset 10 then sets leftMargin to
     * 130.
     */
    private boolean layoutHorizontally(int anchor_left, int display_width) {
        final LayoutParams lp = _LayoutParams;
        final int anchor_width = _AnchorView.getWidth();
        int  margin = 0;
        int  x      = 0;
        boolean ret = false;

        switch(_AnchorReference & Gravity.HORIZONTAL_GRAVITY_MASK) {

            default:
                return (Boolean) Assert.fail();

            case Gravity.LEFT:
                x = anchor_left;
                break;

            case Gravity.CENTER_HORIZONTAL:
                x = anchor_left + anchor_width / 2;
                break;

            case Gravity.RIGHT:
                x = anchor_left + anchor_width;
                break;

            // The balloon takes the anchor's width and starts at its left edge.
            case Gravity.FILL_HORIZONTAL:
                x = anchor_left;
                if (lp.width != anchor_width) {
                    lp.width = anchor_width;
                    ret = true;
                }
                break;
        }


        switch(lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            default:
                ret = (Boolean) Assert.fail();
                break;

            case Gravity.LEFT:
                margin = x + _OffsetX;

                if (lp.leftMargin != margin) {
                    lp.leftMargin = margin;
                    ret = true;
                }
                break;

            case Gravity.RIGHT:
                // The margin is counted from the display's right edge and the offset is still
                // added: width 1080, x 120 and offset 10 give rightMargin 970, so a positive
                // offset moves the balloon left.
                margin = display_width - x + _OffsetX;

                if (lp.rightMargin != margin) {
                    lp.rightMargin = margin;
                    ret = true;
                }
                break;
        }

        return ret;
    }
    /**
     * Vertical twin of layoutHorizontally, using the anchor's top and height, _OffsetY, and the
     * top or bottom margin.
     */
    private boolean layoutVertically(int anchor_top, int display_height) {
        final LayoutParams lp = _LayoutParams;
        final int anchor_height = _AnchorView.getHeight();
        int  margin = 0;
        int  y      = 0;
        boolean ret = false;

        switch(_AnchorReference & Gravity.VERTICAL_GRAVITY_MASK) {

            default:
                return (Boolean) Assert.fail();

            case Gravity.TOP:
                y = anchor_top;
                break;

            case Gravity.CENTER_VERTICAL:

                y = anchor_top + _AnchorView.getHeight() / 2;
                break;

            case Gravity.BOTTOM:
                y = anchor_top + _AnchorView.getHeight();
                break;

            case Gravity.FILL_VERTICAL:
                y = anchor_top;
                if (lp.height != anchor_height) {
                    lp.height = anchor_height;
                    ret = true;
                }
                break;
        }
        switch(lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
                ret = (Boolean) Assert.fail();
                break;

            case Gravity.TOP:
                margin = y + _OffsetY;

                if (lp.topMargin != margin) {
                    lp.topMargin = margin;
                    ret = true;
                }
                break;

            case Gravity.BOTTOM:
                // Example: display height 1920, y 500 and offset 0 give bottomMargin 1420.
                margin = display_height - y + _OffsetY;

                if (lp.bottomMargin != margin) {
                    lp.bottomMargin = margin;
                    ret = true;
                }
                break;
        }

        return ret;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        onLayoutChange();
    }

    public void setAutoVisibility(boolean value) {
        _AutoVisibility = value;
    }

    private void onLayoutChange() {
        if (_AnchorView == null) {
            return; // anchor view not attached
        }
        // The anchor position is read back through ViewUtil's getX and getY and measured against
        // the full display size, which the margins below also use.
        ViewUtil.setLocationOnScreen(_AnchorView);
        final int anchor_left = ViewUtil.getX();
        final int anchor_top  = ViewUtil.getY();

        final DisplayMetrics metrics = _ContentView.getResources().getDisplayMetrics();
        boolean changed = false;
        // Two separate if statements, so both axes are always updated even when the first already
        // reports a change.
        if (layoutHorizontally(anchor_left, metrics.widthPixels))
        {
            changed = true;
        }
        if ( layoutVertically(anchor_top, metrics.heightPixels))
        {
            changed = true;
        }
        // Params are reapplied only on a change, so an anchor that lays out to the same result
        // does not cause a new layout request.
        if (changed) {
            _ContentView.setLayoutParams(_LayoutParams);
        }

        if (_AutoVisibility) {
            final int visibility = _AnchorView.getVisibility();
            _ContentView.setVisibility(visibility);
        }
    }

    @Override
    protected void onClick() {

    }
}
