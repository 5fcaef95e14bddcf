/*
 * Places one content view, optional corner children and an optional dotted frame inside a
 * ViewGroup, driven by a drag translation (translate), an optional face-tracking matrix and a
 * rotation/scale matrix (_Transform). A transform can arrive in normalized, viewport or device
 * units; every onLayout first runs validateTransform, which converts it to view pixels and
 * switches the mode to MODE_DEVICE. Touches on a handle go through RotationScaleBinding, which
 * updates _Transform and calls invalidateTransform; the layout pass that follows repositions
 * everything. MATRIX_UTIL and POINT_LIST are static and shared by every instance, so decomposition
 * results and mapped points are only valid right after the call that produced them.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.editor.Detector;
import com.duanqu.qupai.editor.TimelineBar;
import com.duanqu.qupai.geom.android.MatrixUtil;
import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.recorder.R;

/**
 * <ul>
 * <li> - 手指拖拽时, 得到 View -> Space 的变换矩阵.</li>
 * <li> - 提交编辑后, 得到的变换矩阵. </li>
 * <ul>
 *
 * 叠层所能覆盖的范围, 是根据当前图层的内容变换后重新确定的.
 *
 * TODO 叠层内容, 应该作为一个参数 (public setContent).
 */
public abstract class AbstractEditOverlay extends ViewGroup {

    /**
     * Each decomposeTSR call overwrites its translate, scale and rotation fields, and getCenter
     * reads those fields later, so a decomposition must come right before that read.
     */
    protected static final MatrixUtil MATRIX_UTIL = new MatrixUtil();

    private static final String TAG = "EditOverlay";

    /**
     * Matrix maps content scaled to the 0..1 square into a 0..1 output square; validateTransform
     * scales that output by the display width on both axes.
     */
    public static final int MODE_NORMALIZED = 1;

    /**
     * Matrix is already in view pixels around the view center; validateTransform leaves it as is.
     */
    public static final int MODE_DEVICE     = 2;

    /**
     * Matrix is in pixels of a _ViewportWidth x _ViewportHeight area and is rescaled to the view
     * size.
     */
    public static final int MODE_VIEWPORT   = 3;

    /**
     * Used only by MODE_VIEWPORT, with 640 x 640 until setViewport is called.
     */
    private int _ViewportWidth  = 640;

    private int _ViewportHeight = 640;

    public void setViewport(int width, int height) {

        _ViewportWidth = width;

        _ViewportHeight= height;
    }

    /**
     * Told on each rotate/scale move, before the transform changes.
     */
    private GestureTracker  _Tracker;

    public void setTracker(GestureTracker tracker) {

        _Tracker    = tracker;
    }

    /**
     * Copied from the Detector; getFaceTransform divides the drag translation by it, so zero gives
     * an infinite scale.
     */
    protected float face_unitX;

    protected float face_unitY;

    /**
     * Null until trackFace2 runs; once set, convergeContent applies it between _Transform and
     * translate.
     */
    Matrix          faceMatrix;

    /**
     * Subtracted from the detector's image center in trackFace2; set through setFaceCenterX.
     */
    private float   center_x;

    private float   center_y;

    DynamicImage    image;

    /**
     * trackFace2 updates it only while it is non-null; update() sets it to null once the layer
     * grows past the minimum, and from then on trackFace2 leaves the face frame alone.
     */
    Matrix          faceDotteMatrix = new Matrix();

    // 矩形的框显示设置成功
    private boolean isDotted;

    /**
     * True when the face-scaled layer is smaller than showDotteWhenArrivedMin; makes convergeDotte
     * use faceDotteMatrix.
     */
    private boolean showDotteForFace;

    private OnChangeListener        _Listener;


    /**
     * Called after every touch event the handle receives, not only at the end of a gesture.
     */
    private TimelineBar.CompletedEditBarDelay completedListener;

    public void setCompletedListener(TimelineBar.CompletedEditBarDelay completedListener){
        this.completedListener = completedListener;
    }

    public AbstractEditOverlay(Context context, AttributeSet attribute, int style) {
        super(context, attribute, style);

    }

