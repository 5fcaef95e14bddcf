/*
 * Places one content child, the FrameLayout with id android.R.id.content, according to a matrix,
 * and pins every other child to a corner of that transformed content rectangle. The matrix can be
 * stored in normalized, device or viewport coordinates, and validateTransform rewrites it into
 * device form before layout or dragging uses it. Drags, rotations and scales from the two touch
 * bindings edit the matrix directly; each edit marks the cached inverse stale and requests a new
 * layout. Both bindings notify the OnChangeListener when a gesture ends. The static POINT_LIST
 * scratch array carries corner points and coordinate conversions between calls.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duanqu.qupai.editor.TimelineBar;
import com.duanqu.qupai.geom.android.MatrixUtil;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.TrackingAgent;

public class MyEditOverlay extends ViewGroup{

    /**
     * Both sides of the matrix are fractions 0..1 of the content size and of this overlay's size.
     */
    public static final int MODE_NORMALIZED  = 1;

    /**
     * Content is measured in pixels from its own centre and maps to pixel offsets from this
     * overlay's centre; the other modes are converted into this one.
     */
    public static final int MODE_DEVICE = 2;

    /**
     * Like device mode, but the offsets are for a _ViewportWidth by _ViewportHeight area, which is
     * later rescaled to the overlay's real size.
     */
    public static final int MODE_VIEWPORT = 3;

    private final static String TAG = "EditOverlay";

    /**
     * decomposeTSR fills scaleX, translateX/Y and the rotation on this one shared object, so each
     * caller reads those values right after its own call.
     */
    private static final MatrixUtil MATRIX_UTIL = new MatrixUtil();

    /**
     * Static scratch space shared by every instance: onLayout writes four corners into it, and the
     * converters use slots 2-3 for input and 0-1 for output.
     */
    private static final float[] POINT_LIST = new float[8];

    /**
     * Only viewport mode reads these dimensions.
     */
    private int _ViewportWidth = 640;
    private int _ViewportHeight = 640;
    private FrameLayout _ContentView;
    /**
     * While true, rowMatrix holds the transform saved before the first moveToTop or moveToBottom,
     * and later moves keep that first saved state.
     */
    private boolean isMove;
    private Matrix rowMatrix= new Matrix();

    public void setViewport(int width, int height) {

        _ViewportWidth = width;
        _ViewportHeight = height;
    }

    private OnChangeListener _Listener;

    public void setOnChangeListener(OnChangeListener listener) {

        _Listener = listener;
    }

    /**
     * Unscaled content size; the matrix scale multiplies it to get the on-screen size.
     */
    private int content_width;
    private int content_height;

    /** Transform from content space to editor space */
    private final Matrix _Transform = new Matrix();

    private int _TransformMode = MODE_DEVICE;

    /**
     * Recomputed lazily in fromEditorToContent whenever _InverseTransformInvalidated is set.
     */
    private final Matrix _InverseTransform = new Matrix();
    private boolean _InverseTransformInvalidated = false;



    public void setContent_width(int width){
        content_width = width;
    }

    public void setContent_height(int height){
        content_height = height;
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content's size is its unscaled size times the matrix scale, so a scale of 2 with
        // 160x90 content gives 320 pixels of width.
        MATRIX_UTIL.decomposeTSR(_Transform);
        int width=(int) (MATRIX_UTIL.scaleX*content_width);
        int height =(int) (MATRIX_UTIL.scaleX * content_height);
        Log.d("EDIT","Measure width : "+width+"scaleX :  screen width : "
                +getWidth()+" 1/8 width : "+getWidth()/8);
        int w = MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
        ((MyFrameLayout)_ContentView).setmWidth(width);
        ((MyFrameLayout)_ContentView).setmHeight(height);
        // The overlay's own size comes from the parent's specs; children get exact content-size
        // specs, so match_parent children take the scaled content size and fixed-size handles keep
        // their own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(w, h);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // onLayout and onMeasure both use this view, so the layout must contain a child with this
        // id.
        _ContentView =  (FrameLayout) findViewById(android.R.id.content);
    }

    public MyEditOverlay(final Context context) {

        this(context, null);
    }

    public MyEditOverlay(final Context context, final AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public MyEditOverlay(final Context context, final AttributeSet attrs, final int defStyleAttr) {

        super(context, attrs, defStyleAttr);

    }



    public FrameLayout getContentView() {

        return _ContentView;
    }

    /**
     * Builds the public form of the transform in the requested mode without changing the stored
     * matrix.
     */
    public void getTransform(final Matrix m) {

        m.set(_Transform);

        switch(_TransformMode) {
            case MODE_DEVICE   : {

                // Normalized point to content pixels around the centre, then the matrix, then back
                // to overlay fractions. With an identity matrix, 320x320 content and a 640x640
                // overlay, (1,1) becomes (160,160) and then (0.75,0.75).
                m.preScale(content_width, content_height);
                m.preTranslate(-.5f, -.5f);
                m.postScale(1f / getWidth(), 1f / getHeight());
                m.postTranslate(0.5f, .5f);
                break;
            }
            case MODE_NORMALIZED:
                break;
            case MODE_VIEWPORT:{

                // Uses the content view's measured size, not content_width/content_height.
                m.preScale(_ContentView.getMeasuredWidth(), _ContentView.getMeasuredHeight());
                m.preTranslate(-.5f, -.5f);
                m.postScale(1f / _ViewportWidth, 1f / _ViewportHeight);
                m.postTranslate(0.5f, .5f);
                break;
            }


        }
        Log.d("TRANSFORM","getTransform : "+_Transform.toString()+"mode : "+_TransformMode);
    }

    public void setTransform(final Matrix m) {

        setTransform(m, MODE_NORMALIZED);
    }

    /**
     * The offset is applied after the existing rotation and scale, so it moves the content in
     * overlay pixels.
     */
    public void translate(float transX, float transY){
        _Transform.postTranslate(transX,transY);
        invalidateTransform();
    }


    public void setTransform(final Matrix m, final int mode) {

        // The matrix is stored as given; conversion to device form waits for the next
        // validateTransform.
        _Transform.set(m);
        _TransformMode = mode;
        invalidateTransform();
    }


    /** Converts the current transform into device mode */
    public void validateTransform() {
        Log.d("TRANSFORM","before validateTransform : "+_Transform.toString()+"mode : "+_TransformMode);
        switch(_TransformMode) {

            // Undoes the wrapping used by getTransform's device case: content pixels become
            // fractions, the normalized matrix runs, then the result is scaled to overlay pixels.
            case MODE_NORMALIZED: {
                _Transform.preTranslate(0.5f, .5f);
                _Transform.preScale(  1f / content_width, 1f / content_height);
                _Transform.postTranslate(-.5f, -.5f);
                _Transform.postScale(getWidth(), getHeight());
                break;
            }
            case MODE_DEVICE   : {
                // Already in device form; the inverse cache was already marked stale by the call
                // that changed the matrix.
                return;
            }

            case MODE_VIEWPORT : {
                // Only the output is rescaled: a 640-wide viewport shown in a 1080-wide overlay
                // multiplies x offsets by 1.6875.
                _Transform.postScale((float)getWidth() / _ViewportWidth, (float)getHeight() / _ViewportHeight);
                break;
            }
        }
        Log.d("TRANSFORM","after validateTransform : "+_Transform.toString()+"mode : "+_TransformMode);
        _InverseTransformInvalidated = true;
        _TransformMode = MODE_DEVICE;

    }

    @Override
    protected void onLayout(boolean changed, final int l, final int t, final int r, final int b) {
        // layout content
        final boolean converted = _TransformMode != MODE_DEVICE;
        // The flag is read first because validateTransform always leaves the mode as device.
        validateTransform();
        // A converted matrix can carry a new scale, so the children are measured again before they
        // are placed.
        if (converted) {
            onMeasure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        }

        onLayoutContent();

        // Integer halves, so an odd size rounds toward zero. The slots hold top-left, top-right,
        // bottom-left and bottom-right in that order.
        final int hw = content_width / 2;
        final int hh = content_height / 2;


        POINT_LIST[0] = -hw;
        POINT_LIST[1] = -hh;

        POINT_LIST[2] = hw;
        POINT_LIST[3] = -hh;

        POINT_LIST[4] = -hw;
        POINT_LIST[5] = hh;

        POINT_LIST[6] = hw;
        POINT_LIST[7] = hh;

        _Transform.mapPoints(POINT_LIST);

        final int base_x = getWidth()  / 2;
        final int base_y = getHeight() / 2;

        // Each non-content child is centred on a corner picked by its gravity. The cast means
        // every child must carry MyEditOverlay.LayoutParams.
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            final View child = getChildAt(i);
            if (child != _ContentView) {
                int gravity = ((LayoutParams) child.getLayoutParams()).gravity;

                final int stack;
                switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.TOP:
                        stack = 0;
                        break;
                    case Gravity.BOTTOM:
                        stack = 1;
                        break;
                    default:
                        stack = 0;
                        break;
                }

                final int row;
                switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {

                    case Gravity.LEFT:
                        row = 0;
                        break;
                    case Gravity.RIGHT:
                        row = 1;
                        break;
                    default:
                        row = 0;
                        break;
                }

                // BOTTOM|RIGHT gives stack 1 and row 1, so ix is 6 (bottom-right). Any other
                // gravity, CENTER or START included, counts as top or left.
                final int ix = (stack * 2 + row) * 2;

                final int center_x = (int) POINT_LIST[ix];
                final int center_y = (int) POINT_LIST[ix + 1];

                final int half_w = child.getMeasuredWidth()  / 2;
                final int half_h = child.getMeasuredHeight() / 2;

                // Corner offsets are relative to the overlay centre, so base_x and base_y turn
                // them into layout coordinates.
                child.layout(base_x + center_x - half_w, base_y + center_y - half_h,
                        base_x + center_x + half_w, base_y + center_y + half_h);
            }

        }
    }




    /**
     * Children inflated from XML get this overlay's LayoutParams, which onLayout needs for the
     * gravity cast.
     */
    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {

        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public int gravity;

        public LayoutParams(Context c, AttributeSet attrs) {

            super(c, attrs);
            TypedArray ta = c.obtainStyledAttributes(attrs, R.styleable.EditOverlay_Layout);

            // Reads android:layout_gravity. With no value given it falls back to the top-left
            // corner.
            gravity = ta.getInteger(R.styleable.EditOverlay_Layout_android_layout_gravity, Gravity.TOP | Gravity.LEFT);

            ta.recycle();
        }

        /**
         * gravity stays 0 here, which onLayout also treats as top-left.
         */
        public LayoutParams(int width, int height) {

            super(width, height);
        }
    }

    public interface     OnChangeListener {

        void onChange(final MyEditOverlay editor);
    }


    /**
     * Drops any rotation and scale and moves the content down until its bottom edge meets the
     * overlay's bottom. For a 1000-pixel-high overlay and 200-pixel-high content, the centre moves
     * down 400.
     */
    public void moveToBottom(){
        final int base_y = getHeight() / 2;
        if(!isMove){
            rowMatrix.set(_Transform);
            isMove = true;
        }
        _Transform.reset();
        _Transform.postTranslate(0, base_y - content_height /2 );
        invalidateTransform();
    }

    public void moveToTop(){
        final int base_y = getHeight() / 2;
        if(!isMove){
            rowMatrix.set(_Transform);
            isMove = true;
        }
        _Transform.reset();
        // The top edge ends 20dp below the overlay's top. With height 1000, content 200 and
        // density 2, the offset is -(500-100-40) = -360.
        _Transform.postTranslate(0, -(base_y - content_height /2 - dip2px(20)) );
        invalidateTransform();
    }



    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 20dp at density 1.5 gives 30.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Restores the matrix saved by the first move and clears isMove, so the next move saves again.
     * Without a prior move it restores whatever rowMatrix last held, identity at first.
     */
    public void resore(){
        isMove = false;
        _Transform.set(rowMatrix);
        invalidateTransform();
    }

    /**
     * Drags the content. Event coordinates are read in this overlay's own space, since
     * contentContains subtracts the overlay's centre.
     */
    public class ContentTouchBinding implements OnTouchListener {

        float _LastX, _LastY;

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {

            // The hit test and the drag deltas both assume device-mode pixels.
            validateTransform();

            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {

                    _LastX = event.getX();
                    _LastY = event.getY();

                    // A touch outside the content is not consumed by this listener.
                    if( ! contentContains(_LastX, _LastY)) {

                        return false;
                    }

                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    final float x = event.getX();
                    final float y = event.getY();

                    TrackingAgent.getInstance(view.getContext()).sendEvent("gif_move");

                    // The delta from the previous event is added as an overlay-pixel translation.
                    moveContent(x - _LastX, y - _LastY);

                    _LastX = x;
                    _LastY = y;

                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {


                    commit();

                    break;
                }
            }

            return true;
        }
    }

    /**
     * Rotates and scales the content around its centre when a handle view is dragged.
     */
    public class RotationScaleBinding implements OnTouchListener {

        private final View _View;

        private float _LastX, _LastY;

        public RotationScaleBinding(final View view) {

            _View = view;
            // The binding registers itself on the handle, so constructing it is enough to make it
            // active.
            _View.setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {

            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {

                    // Handle-local coordinates are shifted into the overlay's space by adding the
                    // handle's position.
                    _LastX = view.getLeft() + event.getX();
                    _LastY = view.getTop() + event.getY();

                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    TrackingAgent.getInstance(view.getContext()).sendEvent("gif_rotate");

                    update(view.getLeft() + event.getX(), view.getTop() + event.getY());

                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {

                    commit();

                    break;
                }
            }

            // Runs after every event, including down and move.
            if(completedListener!=null){
                completedListener.completedEditBar();
            }
            return true;
        }

        private void update(final float x, final float y) {

            final float x0 = _ContentView.getLeft() + _ContentView.getWidth() / 2;
            final float y0 = _ContentView.getTop() + _ContentView.getHeight() / 2;

            final float dx  = x -  x0;
            final float dy  = y -  y0;

            final float dx0 = _LastX - x0;
            final float dy0 = _LastY - y0;

            // The ratio of distances from the centre gives the scale and the change in angle gives
            // the rotation: dragging from (100,0) to (0,200) relative to the centre gives scale 2
            // and 90 degrees.
            final float scale = PointF.length(dx, dy) / PointF.length(dx0, dy0);
            final float rot = (float) ( Math.atan2(y - y0, x - x0) - Math.atan2(_LastY - y0, _LastX - x0) );

            // A previous point on the centre gives a zero length, and the step is skipped with the
            // last point kept.
            if(Float.isInfinite(scale) || Float.isNaN(scale)) { return; }
            if(Float.isInfinite(rot) || Float.isNaN(rot)) { return; }

            // The last point moves even when the width check below rejects the step, so rejected
            // growth does not build up.
            _LastX = x;
            _LastY = y;

            final Matrix m = new Matrix();

            m.set(_Transform);
            // Pre-multiplying applies the rotation and scale in content space, whose origin is the
            // content's centre.
            m.preRotate((float)Math.toDegrees(rot));
            m.preScale(scale, scale);

            MATRIX_UTIL.decomposeTSR(m);

            float sx = MATRIX_UTIL.scaleX * content_width;
            int width = (int)sx;
            // The step is kept only while the scaled content stays narrower than the overlay.
            if(width < getWidth()) {
                // commit trans
                _Transform.set(m);
                float[] value = new float[9];
                _Transform.getValues(value);
                Log.d("EDIT","sx : "+value[Matrix.MSCALE_X]
                        +" skewx : "+value[Matrix.MSKEW_X]+" scale : "+scale);
                invalidateTransform();
            }
        }
    }

    /**
     * Identity in device mode puts the content at its natural size at the overlay's centre.
     */
    public void reset() {

        _Transform.reset();
        _TransformMode = MODE_DEVICE;

        invalidateTransform();
    }


    private void commit() {

        if(_Listener != null) {

            _Listener.onChange(this);
        }
    }

    /**
     * Content space centres the content at the origin. For unrotated 200x100 content at the
     * centre, a point 90 right and 60 below is outside because 60 > 50.
     */
    public boolean contentContains(final float x, final float y) {

        fromEditorToContent(x, y);

        final float ix = POINT_LIST[0];
        final float iy = POINT_LIST[1];

        return Math.abs(ix) <= content_width / 2
                && Math.abs(iy) <= content_height / 2;
    }

    protected final void fromEditorToContent(final float x, final float y) {

        // The inverse is recomputed only after a change. It starts as identity, which matches the
        // identity matrix at construction.
        if(_InverseTransformInvalidated) {

            _Transform.invert(_InverseTransform);

            _InverseTransformInvalidated = false;
        }

        POINT_LIST[2] = x - getWidth() / 2;
        POINT_LIST[3] = y - getHeight()/ 2;

        // The result lands in POINT_LIST[0..1], which the next corner or conversion write
        // overwrites.
        _InverseTransform.mapPoints(POINT_LIST, 0, POINT_LIST, 2, 1);

    }

    protected final void fromContentToEditor(final float x, final float y) {

        POINT_LIST[2] = x;
        POINT_LIST[3] = y;

        // Mirrors fromEditorToContent, adding the centre back after mapping.
        _Transform.mapPoints(POINT_LIST, 0, POINT_LIST, 2, 1);

        POINT_LIST[0] += getWidth() / 2;
        POINT_LIST[1] += getHeight()/ 2;
    }

    private void invalidateTransform() {

        _InverseTransformInvalidated = true;

        // Every matrix change requests a new layout, because onLayout is where the content and
        // handles are moved.
        requestLayout();
    }

    public void moveContent(final float dx, final float dy) {

        _Transform.postTranslate(dx, dy);
        invalidateTransform();
    }

    /**
     * Uses the uniform scale from scaleX for both sides. Rotation goes on the view itself, so the
     * layout box stays the unrotated scaled rectangle.
     */
    private void onLayoutContent() {

        MATRIX_UTIL.decomposeTSR(_Transform);
        Log.d("EDIT","scaleX : "+MATRIX_UTIL.scaleX);
        final float hw = MATRIX_UTIL.scaleX * content_width / 2;
        final float hh = MATRIX_UTIL.scaleX * content_height/ 2;

        // Device translation is an offset from the overlay centre, which sets the centre of the
        // content box.
        final float cx = getWidth() / 2 + MATRIX_UTIL.translateX;
        final float cy = getHeight()/ 2 + MATRIX_UTIL.translateY;


        _ContentView.setRotation(MATRIX_UTIL.getRotationDeg());

        _ContentView.layout((int) (cx - hw), (int) (cy - hh),
                (int)(cx + hw), (int)(cy + hh));
    }

    private TimelineBar.CompletedEditBarDelay completedListener;


    public void setCompletedListener(TimelineBar.CompletedEditBarDelay
     completedListener) {
        this.completedListener = completedListener;
    }


}
