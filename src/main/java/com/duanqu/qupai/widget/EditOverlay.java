/*
 * Positions a content ImageView with a 2D matrix and centers every other child on one of the
 * content's four transformed corners, chosen by that child's layout_gravity. The matrix may be
 * given in normalized, device or viewport coordinates. setTransform and reset store it with its
 * mode and request layout, and onLayout first converts it in place to device mode before splitting
 * it into translation, scale and rotation for the content view. Touch bindings drag the content or
 * rotate and scale it from a handle by editing the device matrix, then notify OnChangeListener
 * when the gesture ends.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duanqu.qupai.geom.android.MatrixUtil;
import com.duanqu.qupai.recorder.R;

public class EditOverlay extends ViewGroup {

    private static final String TAG = "EditOverlay";

    /**
     * Scratch decomposer shared by all instances. onLayoutContent reads its fields right after
     * decomposing.
     */
    private static final MatrixUtil MATRIX_UTIL = new MatrixUtil();

    /**
     * Shared static scratch buffer. onLayout stores four corners in it as x,y pairs. The mapping
     * helpers read input from slots 2-3 and write their result to slots 0-1, so a result must be
     * read before the next call.
     */
    private static final float[]    POINT_LIST  = new float[8];

    /**
     * Normalized: content in the unit square maps to the overlay's unit square.
     */
    public static final int MODE_NORMALIZED = 1;

    /**
     * Device: content pixels relative to the content center map to overlay pixels relative to the
     * overlay center.
     */
    public static final int MODE_DEVICE = 2;

    /**
     * Viewport: like device, but the output is in _ViewportWidth by _ViewportHeight pixels instead
     * of overlay pixels.
     */
    public static final int MODE_VIEWPORT = 3;

    private ImageView _ContentView;

    private OnChangeListener _Listener;

    /**
     * Viewport size used only by MODE_VIEWPORT conversions, including the one after reset().
     */
    private int _ViewportWidth  = 640;

    private int _ViewportHeight = 640;

    private final Matrix _Transform = new Matrix();

    private int          _TransformMode            = EditOverlay.MODE_DEVICE;

    private final Matrix _InverseTransform         = new Matrix();

    /**
     * Set by every transform change so that fromEditorToContent recomputes the inverse lazily,
     * once.
     */
    private boolean      _InverseTransformInvalidated = false;

    public EditOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditOverlay(Context context) {
        this(context, null);
    }

    public void setViewport(int w, int h) {
        _ViewportWidth = w;

        _ViewportHeight = h;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        _Listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Children are measured with the overlay's own specs. Their measured sizes drive all
        // placement in onLayout.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The content must be an ImageView with id android.R.id.content. The transform and layout
        // code dereference it without checks.
        _ContentView = (ImageView)findViewById(android.R.id.content);

    }

    public ImageView getContentView() {
        return _ContentView;
    }

    /**
     * For the three mode constants, m always receives the normalized form. Example: with an
     * identity device matrix, 200 px wide content and a 400 px wide overlay, content x = 1 maps to
     * 0.5 * 200 / 400 + 0.5 = 0.75, so the content spans 0.25 to 0.75.
     */
    public void getTransform(Matrix m) {
        m.set(_Transform);

        switch(_TransformMode) {
            case MODE_NORMALIZED:
                //nothing
                break;
            case MODE_DEVICE:
                m.preScale(_ContentView.getMeasuredWidth(),
                           _ContentView.getMeasuredHeight());

                m.preTranslate(-0.5f, -0.5f);

                m.postScale(1f / getWidth(), 1f / getHeight());

                m.postTranslate(0.5f, 0.5f);

                break;
            case MODE_VIEWPORT:
                m.preScale(_ContentView.getMeasuredWidth(),
                           _ContentView.getMeasuredHeight());
                m.preTranslate(-0.5f, -0.5f);
                m.postScale(1f / _ViewportWidth, 1f / _ViewportHeight);
                m.postTranslate(0.5f, 0.5f);
                break;
        }
    }

    /**
     * A matrix passed without a mode is taken as normalized.
     */
    public void setTransform(Matrix m) {setTransform(m, MODE_NORMALIZED);}

    public void setTransform(Matrix m, int mode) {
        _Transform.set(m);

        _TransformMode = mode;

        invalidateTransform();
    }

    /**
     * Rewrites _Transform into device coordinates and switches the mode to DEVICE, so later calls
     * return at once. It needs the content to be measured and the overlay to have a size.
     */
    private void validateTransform() {
        switch(_TransformMode) {
            case MODE_NORMALIZED:
                _Transform.preTranslate(0.5f, 0.5f);
                // Pre operations act on the input: centered content pixels are scaled to a unit
                // box and shifted to 0..1. Post operations recenter the output and scale it to
                // overlay pixels.
                _Transform.preScale(1f / _ContentView.getMeasuredWidth(),
                                    1f / _ContentView.getMeasuredHeight());

                _Transform.postTranslate(-0.5f, -0.5f);
                _Transform.postScale(getWidth(), getHeight());

                break;
            case MODE_DEVICE:return;//nothing to do
            case MODE_VIEWPORT:
                // Example: overlay 1080 px and viewport 640 px give an output scale of 1080 / 640
                // = 1.6875.
                _Transform.postScale((float)getWidth() / _ViewportWidth,
                                     (float)getHeight() / _ViewportHeight);
                break;
        }

        _TransformMode = MODE_DEVICE;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This must happen before onLayoutContent and the corner mapping, both of which read
        // _Transform as a device matrix.
        validateTransform();

        onLayoutContent();

        final int hw = _ContentView.getMeasuredWidth() / 2;
        final int hh = _ContentView.getMeasuredHeight() / 2;
        // The content corners relative to its center, in the order top-left, top-right,
        // bottom-left, bottom-right.
        POINT_LIST[0] = -hw; POINT_LIST[1] = -hh;
        POINT_LIST[2] = hw;  POINT_LIST[3] = -hh;
        POINT_LIST[4] = -hw; POINT_LIST[5] = hh;
        POINT_LIST[6] = hw;  POINT_LIST[7] = hh;

        // After mapping, each pair is a corner's pixel offset from the overlay center.
        _Transform.mapPoints(POINT_LIST);

        final int base_x = getWidth() / 2;
        final int base_y = getHeight() / 2;

        final int count = getChildCount();
        for(int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            if(child == _ContentView) continue;

            // The cast requires every child to carry EditOverlay.LayoutParams, which inflation
            // provides through generateLayoutParams.
            final int gravity = ((LayoutParams)child.getLayoutParams()).gravity;
            int x = 0, y = 0;
            // Only TOP, BOTTOM, LEFT and RIGHT are recognized. Any other gravity, including
            // center, falls back to 0, which means top or left.
            switch(gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP: y = 0; break;
                case Gravity.BOTTOM: y = 1; break;
            }
            switch(gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT: x = 0; break;
                case Gravity.RIGHT: x = 1; break;
            }
            // Example: BOTTOM|RIGHT gives y = 1 and x = 1, so ix = 2 * (1 * 2 + 1) = 6, which
            // selects the mapped bottom-right corner in slots 6 and 7.
            final int ix = 2 * (y * 2 + x);
            final int center_x = (int)POINT_LIST[ix];
            final int center_y = (int)POINT_LIST[ix + 1];
            final int hw2 = child.getMeasuredWidth() / 2;
            final int hh2 = child.getMeasuredHeight() / 2;

            // The child is centered on the corner. Integer halving makes odd-sized children one
            // pixel narrower or shorter.
            child.layout(base_x + center_x - hw2,
                         base_y + center_y - hh2,
                         base_x + center_x + hw2,
                         base_y + center_y + hh2);
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int gravity;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            final TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.EditOverlay_Layout);
            // An inflated child without layout_gravity is anchored at the top-left corner.
            gravity = ta.getInteger(R.styleable.EditOverlay_Layout_android_layout_gravity,
                                    Gravity.TOP | Gravity.LEFT);

            ta.recycle();
        }

        /**
         * Here gravity stays 0, which the switches in onLayout also treat as top-left.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    private void invalidateTransform() {
        _InverseTransformInvalidated = true;

        requestLayout();
    }

    private void onLayoutContent() {

        // Splits the device matrix into translation, scale and rotation, which the content view
        // applies as bounds and View rotation.
        MATRIX_UTIL.decomposeTSR(_Transform);

        final float hw = MATRIX_UTIL.scaleX * _ContentView.getMeasuredWidth()  / 2f;
        // Both half-extents use scaleX, so the content box scales uniformly.
        final float hh = MATRIX_UTIL.scaleX * _ContentView.getMeasuredHeight() / 2f;

        // The content center is the overlay center plus the matrix translation, with the overlay
        // half-size integer-divided.
        final float cx = getWidth() / 2 + MATRIX_UTIL.translateX;
        final float cy = getHeight() / 2 + MATRIX_UTIL.translateY;

        // Rotation is applied as View rotation about the view's pivot rather than through the
        // layout bounds, so the bounds stay axis-aligned.
        _ContentView.setRotation(MATRIX_UTIL.getRotationDeg());

        _ContentView.layout((int)(cx - hw), (int)(cy - hh),
                            (int)(cx + hw), (int)(cy + hh));
    }

    public void reset(){
        _Transform.reset();
        // Identity in viewport mode becomes a pure scale of overlay size / viewport size after
        // validation, so a 640 px viewport in a 1080 px overlay makes the content 1.6875 times its
        // measured size.
        _TransformMode = MODE_VIEWPORT;
        invalidateTransform();
    }

    private void commit() {
        if(null != _Listener) {
            _Listener.onChange(this);
        }
    }

    /**
     * Turns drags on a handle view into rotation and scaling about the content center. Touch
     * points become overlay coordinates by adding the handle's left and top, which holds when the
     * handle is a direct child of the overlay.
     */
    public class RotationScaleBinding implements OnTouchListener {

        private final View _View;

        public RotationScaleBinding(View view) {
            _View = view;
            _View.setOnTouchListener(this);
        }

        private void update(float x, float y) {
            final float x0 = _ContentView.getLeft() + _ContentView.getWidth() / 2;
            final float y0 = _ContentView.getTop() + _ContentView.getHeight() / 2;

            final float dx = x - x0;
            final float dy = y - y0;
            final float dx0 = _LastX - x0;
            final float dy0 = _LastY - y0;

            // Example: the previous point is 100 px right of the center and the new point is 200
            // px below it, so scale = 200 / 100 = 2 and rot = +90 degrees.
            final float scale = PointF.length(dx, dy) / PointF.length(dx0, dy0);
            final float rot = (float)(Math.atan2(y - y0, x - x0) -
                                      Math.atan2(_LastY - y0, _LastX - x0));

            // A zero previous distance produces an infinite or NaN value. The move is then dropped
            // without updating the last point.
            if(Float.isInfinite(scale) || Float.isNaN(scale) ||
                Float.isInfinite(rot) || Float.isNaN(rot)) return;

            _LastX = x;
            _LastY = y;

            // Pre operations act in content space, so rotation and scale happen about the content
            // center and keep the current translation.
            _Transform.preRotate((float)Math.toDegrees(rot));
            _Transform.preScale(scale, scale);

            invalidateTransform();
        }

        private float _LastX;
        private float _LastY;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each completed gesture reports one change through commit(), whether it ends with UP
            // or CANCEL.
            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    _LastX = v.getLeft() + event.getX();
                    _LastY = v.getTop() + event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    update(v.getLeft() + event.getX(),
                           v.getTop() + event.getY());
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    commit();
                    break;
            }
            return true;
        }
    }


    /**
     * Drags the content. Event coordinates are used directly as overlay coordinates, since
     * contentContains centers them with the overlay's size.
     */
    public class ContentTouchBinding implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Ensures the matrix is in device mode, so the postTranslate deltas below are overlay
            // pixels.
            validateTransform();

            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    _LastX = event.getX();
                    _LastY = event.getY();

                    // A press outside the content is not consumed.
                    if(!contentContains(_LastX, _LastY)) return false ;

                    break;
                case MotionEvent.ACTION_MOVE:
                    final float x = event.getX();
                    final float y = event.getY();

                    // The move is measured from the last event, so deltas accumulate without drift
                    // from the initial press.
                    moveContent(x - _LastX, y - _LastY);

                    _LastX = x;
                    _LastY = y;

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    commit();
                    break;
            }
            return true;
        }
        float _LastX;
        float _LastY;
    }

    /**
     * Maps the point into centered content pixels and tests it against the half-size box. Example:
     * 200x100 content, identity transform and a 400x400 overlay: (250, 220) becomes (50, 20),
     * which is inside, while (350, 200) becomes (150, 0), which is outside.
     */
    public boolean contentContains(float x, float y) {
        fromEditorToContent(x, y);

        final float ix = POINT_LIST[0];
        final float iy = POINT_LIST[1];

        return Math.abs(ix) <= _ContentView.getMeasuredWidth() / 2 &&
            Math.abs(iy) <= _ContentView.getMeasuredHeight() / 2;
    }

    /**
     * Writes the mapped point to POINT_LIST slots 0-1.
     */
    protected final void fromEditorToContent(float x, float y) {
        if(_InverseTransformInvalidated) {
            _Transform.invert(_InverseTransform);

            _InverseTransformInvalidated = false;
        }

        // Input is centered on the overlay so that it matches the device matrix's origin.
        POINT_LIST[2] = x - getWidth() / 2;
        POINT_LIST[3] = y - getHeight() / 2;

        // Maps one point from slots 2-3 into slots 0-1.
        _InverseTransform.mapPoints(POINT_LIST, 0, POINT_LIST, 2, 1);
    }

    /**
     * The reverse of fromEditorToContent. It maps a centered content point and leaves the
     * overlay-local result in POINT_LIST slots 0-1.
     */
    protected final void fromContentToEditor(float x, float y) {
        POINT_LIST[2] = x;
        POINT_LIST[3] = y;

        _Transform.mapPoints(POINT_LIST, 0, POINT_LIST, 2, 1);

        POINT_LIST[0] += getWidth() / 2;
        POINT_LIST[1] += getHeight() / 2;
    }

    public void moveContent(float dx, float dy) {

        // Post translation moves the content in overlay pixels whatever its rotation or scale, and
        // the pan shows up at the next layout pass.
        _Transform.postTranslate(dx, dy);

        invalidateTransform();
    }


    public interface OnChangeListener {
        public void onChange(EditOverlay editor);
    }
}