    public AbstractEditOverlay(Context context, AttributeSet attribute) {

        this(context, attribute, 0);
    }

    public AbstractEditOverlay(Context context) {

        this(context, null);
    }

    public void setOnChangeListener(OnChangeListener lsn) {

        _Listener   = lsn;
    }

    /**
     * Runs when a handle gesture ends (up or cancel).
     */
    private void commit() {

        if (_Listener != null) _Listener.onChange(this);
    }

    public abstract View getContentView();

    public abstract int  getContentWidth ();

    public abstract int getContentHeight();

    public abstract void setContentWidth(int value);

    public abstract void setContentHeight(int value);

    // MODE : MATRIX(STRING) --------------------------------------------------------------------------------------

    private Matrix rowMatrix = new Matrix();  // 初始化的矩阵


    /**
     * Starts false, so the cached inverse stays identity until the first transform change.
     */
    private boolean _InverseTransformInvalidated = false;

    /**
     * Rotation and scale of the content in view pixels about the view center; until
     * validateTransform runs, its units follow _TransformMode.
     */
    protected final Matrix _Transform   = new Matrix();

    /**
     * Drag offset in view pixels; in each combined matrix it is applied last, after _Transform and
     * the face matrix.
     */
    protected final Matrix translate        = new Matrix();

    /**
     * ._Transform变换矩阵采用的单位.
     */
    private int             _TransformMode      = MODE_DEVICE;

    /**
     * Combines drag and rotation/scale without the face matrix, then converts to the current
     * mode's units.
     */
    public void getDragTransformFromFinger(Matrix matrix){

        matrix.setConcat(translate, _Transform);
        transform(matrix);

    }

    /**
     * Get view -> space matrix
     * 得到当前View 相对于原图的的变换矩阵
     *
     * @param matrix_to_fill
     */
    public void getTransform(Matrix matrix_to_fill) {

        // Includes faceMatrix when face tracking is active.
        matrix_to_fill.set(convergeContent());

        transform(matrix_to_fill);

        Log.d("TRANSFORM", "getTransform : " + _Transform.toString() + "mode : " + _TransformMode);
    }

    /**
     * Converts a view-pixel matrix into a map from normalized content coordinates to normalized
     * view coordinates. Example in MODE_DEVICE with identity input, content 100x50, view 200x200:
     * (1,1) -> (0.5,0.5) -> (50,25) -> (0.25,0.125) -> (0.75,0.625).
     */
    private void transform(Matrix matrix_to_fill) {
        switch (_TransformMode) {

            case MODE_NORMALIZED:

                break;

            case MODE_DEVICE:

                matrix_to_fill.preScale(getContentWidth(), getContentHeight());

                matrix_to_fill.preTranslate(-.5f, -.5f);

                matrix_to_fill.postScale(1/(float)getWidth(), 1/(float)getHeight());

                matrix_to_fill.postTranslate(.5f, .5f);

                break;

            case MODE_VIEWPORT:

                // Uses the content view's measured size and the viewport size instead of the
                // content size and view size.
                matrix_to_fill.preScale(getContentView().getMeasuredWidth(), getContentView().getMeasuredHeight());

                matrix_to_fill.preTranslate(-.5f, -.5f);

                matrix_to_fill.postScale(1/(float)_ViewportWidth, 1/(float)_ViewportHeight);

                matrix_to_fill.postTranslate(.5f, .5f);
        }
    }

    /**
     * Set view -> space matrix
     *
     * @param matrix
     */
    public void setTransform(Matrix matrix) {
        // Defaults to normalized units.
        setTransform(matrix, MODE_NORMALIZED);
    }

    /**
     * Set view -> space matrix with mode
     *
     * @param matrix
     * @param mode 变换矩阵的单位.
     */
    public void setTransform(Matrix matrix, int mode) {

        // Stored unconverted; validateTransform turns it into view pixels during the next layout
        // pass.
        _Transform.set(matrix);

        _TransformMode  = mode;

        invalidateTransform();
    }

