/*
 * Shows a small non-focusable dialog window as a balloon tip pinned beside an anchor view in the
 * host activity. The nested Builder writes the layout, the anchor id, two gravities, the offsets
 * and the text into the arguments Bundle, and the fragment reads them back through Builder's
 * static getters. onCreate turns the anchor/content gravity pair into a window gravity plus anchor
 * and content position flags, and onCreateDialog applies that window gravity. onResume finds the
 * anchor and registers for global layout callbacks. Each callback, and one direct call, recomputes
 * the window's x, y, width and height from the anchor's position and the display size.
 */
package com.duanqu.qupai.balloontip;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.CompatUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ViewUtil;

/**
 * The same listener object can be registered on both the anchor's and the content's view tree, so
 * a layout change in either one re-runs the same positioning code.
 */
public class  BalloonTipFragment extends DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Inflated in onCreateView; its measured width and height are used when the content is centred
     * on the anchor.
     */
    private View _ContentView;

    /**
     * Dialog window gravity. Its horizontal and vertical parts decide whether lp.x and lp.y are
     * measured from the left/top or the right/bottom edge.
     */
    private int _WindowGravity;
    /**
     * Holds only CENTER or FILL bits, marking content that is centred on the anchor or stretched
     * along it; zero on an axis means neither.
     */
    private int _ContentPosition;
    /**
     * Which point of the anchor the content attaches to on each axis: an edge, the centre, or
     * fill.
     */
    private int _AnchorPosition;
    /**
     * Looked up again in every onResume; while it is null, onGlobalLayout does nothing.
     */
    private View _AnchorView;

    /**
     * Only ORs bits into the three fields, so callers must zero them first. Anchor LEFT needs
     * content RIGHT and anchor RIGHT needs content LEFT; any other pair with those, or an unknown
     * anchor value, reaches Assert.fail. Example: CENTER_HORIZONTAL for both gives window LEFT,
     * anchor CENTER and content CENTER, so the window's left edge is later set to the anchor's
     * midpoint minus half the content width.
     */
    private void initializeHorizontalLayout(int anchor_gravity, int content_gravity) {
        int content_position = content_gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int anchor_position = anchor_gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        switch(anchor_position) {
            case Gravity.LEFT :
                switch(content_position) {
                    case Gravity.RIGHT:
                        _WindowGravity |= Gravity.RIGHT;
                        _AnchorPosition |= Gravity.LEFT;
                        break;
                    default:
                        Assert.fail();
                }
                break;
            case Gravity.CENTER_HORIZONTAL :
                switch(content_position) {
                    case Gravity.LEFT:
                        _WindowGravity |= Gravity.LEFT;
                        _AnchorPosition |= Gravity.LEFT;
                        break;
                    case Gravity.RIGHT:
                        _WindowGravity |= Gravity.RIGHT;
                        _AnchorPosition |= Gravity.RIGHT;
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                        _WindowGravity |= Gravity.LEFT;
                        _AnchorPosition |= Gravity.CENTER_HORIZONTAL;
                        _ContentPosition |= Gravity.CENTER_HORIZONTAL;
                        break;
                    case Gravity.FILL_HORIZONTAL:
                        _WindowGravity |= Gravity.LEFT;
                        _AnchorPosition |= Gravity.LEFT;
                        _ContentPosition |= Gravity.FILL_HORIZONTAL;
                        break;
                    default:
                        Assert.fail();
                }
                break;
            case Gravity.RIGHT :
                switch(content_position) {
                    case Gravity.LEFT:
                        _WindowGravity |= Gravity.LEFT;
                        _AnchorPosition |= Gravity.RIGHT;
                        break;
                    default:
                        Assert.fail();
                }
                break;
            // For a filling anchor the content's horizontal bits become the window gravity
            // unchanged, and no pair is rejected here.
            case Gravity.FILL_HORIZONTAL :
                _WindowGravity |= content_position;
                _AnchorPosition |= Gravity.FILL_HORIZONTAL;

                switch(content_position) {
                    case Gravity.FILL_HORIZONTAL :
                        _ContentPosition |= Gravity.FILL_HORIZONTAL;
                        break;
                }
                break;
            default:
                Assert.fail();
        }
    }

    /**
     * Vertical counterpart of initializeHorizontalLayout, with the same pairing rules. Example:
     * anchor BOTTOM with content TOP gives window TOP and anchor BOTTOM, so the window's top edge
     * sits on the anchor's bottom edge and the tip hangs below it.
     */
    private void initializeVerticalLayout(int anchor_gravity, int content_gravity) {
        int content_position = content_gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int anchor_position = anchor_gravity & Gravity.VERTICAL_GRAVITY_MASK;
        switch(anchor_position) {
            case Gravity.TOP :
                switch(content_position) {
                    case Gravity.BOTTOM:
                        _WindowGravity |= Gravity.BOTTOM;
                        _AnchorPosition |= Gravity.TOP;
                        break;
                    default:
                        Assert.fail();
                }
                break;
            case Gravity.CENTER_VERTICAL :
                switch(content_position) {
                    case Gravity.TOP:
                        _WindowGravity |= Gravity.TOP;
                        _AnchorPosition |= Gravity.TOP;
                        break;
                    case Gravity.BOTTOM:
                        _WindowGravity |= Gravity.BOTTOM;
                        _AnchorPosition |= Gravity.BOTTOM;
                        break;
                    case Gravity.CENTER_VERTICAL:
                        _WindowGravity |= Gravity.TOP;
                        _AnchorPosition |= Gravity.CENTER_VERTICAL;
                        _ContentPosition |= Gravity.CENTER_VERTICAL;
                        break;
                    case Gravity.FILL_VERTICAL:
                        _WindowGravity |= Gravity.TOP;
                        _AnchorPosition |= Gravity.TOP;
                        _ContentPosition |= Gravity.FILL_VERTICAL;
                        break;
                    default:
                        Assert.fail();
                }
                break;
            case Gravity.BOTTOM :
                switch(content_position) {
                    case Gravity.TOP:
                        _WindowGravity |= Gravity.TOP;
                        _AnchorPosition |= Gravity.BOTTOM;
                        break;
                    default:
                        Assert.fail();
                }
                break;
            case Gravity.FILL_VERTICAL :
                _WindowGravity |= content_position;
                _AnchorPosition |= Gravity.FILL_VERTICAL;

                switch(content_position) {
                    case Gravity.FILL_VERTICAL :
                        _ContentPosition |= Gravity.FILL_VERTICAL;
                        break;
                }
                break;
            default :
                Assert.fail();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_INPUT keeps the tip from taking focus or touches away from the activity
        // underneath.
        setStyle(STYLE_NO_INPUT, R.style.QupaiBalloonTip);
        Bundle args = getArguments();

        int content_gravity = Builder.getContentGravity(args);
        int anchor_gravity = Builder.getAnchorGravity(args);
        // Reset before the initialize calls, which only OR bits in. With no gravities in the
        // arguments, the defaults give a tip centred horizontally below the anchor.
        _WindowGravity = 0;
        _ContentPosition = 0;
        _AnchorPosition = 0;

        initializeHorizontalLayout(anchor_gravity, content_gravity);
        initializeVerticalLayout(anchor_gravity, content_gravity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Lets the window be placed by full-screen coordinates and extend past the screen edges,
        // so the computed x and y offsets are not clamped.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams lp = window.getAttributes();
        // lp.x and lp.y written later are read relative to the edge this gravity names, so it must
        // match what layoutHorizontally and layoutVertically assume.
        lp.gravity = _WindowGravity;

        window.setAttributes(lp);
        return dialog;
    }

    protected View getContentView() {
        return _ContentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // A text resource id greater than zero takes priority over the string. If neither is set,
        // the layout's own text stays. Setting either one requires the layout's root to be a
        // TextView, because of the casts below.
        int layout = Builder.getLayout(args);
        int text = Builder.getText(args);
        String text_str = Builder.getTextString(args);
        ViewGroup root = (ViewGroup)getDialog().findViewById(android.R.id.content);

        _ContentView = FontUtil.applyFontByInflate(getActivity(), layout, root, false);

        if(text > 0) {
            ((TextView)_ContentView).setText(text);
        }
        else if(text_str != null) {
            ((TextView)_ContentView).setText(text_str);
        }


        // Centring needs the content's own size, which is zero until it has been laid out.
        // Listening on the content's tree repositions the window once that size is known.
        if((_ContentPosition & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL
                || (_ContentPosition & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            _ContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        return _ContentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();

        // The anchor is a view id in the host activity. If it is not found, the window keeps its
        // gravity-only placement.
        _AnchorView = getActivity().findViewById(Builder.getAnchor(args));
        if(_AnchorView != null) {
            _AnchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        // Places the window right away from the anchor's current geometry instead of waiting for
        // the next layout pass.
        onGlobalLayout();
    }

    @Override
    public void onPause() {
        if(_AnchorView != null) {
            CompatUtil.removeOnGlobalLayoutListener(_AnchorView.getViewTreeObserver(), this);
        }
        super.onPause();
    }

    /**
     * Returns true only if lp.x or lp.width changed. It works in three steps: find the anchor
     * reference point, adjust for centred or filling content, then convert to an offset from the
     * window-gravity edge. The Builder's offset_x survives only for edge-attached anchors with
     * plain content. Example: anchor at x=100, width 80, content width 60, both centred:
     * anchor_x=140, content_offset_x=30, window LEFT, lp.x=110.
     */
    private boolean layoutHorizontally(WindowManager.LayoutParams lp, int anchor_x, int display_width) {
        int anchor_position = _AnchorPosition & Gravity.HORIZONTAL_GRAVITY_MASK;
        Bundle args = getArguments();
        int offset_x = Builder.getOffsetX(args);
        int anchor_width = 0;
        int content_offset_x = 0;
        switch (anchor_position) {
            case Gravity.LEFT :
                anchor_width = _AnchorView.getWidth();
                break;
            case Gravity.CENTER_HORIZONTAL :
                anchor_x += _AnchorView.getWidth() / 2;
                anchor_width = _AnchorView.getWidth();
                offset_x = 0;
                break;
            case Gravity.RIGHT :
                anchor_x += _AnchorView.getWidth();
                // The distance from the anchor's right edge to the display's right edge.
                anchor_width = display_width - anchor_x;
                break;
            case Gravity.FILL_HORIZONTAL :
                anchor_x = 0;
                // -1 equals MATCH_PARENT, so content that fills here spans the whole window width.
                anchor_width = -1;
                offset_x = 0;
                break;
        }

        int content_position = _ContentPosition & Gravity.HORIZONTAL_GRAVITY_MASK;
        int content_width = ViewGroup.LayoutParams.WRAP_CONTENT;
        switch(content_position) {
            case Gravity.CENTER_HORIZONTAL:
                offset_x = 0;
                content_offset_x = _ContentView.getWidth() / 2;
                break;
            case Gravity.FILL_HORIZONTAL:
                offset_x = 0;
                // With a centred anchor and filling content, _AnchorPosition is LEFT, so the
                // content matches the anchor's width starting at its left edge.
                content_width = anchor_width;
                break;
        }

        switch(_WindowGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT :
                offset_x += anchor_x - content_offset_x;
                break;
            case Gravity.RIGHT :
                // With RIGHT gravity, lp.x counts from the right display edge. Example: display
                // 1080, anchor_x 300 gives lp.x 780, putting the window's right edge at x=300.
                offset_x += display_width - anchor_x - content_offset_x;
                break;
            default:
                // Any other gravity, such as a centre value copied over in the fill-anchor case,
                // gets no offset.
                offset_x = 0;
        }


        boolean changed;
        // Comparing first lets onGlobalLayout skip setAttributes when nothing moved, so an
        // unchanged position does not cause another window update and layout pass.
        if(lp.x != offset_x
                || lp.width != content_width){
            lp.x = offset_x;
            lp.width = content_width;
            changed = true;
        }
        else {
            changed = false;
        }
        return changed;
    }

    /**
     * Vertical mirror of layoutHorizontally. Example with the default gravities: anchor top at 500
     * and height 100 gives anchor_y 600 and window TOP, so lp.y = 600 plus the Builder's offset_y.
     */
    private boolean layoutVertically(WindowManager.LayoutParams lp, int anchor_y, int display_height) {
        int anchor_position = _AnchorPosition & Gravity.VERTICAL_GRAVITY_MASK;
        Bundle args = getArguments();
        int offset_y = Builder.getOffsetY(args);
        int anchor_height = 0;
        int content_offset_y = 0;
        switch (anchor_position) {
            case Gravity.TOP :
                anchor_height = _AnchorView.getHeight();
                break;
            case Gravity.CENTER_VERTICAL :
                anchor_y += _AnchorView.getHeight() / 2;
                anchor_height = _AnchorView.getHeight();
                offset_y = 0;
                break;
            case Gravity.BOTTOM :
                anchor_y += _AnchorView.getHeight();
                // The space from the anchor's bottom edge to the bottom of the display.
                anchor_height = display_height - anchor_y;
                break;
            case Gravity.FILL_VERTICAL :
                anchor_y = 0;
                anchor_height = -1;
                offset_y = 0;
                break;
        }

        int content_position = _ContentPosition & Gravity.VERTICAL_GRAVITY_MASK;
        int content_height = ViewGroup.LayoutParams.WRAP_CONTENT;
        switch(content_position) {
            case Gravity.CENTER_VERTICAL:
                offset_y = 0;
                content_offset_y = _ContentView.getHeight() / 2;
                break;
            case Gravity.FILL_VERTICAL:
                offset_y = 0;
                content_height = anchor_height;
                break;
        }

        switch(_WindowGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP :
                offset_y += anchor_y - content_offset_y;
                break;
            case Gravity.BOTTOM :
                offset_y += display_height - anchor_y - content_offset_y;
                break;
            default:
                offset_y = 0;
        }


        boolean changed;
        if(lp.y != offset_y
                || lp.height != content_height){
            lp.y = offset_y;
            lp.height = content_height;
            changed = true;
        }
        else {
            changed = false;
        }
        return changed;
    }

    @Override
    public void onGlobalLayout() {
        // changed layout param
        Dialog dialog = getDialog();
        // Runs from both listeners and from onResume. The dialog can be absent, and the anchor may
        // not have been found.
        if(dialog != null && _AnchorView != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();

            // The coordinates are read back through ViewUtil after setLocationOnScreen, so these
            // calls must stay in this order.
            ViewUtil.setLocationOnScreen(_AnchorView);
            int anchor_x = ViewUtil.getX();
            int anchor_y = ViewUtil.getY();

            DisplayMetrics metrics = new DisplayMetrics();

            // Display size in pixels, needed for the distances measured from the right or bottom
            // edge.
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Both calls are stored before the test so that each runs. Joining them with || would
            // skip the vertical update whenever the horizontal one changed.
            boolean hlayout = layoutHorizontally(lp, anchor_x, metrics.widthPixels);
            boolean vlayout = layoutVertically(lp, anchor_y, metrics.heightPixels);

            if(hlayout || vlayout) {
                window.setAttributes(lp);
            }
        }
    }

    /**
     * Collects the arguments into a Bundle for the fragment. The static getters read the same keys
     * with their defaults, and get() attaches the Bundle to a new instance. Overriding newInstance
     * lets a subclass reuse all of the argument handling.
     */
    public static class Builder {
        private  static final String KEY_LAYOUT = "LAYOUT";
        private  static final String KEY_ANCHOR = "ANCHOR";
        private  static final String KEY_CONTENT_GRAVITY = "CONTENT_GRAVITY";
        private  static final String KEY_ANCHOR_GRAVITY = "ANCHOR_GRAVITY";
        private  static final String KEY_OFFSET_X = "OFFSET_X";
        private  static final String KEY_OFFSET_Y = "OFFSET_Y";
        private  static final String KEY_TEXT = "TEXT";
        private  static final String KEY_TEXT_STR = "TEXT_STR";

        /**
         * Passed as is to setArguments in get(); fragments from repeated get() calls share this
         * Bundle.
         */
        protected final Bundle _Bundle;

        public static int getLayout(Bundle bundle) {
            return bundle.getInt(KEY_LAYOUT, 0);
        }

        public Builder setLayout(int layout) {
            _Bundle.putInt(KEY_LAYOUT, layout);
            return this;
        }

        /**
         * A view id, looked up in the host activity on each resume.
         */
        public static int getAnchor(Bundle bundle) {
            return bundle.getInt(KEY_ANCHOR, 0);
        }

        public Builder setAnchor(int anchor_id) {
            _Bundle.putInt(KEY_ANCHOR, anchor_id);
            return this;
        }

        public static int getOffsetX(Bundle bundle) {
            return bundle.getInt(KEY_OFFSET_X, 0);
        }

        public Builder setOffsetX(int value) {
            _Bundle.putInt(KEY_OFFSET_X, value);
            return this;
        }

        public static int getOffsetY(Bundle bundle) {
            return bundle.getInt(KEY_OFFSET_Y, 0);
        }

        public Builder setOffsetY(int value) {
            _Bundle.putInt(KEY_OFFSET_Y, value);
            return this;
        }

        public static int getText(Bundle bundle) {
            return bundle.getInt(KEY_TEXT, 0);
        }

        /**
         * Stores a string resource id, under a different key from the String overload. When both
         * are set, a positive id wins.
         */
        public Builder setText(int text) {
            _Bundle.putInt(KEY_TEXT, text);
            return this;
        }

        public static String getTextString(Bundle bundle) {
            // A null default means no string was supplied.
            return bundle.getString(KEY_TEXT_STR, null);
        }

        public Builder setText(String text) {
            _Bundle.putString(KEY_TEXT_STR, text);
            return this;
        }

        public static int getAnchorGravity(Bundle bundle) {
            // By default the tip attaches to the anchor's bottom edge at its horizontal centre.
            // This matches the content default of top and centre.
            return bundle.getInt(KEY_ANCHOR_GRAVITY, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }

        public Builder setAnchorGravity(int gravity) {
            _Bundle.putInt(KEY_ANCHOR_GRAVITY, gravity);
            return this;
        }

        public static int getContentGravity(Bundle bundle) {
            return bundle.getInt(KEY_CONTENT_GRAVITY, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }

        public Builder setContentGravity(int gravity) {
            _Bundle.putInt(KEY_CONTENT_GRAVITY, gravity);
            return this;
        }

        public Builder() {
            _Bundle = new Bundle();
        }

        /**
         * Hook for subclasses to return their own fragment type; get() then applies the same
         * arguments.
         */
        protected BalloonTipFragment newInstance() {
            return new BalloonTipFragment();
        }

        public BalloonTipFragment get() {
            BalloonTipFragment fragment = newInstance();
            fragment.setArguments(_Bundle);
            return fragment;
        }
    }
}