    // --------------------------------------------------------------------------------------

    public void reset() {

        // Leaves translate and faceMatrix as they are; only rotation/scale is cleared.
        _Transform.reset();

        _TransformMode  = MODE_DEVICE;

        invalidateTransform();
    }

    /**
     * Matrix for the dotted frame; getDotteMatrix exposes it only while showDotte is true.
     */
    protected Matrix  dotteMatrix = new Matrix();

    /**
     * 70dp in pixels; below this on-screen width or height the dotted frame is shown.
     */
    protected float       showDotteWhenArrivedMin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
            getResources().getDisplayMetrics());      // 虚线显示的最小值

    protected boolean     showDotte;


    /**
     * A null matrix changes nothing. Otherwise the reference itself is kept, so later
     * dotteMatrix.set calls write into the caller's matrix.
     */
    public void setDotteMatrixAndMin(Matrix dotte, float dotteMin){
        if (dotte != null){
            showDotte = true;
            this.dotteMatrix = dotte;
            this.showDotteWhenArrivedMin = dotteMin;
        }
    }
    /**
     * 叠层改变了.
     */
    public void validateTransform() {

        Log.d("TRANSFORM", "before validateTransform : " + _Transform.toString() + "mode : " + _TransformMode);

        /*
            如果叠层内容的size是0, 则跳过此校准.
         */
        if (getContentWidth() == 0 || getContentHeight() == 0) return;

        switch (_TransformMode) {

            case MODE_NORMALIZED:

                // 叠层最终显示的效果
                _Transform.preTranslate(.5f, .5f);  // top left
                Log.d("VALIDATE", "content_width : " + getContentWidth() +" content_height : " + getContentHeight());
                // Content pixels centered on the origin become 0..1 coordinates, after the
                // preTranslate above shifts them by half.
                _Transform.preScale(1/(float)getContentWidth(), 1/(float)getContentHeight());  // 将原图所占用的四个点缩放到屏幕上右下角

                _Transform.postTranslate(-.5f, -.5f);  // 将图片中点移动到view中点

                // The display width is used for both axes, so the normalized output square becomes
                // width x width pixels.
                int width = getResources().getDisplayMetrics().widthPixels;  // 屏幕宽度
                Log.d("VALIDATE", "Width : " + width);
                _Transform.postScale(width, width);

                // Splits the converted matrix so translation and rotation/scale can be stored
                // apart.
                MATRIX_UTIL.decomposeTSR(_Transform);  // 矩阵分解

                // Replaces any earlier drag offset with the translation from the supplied matrix.
                translate.setTranslate(MATRIX_UTIL.translateX, MATRIX_UTIL.translateY);

                // Rebuilt without translation: a point is scaled first, then rotated.
                _Transform.reset();
                _Transform.preRotate(MATRIX_UTIL.getRotationDeg());
                _Transform.preScale(MATRIX_UTIL.scaleX, MATRIX_UTIL.scaleY);
                break;

            case MODE_DEVICE:
                return;

            case MODE_VIEWPORT:

                // Example: viewport 640 wide, view 1080 wide gives an x factor of 1.6875.
                _Transform.postScale(
                        (float) getWidth()  / _ViewportWidth,
                        (float) getHeight() / _ViewportHeight
                );
        }

        Log.d("TRANSFORM", "after validateTransform : " + _Transform.toString() + "mode : " + _TransformMode);

        // Later layouts hit the MODE_DEVICE case and return at once.
        _TransformMode  = MODE_DEVICE;
    }
    // --------------------------------------------------------------------------------------

    public class RotationScaleBinding implements View.OnTouchListener {

        private final View  _View;
        /**
         * Last touch point in overlay coordinates (handle left/top plus event position).
         */
        private float       _LastX;
        private float       _LastY;

        /**
         * Registers itself as the handle's touch listener.
         */
        public RotationScaleBinding(View view) {

            (_View = view).setOnTouchListener(this);
        }

        /**
         * Scale is the ratio of the new to the previous distance from the content center; rotation
         * is the change in angle. Example: last point (100,0) from center, new point (0,150):
         * scale 1.5, rotation +90 degrees.
         */
        private void update(float x, float y) {

            // Center of the content view in overlay coordinates.
            float x0 = getContentView().getLeft() + getContentView().getWidth() / 2,
                    y0 = getContentView().getTop () + getContentView().getHeight() / 2;

            float dx = x - x0;
            float dy = y - y0;

            float
                    //* 得到上一次拖拽点与中心距离的向量长度
                    pref = PointF.length(_LastX - x0, _LastY - y0),

                    //* 得到拖拽的距离向量长度，并可以知道放大缩小状态
                    scale = PointF.length(dx, dy)/ pref,

                    // 旋转角度的变化量
                    rotate= (float) (Math.atan2(dy, dx) - Math.atan2(_LastY - y0, _LastX - x0));

            // If the previous point was at the center, pref is 0 and scale is infinite or NaN; the
            // step is dropped and the last point kept.
            if (Float.isInfinite(scale) || Float.isNaN(scale) ||
                    Float.isInfinite(rotate)|| Float.isNaN(rotate) ) return;

            _LastX = x;
            _LastY = y;


            // Candidate result, checked against the size limits before it is accepted.
            Matrix m = new Matrix();
            m.set(_Transform);
            m.preRotate((float) Math.toDegrees(rotate));
            m.preScale(scale, scale);


            Matrix dm = new Matrix();  // 临时存储矩阵
            dm.set(dotteMatrix);


            int width;
            int height;
            // The face matrix is included so the size check uses the layer's on-screen size.
            if(faceMatrix != null) {
                Matrix tegother = new Matrix();
                tegother.setConcat(faceMatrix, m);
                MATRIX_UTIL.decomposeTSR(tegother);
            } else {
                MATRIX_UTIL.decomposeTSR(m);
            }

            // On-screen size in pixels of the candidate layer.
            width   = (int) (MATRIX_UTIL.scaleX *   getContentWidth());
            height  = (int) (MATRIX_UTIL.scaleY *   getContentHeight());

            /*
                当图层缩小到小于虚线显示的最小值时，显示虚线框
             */
            if (width < showDotteWhenArrivedMin || height < showDotteWhenArrivedMin) {
                // The first time it falls under the minimum, the frame freezes at the current
                // matrix; after that only rotation is added, so the frame keeps its size while the
                // content keeps shrinking.
                if (!showDotte) {
                    showDotte = true;
                    dm.set(m); // 更新显示当前画面大小
                } else {
                    dm.preRotate((float) Math.toDegrees(rotate));

                }


            } else {
                // Back above the minimum: both dotted flags clear and the face frame matrix is
                // dropped for good.
                showDotte = false;
                showDotteForFace = false;
                faceDotteMatrix = null;
                dm.reset();

            }

            // 10dp tolerance past the view size before growing is refused.
            float thold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics());

            // 15dp floor for the on-screen size when shrinking.
            float min_scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                    getResources().getDisplayMetrics());

            /*
                不允许再放大: 缩放比例超出相机窗口的大小.
             */
            if((width >= getWidth() + thold || height >= getHeight() + thold) && scale > 1){

                // Too large and still growing: only the rotation is applied, the scale step is
                // dropped.
                _Transform.postRotate((float) Math.toDegrees(rotate));
            }else if((width <= min_scale || height <= min_scale) && scale < 1){

                // Too small and still shrinking: likewise only rotation.
                _Transform.postRotate((float) Math.toDegrees(rotate));
            }else {
                _Transform.set(m);
            }

            // Written in place, so a matrix passed to setDotteMatrixAndMin is changed too.
            if (showDotte){

                dotteMatrix.set(dm);

            } else {
                dotteMatrix.reset();
            }

            invalidateTransform();
        }

        /**
         * Event coordinates are relative to the handle, so its left/top are added to get overlay
         * coordinates.
         */
        @Override
        public boolean onTouch(View v, MotionEvent e) {

            switch (e.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:

                    _LastX = v.getLeft() + e.getX();
                    _LastY = v.getTop () + e.getY();

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    commit();

                    break;

                case MotionEvent.ACTION_MOVE:

                    // Tracker is told before the transform changes.
                    if (_Tracker != null) _Tracker.onRotate(AbstractEditOverlay.this);
                    update(v.getLeft() + e.getX(), v.getTop () + e.getY());
                    break;
            }

            if(completedListener != null){
                completedListener.completedEditBar();
            }
            // Consumes every event so the handle receives the whole gesture.
            return true;
        }
    }


    /**
     * Marks the cached inverse stale and requests layout; onLayout then reapplies
     * validateTransform and repositions every child.
     */
    private void invalidateTransform() {

        _InverseTransformInvalidated    = true;

        requestLayout();
    }


    private final Matrix _InverseTransform = new Matrix();

    /**
     * Input is in overlay coordinates; the result lands in POINT_LIST[0..1], relative to the
     * content center in content pixels.
     */
    protected final void fromEditorToContent(float x, float y) {

        if (_InverseTransformInvalidated) {

            // converge() picks the dotted-frame matrix while a frame is shown, so hit tests follow
            // the frame.
            Matrix together = converge();

            // For a singular matrix (zero scale) invert returns false and the previous inverse is
            // kept.
            together.invert(_InverseTransform);

            _InverseTransformInvalidated = false;
        }

        // Shifted to view-center origin; slots 2-3 are input and slots 0-1 output.
        POINT_LIST[2] = x - getWidth() /2;
        POINT_LIST[3] = y - getHeight()/2;

        _InverseTransform.mapPoints(POINT_LIST, 0, POINT_LIST, 2, 1);
    }

    /**
     * Maps through _Transform only, without translate or the face matrix; result in
     * POINT_LIST[0..1].
     */
    protected final void fromContentToEditor(float x, float y) {

        POINT_LIST[2] = x;
        POINT_LIST[3] = y;

        _Transform.mapPoints(POINT_LIST, 0, POINT_LIST, 2, 1);

        POINT_LIST[0] += getWidth() /2;
        POINT_LIST[1] += getHeight()/2;
    }


    public Matrix getDotteMatrix() {

        return showDotte ? dotteMatrix : null;
    }


    /**
     * 根据脸型识别框计算出来的矩阵进行变化
     * @param info
     */
    public void trackFace2 (final Detector info){

        // Rebuilt from scratch on every detection.
        faceMatrix   = new Matrix();

        float width  = getContentWidth();
        float height = getContentHeight();

        // Scales the content width to the detected width, e.g. 300 / 150 = 2.
        float scale = info.image_width / width;
        faceMatrix.postScale(scale, scale);
        faceMatrix.postRotate((float) Math.toDegrees(info.rotate));
        // Offset of the detected center from the face center set through setFaceCenterX/Y.
        faceMatrix.postTranslate(info.image_center_x - center_x, info.image_center_y - center_y);

        image      = info.image;
        face_unitX = info.unit_x;
        face_unitY = info.unit_y;

        if (faceDotteMatrix != null) {
            Matrix tegother = new Matrix();
            tegother.setConcat(faceMatrix, _Transform);
            MATRIX_UTIL.decomposeTSR(tegother);

            int width2   = (int) (MATRIX_UTIL.scaleX *   getContentWidth());
            int height2  = (int) (MATRIX_UTIL.scaleY *   getContentHeight());

            Matrix dm = new Matrix();  // 临时存储矩阵

            // Same on-screen minimum check as in update().
            if (width2 < showDotteWhenArrivedMin || height2 < showDotteWhenArrivedMin ) {
                if (!showDotteForFace){
                    showDotteForFace  = true;

                }
                // Sizes the face frame so its smaller side equals the minimum; e.g. minimum 210px
                // with content 150x100 gives scale 2.1.
                scale = showDotteWhenArrivedMin / Math.min(width, height);

                dm.postScale(scale, scale);
                dm.postRotate((float) Math.toDegrees(info.rotate));
                dm.postTranslate(info.image_center_x - center_x, info.image_center_y - center_y);

            } else {
                showDotteForFace = false;
                dm.reset();
            }

            faceDotteMatrix.set(dm);
        }

        // Face-driven layers are laid out again with the new matrix.
        invalidateTransform();
    }

    /**
     * 得到根据脸部识别计算出的变换矩阵
     * @return
     */
    public Matrix getFaceTransform(){

        // Rotation then scale from _Transform, followed by the drag translation in face units.
        Matrix drag = new Matrix();

        MATRIX_UTIL.decomposeTSR(_Transform);
        drag.postRotate(MATRIX_UTIL.getRotationDeg());
        drag.postScale(MATRIX_UTIL.scaleX, MATRIX_UTIL.scaleY);

        if (!translate.isIdentity()) {
            Matrix tm = new Matrix();
            tm.set(translate);
            // Converts pixel translation into face units.
            float scaleX = 1 / face_unitX;
            float scaleY = 1 / face_unitY;

            tm.postScale(scaleX, scaleY);
            // Decomposed only to read the scaled translation back.
            MATRIX_UTIL.decomposeTSR(tm);
            drag.postTranslate(MATRIX_UTIL.translateX, MATRIX_UTIL.translateY);

        }
        return drag;
    }

    public void setFaceCenterX(float x){
        this.center_x = x;
    }

    public void setFaceCenterY(float y){
        this.center_y = y;
    }

    public float getShowDotteWhenArrivedMin() {
        return showDotteWhenArrivedMin;
    }

    public void setShowDotteWhenArrivedMin(float showDotteWhenArrivedMin) {
        this.showDotteWhenArrivedMin = showDotteWhenArrivedMin;
    }

    // --------------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Converts any pending transform to view pixels before anything uses it.
        validateTransform();

        onLayoutContent();

        // Content corners centered on the origin, ordered top-left, top-right, bottom-left,
        // bottom-right in POINT_LIST.
        int half_w  = getContentWidth ()/2;
        int half_h  = getContentHeight()/2;

        POINT_LIST[0] = -half_w;
        POINT_LIST[1] = -half_h;

        POINT_LIST[2] =  half_w;
        POINT_LIST[3] = -half_h;

        POINT_LIST[4] = -half_w;
        POINT_LIST[5] =  half_h;

        POINT_LIST[6] =  half_w;
        POINT_LIST[7] =  half_h;

        int base_x  = getWidth ()/2;
        int base_y  = getHeight()/2;

        // Uses the frame matrix while a frame is shown, so corner children attach to the frame.
        Matrix together = converge();

        together.mapPoints(POINT_LIST);// 图标中心坐标

        View child;

        final int count = getChildCount();

        for (int i = 0; i < count; ++ i) {

            // Only decoration children are placed here; content and frame have their own layout.
            if (   (child= getChildAt(i)) != getContentView()
                    && child !=     frame_indiator) {

                int gravity = ((LayoutParams)
                        child.getLayoutParams()).gravity;

                // Index of the corner's x slot in POINT_LIST.
                int p = getPointFromMatrix(gravity); // 2倍率偏移


                int x = (int) POINT_LIST[p  ];
                int y = (int) POINT_LIST[p+1];

                // Each child is centered on its corner, using its measured size.
                int child_left  = base_x + x;
                int child_top   = base_y + y;
                int child_right = base_x + x;
                int child_bottom= base_y + y;

                final int child_half_w = child.getMeasuredWidth() /2;
                final int child_half_h = child.getMeasuredHeight()/2;

                child_left  -= child_half_w;
                child_top   -= child_half_h;
                child_right += child_half_w;
                child_bottom+= child_half_h;

                Log.d("DIY_FRAME", "child_left : " + child_left + " child_top : " + child_top +"" +
                        " child_right : " + child_right + " child_bottom : " + child_bottom);
                child.layout(child_left, child_top, child_right, child_bottom);
            }
        }

        // With no frame view this falls to the else branch, where each use checks for null again.
        if (!isDotted && frame_indiator != null) {

            frame_indiator.setVisibility(View.GONE);

        } else {

            if (!showDotte && !showDotteForFace) {

                if(frame_indiator!= null)
                    frame_indiator.setVisibility(View.GONE);

            } else {
                if (frame_indiator != null) {
                    frame_indiator.setVisibility(View.VISIBLE);

                    onLayoutDotte();
                }
            }
        }
    }


    /**
     * Found by id after inflation; null if the layout lacks it.
     */
    View frame_indiator;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        frame_indiator = findViewById(R.id.content_frame_indiator);
    }

    /**
     * Frame size comes from the decomposed scale times the content size, its center from the
     * decomposed translation, its angle through setRotation.
     */
    private void onLayoutDotte(){

        Matrix together = convergeDotte();

        MATRIX_UTIL.decomposeTSR(together);

        Log.d("EDIT", "Dotte " + MATRIX_UTIL.toString());

        float half_w    = MATRIX_UTIL.scaleX * getContentWidth () /2,
                half_h    = MATRIX_UTIL.scaleX * getContentHeight() /2;

        float[] center  = getCenter();
        float x = center[0];
        float y = center[1];
        frame_indiator.setRotation(MATRIX_UTIL.getRotationDeg());

        frame_indiator.layout(
                (int) (x - half_w), (int) (y - half_h),
                (int) (x + half_w), (int) (y + half_h)
        );
    }

    /**
     * Hiding happens at once; showing again waits for the next layout pass.
     */
    public void setDottedFrameActivied(boolean isDotted) {

        this.isDotted = isDotted;

        if (!isDotted && frame_indiator != null)
            frame_indiator.setVisibility(View.GONE);

    }


    /**
     * TOP/LEFT gives 0, RIGHT 2, BOTTOM 4, BOTTOM|RIGHT 6; other gravities count as top or left.
     */
    private int getPointFromMatrix(int gravity) {

        int x = 0, y = 0;

        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y = 0; break;
            case Gravity.BOTTOM:
                y = 1;
        }

        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x = 0; break;

            case Gravity.RIGHT:
                x = 1;
        }

        return (y*2+
                x)*2;

    }

    /**
     * Lets XML children carry the gravity that picks their corner.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attribute) {

        return new LayoutParams(getContext(), attribute);
    }

    /**
     * Called when a handle gesture ends.
     */
    public static interface OnChangeListener {

        void onChange(AbstractEditOverlay eo);
    }

    // 矩阵对应的四个顶点位置
    private static final float[] POINT_LIST = new float[8];

    /**
     * Gravity selects which content corner a child is centered on.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public int gravity;

        public LayoutParams(Context c, AttributeSet attribute) {

            super(c, attribute);

            TypedArray ta = c.obtainStyledAttributes(
                    attribute, R.styleable.EditOverlay_Layout
            );

            // Defaults to the top-left corner.
            gravity = ta.getInteger(
                    R.styleable.EditOverlay_Layout_android_layout_gravity,

                    Gravity.LEFT   | Gravity.TOP
            );

            ta.recycle();
        }

        /**
         * Gravity stays 0, which getPointFromMatrix also treats as top-left.
         */
        public LayoutParams(int width, int height) {

            super(width, height);
        }
    }
    /**
     * 得到内容叠层的中心点坐标
     * @return
     */
    public float[] getCenter(){

        /*
            @params :
                方框中心由所在Layout的中心点 + 矩阵中对移动值得确定。
         */
        float[] point = {getWidth()  / 2 + MATRIX_UTIL.translateX, getHeight() / 2 + MATRIX_UTIL.translateY};
        // Valid only right after a decomposeTSR of the matrix whose center is wanted.
        return point;
    }

    /**
     * The layout box is sized by the decomposed scale and rotated with setRotation instead of
     * drawing through the matrix.
     */
    private void onLayoutContent() {

        // 得到挂接的变换矩阵
        Matrix together = convergeContent();

        MATRIX_UTIL.decomposeTSR(together);

        Log.d("EDIT", "Content " + MATRIX_UTIL.toString());

        float half_w    = MATRIX_UTIL.scaleX * getContentWidth () /2,
                half_h    = MATRIX_UTIL.scaleX * getContentHeight() /2;

        float[] center  = getCenter();

        float x = center[0];
        float y = center [1];

        getContentView().setRotation(MATRIX_UTIL.getRotationDeg());

        getContentView().layout(
                (int) (x - half_w), (int) (y - half_h),
                (int) (x + half_w), (int) (y + half_h)
        );

    }

    /**
     * onRotate is called on each rotate/scale move.
     */
    public static interface GestureTracker {

        void onMove  (AbstractEditOverlay eo);
        void onRotate(AbstractEditOverlay eo);
    }

    /**
     * Keeps the transform from before the first move, then swaps it for a pure offset that puts
     * the content's bottom edge 20dp above the view's bottom. Example: height 1000, content 200,
     * 20dp = 60px: base_y 440, offset 340, bottom at 940.
     */
    public void moveToBottom() {

        int base_y  = getHeight()/2 - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics()); // 形状识别基点

        if (!isMove){
            rowMatrix.set(_Transform);
            isMove = true;
        }

        _Transform.reset();
        _Transform.postTranslate(0, base_y - getContentHeight() /2);

        invalidateTransform();
    }

    /**
     * True while a move is active; stops later moves from overwriting the saved transform.
     */
    private boolean isMove;


    /**
     * Same as moveToBottom but puts the top edge 20dp below the view's top; rotation and scale are
     * dropped until resore.
     */
    public void moveToTop(){

        int base_y  = getHeight()/2;

        if (!isMove){
            rowMatrix.set(_Transform);
            isMove = true;
        }

        _Transform.reset();
        _Transform.postTranslate(0, - (base_y - getContentHeight() /2 - dip2px(20)));
        invalidateTransform();


    }

    /**
     * Rounds to the nearest pixel.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Restores the transform saved by the first move and clears the flag, so the next move saves
     * again.
     */
    public void resore(){
        isMove = false;
        _Transform.set(rowMatrix);
        invalidateTransform();

    }


    // MODE : MATRIX(STRING) --------------------------------------------------------------------------------------


    /**
     * 借助原图的单位，将挂件元素放置到对应的位置
     * @return
     */
    private Matrix convergeContent() {
        // A point goes through _Transform, then faceMatrix, then translate.
        Matrix m = new Matrix();
        if (faceMatrix != null){
            m.setConcat(translate, faceMatrix);
            m.setConcat(m, _Transform);
        }
        else
            m.setConcat(translate, _Transform);

        return m;
    }

    private Matrix convergeDotte() {

        Matrix together = new Matrix();

        if (faceMatrix != null) {
            // The face frame uses faceDotteMatrix, combined with the drag frame when one is shown,
            // otherwise with _Transform.
            if (showDotteForFace){
                together.setConcat(translate, faceDotteMatrix);
                together.setConcat(together, showDotte ? dotteMatrix : _Transform);
            } else {
                together.setConcat(translate, faceMatrix);
                together.setConcat(together, dotteMatrix);
            }
        } else {
            // Without face tracking the frame uses only dotteMatrix and translate, not _Transform.
            together.setConcat(translate, dotteMatrix);
        }

        return together;
    }

    private Matrix converge() {

        return showDotte || showDotteForFace ? convergeDotte() : convergeContent();
    }

    /**
     * Accumulates in view pixels; the same as translate().
     */
    public void moveContent(float x, float y) {

        translate.postTranslate(x, y);

        invalidateTransform();
    }

    public void translate(float dx, float dy){
        translate.postTranslate(dx, dy);
        invalidateTransform();
    }

    /**
     * Inclusive bounds test in content pixels; while a frame is shown it tests the frame's area.
     */
    public boolean contentContains(float x, float y) {

        fromEditorToContent(x, y);

        float ix = POINT_LIST[0];
        float iy = POINT_LIST[1];

        return Math.abs(ix) <= getContentWidth()/2 &&
                Math.abs(iy) <= getContentHeight()/2;
    }

}
