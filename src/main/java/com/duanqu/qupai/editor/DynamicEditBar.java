/*
 * Shows one draggable bar over a timeline, which can also be stretched when allowed, and keeps it
 * in step with an EditBarData model. Times and pixels are converted linearly, so the full screen
 * width stands for the whole duration. Touch listeners never move views directly. They write the
 * start or the width into the model, and its change events come back through the property
 * listeners here, which reposition the view, update the background mask, store the new time
 * interval and seek the play position. setData must run before any method that reads data, and
 * clearListener undoes its registrations.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.BackgroundMaskView;
import com.duanqu.qupai.widget.EditBarMaskView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DynamicEditBar {

    /**
     * Inflated slider layout holding the bar; tagged with this object so holders of the view can
     * get the bar back through getTag.
     */
    private View root;

    /**
     * Left handle; shown while editing and narrowed by the end-handle drag when the bar gets
     * small.
     */
    private View start;

    /**
     * Right handle used to stretch the bar; its enabled state mirrors isExpand and decides whether
     * dragListener leaves the handle's area alone.
     */
    private View end;

    /**
     * The bar itself; its x is the start pixel and its layout width is the model width.
     */
    private FrameLayout edit;

    private EditBarData data;

    /**
     * Pixel widths derived in setData from the model's minimum, maximum and initial interval; a
     * zero minimum or maximum is treated as unset by strendListener.
     */
    private float minWidth;

    private float maxWidth;

    private float defaultWidth;

    /**
     * Total duration that the full screen width stands for; also copied into the model.
     */
    private long mDuration;

    /**
     * True between editStart and editCompleted.
     */
    private boolean editable;

    /**
     * Receives the finished span of each bar, keyed by root.hashCode().
     */
    private EditBarMaskView maskView;

    private BackgroundMaskView maskbackView;

    private final Tracker _Tracker;

    /**
     * Runs after data.setStart with the start pixel as a Float, and moves the bar, refreshes the
     * mask over the new span, recomputes the stored interval and seeks to the bar's left edge.
     */
    private final PropertyChangeListener editStartChangeListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent event) {

            float start = (float) event.getNewValue();

            edit.setX(start);

            maskbackView.editUpdate((int)start,(int)(data.getWidth()+start));

            data.setStartAndEnd(getStartTime(), getEndTime());

            seekToPosition(start);

        }
    };

    /**
     * Runs after data.setWidth, and applies the new width to the bar's layout params, then seeks
     * to the right edge so the preview shows the frame at the end being dragged.
     */
    private final PropertyChangeListener editWidthChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            int width = (int) event.getNewValue();

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edit.getLayoutParams();
            lp.width = width;

            // Here end is still the handle field, not the local declared below; requestLayout also
            // marks its parents, so the new width takes effect on the next layout pass.
            end.requestLayout();
            maskbackView.editUpdate((int) data.getStart(), (int) (data.getStart() + width));

            long start = getStartTime();
            long end = getEndTime();
            data.setStartAndEnd(start, end);

            seekToPosition(data.getStart() + width);

        }
    };

    /**
     * A true value from setStartOrEndEditing enters edit mode and a false value leaves it.
     */
    private final PropertyChangeListener editStartOrEndListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            boolean startOrEnd = (boolean) event.getNewValue();
            if (startOrEnd) {
                editStart();
            } else {
                editCompleted();
            }
        }
    };

    private final PropertyChangeListener editVisibleListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            boolean visible = (boolean) event.getNewValue();

            setVisibility(visible);
        }
    };

    /**
     * Only inflates the layout and finds the handles; the bar is inert until setData supplies the
     * model and registers the listeners.
     */
    public DynamicEditBar(Context context, EditBarMaskView mask, BackgroundMaskView maskback,
            long duration, Tracker tracker) {

        root = FontUtil.applyFontByInflate(context, R.layout.qupai_editor_timeline_slider, null, false);

        edit = (FrameLayout) root.findViewById(R.id.edit_dynamic);
        start = root.findViewById(R.id.start);
        end = root.findViewById(R.id.end);
        _Tracker = tracker;

        maskView = mask;
        maskbackView = maskback;

        mDuration = duration;

        root.setTag(this);
    }

    /**
     * Converts the model's interval and limits to pixels, places the bar, and only then registers
     * the listeners. The setStart and setWidth calls fire before this bar listens, which is why
     * the position, mask and seek are applied by hand. Example with a 1080 px screen and mDuration
     * 10000: interval 1000..3000 gives defaultWidth 216 and start 108.
     */
    public void setData(EditBarData data){
        this.data = data;

        EditBarData.Interval in = data.getInterval();

        defaultWidth = computeViewWidth(in.end - in.start);
        minWidth = computeViewWidth(data.getMinTime());
        maxWidth = computeViewWidth(data.getMaxTime());

        Log.d("TIMEEDIT","newEditbar max : "+maxWidth +" min : "+minWidth +" default : "+defaultWidth);

        data.setStart(computeWidthByTime(in.start));
        // Rounds up so a fractional width never makes the bar narrower than its interval.
        data.setWidth((int) Math.ceil(defaultWidth));
        data.setDuration(mDuration);

        // The end handle can only be dragged when the model allows expanding.
        end.setEnabled(data.isExpand());

        edit.setX(data.getStart());
        maskbackView.editUpdate((int) data.getStart(),(int)(data.getStart()+data.getWidth()));

        seekToPosition(data.getStart());

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) edit.getLayoutParams();
        lp.width = data.getWidth();

        // The interval is read back from the pixels, so after rounding it may differ slightly from
        // the one passed in.
        long start = getStartTime();
        long end = getEndTime();

        data.setStartAndEnd(start, end);

        data.setStartAndEnd(getStartTime(), getEndTime());

        data.addPropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_VISIBLE, editVisibleListener);
        data.addPropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_START, editStartOrEndListener);
        data.addPropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_START_CHANGE, editStartChangeListener);
        data.addPropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_WIDTH_CHANGE, editWidthChangeListener);
    }

    /**
     * True before the first editStart and after any editCompleted.
     */
    public boolean isEditCompleted(){
        return !editable;
    }

    public EditBarData getData(){
        return data;
    }


    public void setVisibility(boolean visibility) {
        root.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves edit mode: hides the handles and the bar, detaches both touch listeners so no further
     * drag can change the model, hands the final pixel span to maskView under this bar's key, and
     * stores the final interval.
     */
    public void editCompleted() {
        editable = false;

        start.setVisibility(View.GONE);
        end.setVisibility(View.GONE);
        edit.setVisibility(View.GONE);
        edit.setOnTouchListener(null);
        end.setOnTouchListener(null);

        setVisibility(false);

        int[] length = {(int) data.getStart(), (int) (data.getStart() + data.getWidth())};
        maskView.getVisibility();
        maskView.visiable(root.hashCode(), length);

        maskbackView.setVisibility(View.GONE);
        maskbackView.editCompleted();

        data.setStartAndEnd(getStartTime(), getEndTime());
    }

    /**
     * Enters edit mode: shows the bar with its left handle, shows the right handle only for
     * expandable bars, attaches the drag and stretch listeners, and replaces the finished-span
     * mark in maskView with the live background mask.
     */
    public void editStart() {

        editable = true;

        setVisibility(true);
        edit.setVisibility(View.VISIBLE);

        start.setVisibility(View.VISIBLE);
        if (data.isExpand()) {
            end.setVisibility(View.VISIBLE);
        } else {
            end.setVisibility(View.GONE);
        }

        edit.setOnTouchListener(dragListener);
        end.setOnTouchListener(strendListener);

        editable = true;

        maskView.hide(root.hashCode());

        maskbackView.setVisibility(View.VISIBLE);
        maskbackView.editUpdate((int) data.getStart(), (int) (data.getStart() + data.getWidth()));

        data.setStartAndEnd(getStartTime(), getEndTime());
    }


    /**
     * Pixel offset for a time, the inverse of computeTimeByWidth; 1000 on a 1080 px screen with
     * mDuration 10000 gives 108.
     */
    private float computeWidthByTime(float time) {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        return width * time / mDuration;
    }

    /**
     * Stores the time under a pixel as the model position, which fires an event only when that
     * time changes.
     */
    private void seekToPosition(float position) {
        data.setPosition(computeTimeByWidth(position));
    }

    /**
     * The cast truncates toward zero.
     */
    private long computeTimeByWidth(float position) {
        int width = root.getResources().getDisplayMetrics().widthPixels;
        return (long) (mDuration * position / width);
    }

    public long getStartTime(){
        return computeTimeByWidth(data.getStart());
    }

    /**
     * Unlike getStartTime this rounds up, so the interval never ends before the bar's right edge.
     * Start 108 and width 217 give right 325 and ceil(325 * 10000 / 1080) = 3010.
     */
    public long getEndTime(){
        int right = (int) (data.getStart() + data.getWidth());

        int width = root.getResources().getDisplayMetrics().widthPixels;
        long end = (long) Math.ceil((float) right * mDuration / width);
        return end;
    }

    /**
     * Reads the view rather than the model; the two agree once the start listener has run.
     */
    public float getStartPosition(){
        return edit.getX();
    }

    private float computeViewWidth(float duration){
        int width = root.getResources().getDisplayMetrics().widthPixels;
        return width * duration / mDuration;
    }

    public View getEditView() {
        return root;
    }

    /**
     * Removes the four listeners added in setData, so setData must have been called first.
     */
    public void clearListener(){
        data.removePropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_VISIBLE, editVisibleListener);
        data.removePropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_START, editStartOrEndListener);
        data.removePropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_START_CHANGE, editStartChangeListener);
        data.removePropertyChangeListener(EditBarData.EVENT_TIMELINE_EDIT_WIDTH_CHANGE, editWidthChangeListener);
    }

    /**
     * Moves the whole bar by the finger's horizontal delta in raw screen coordinates; the new
     * start goes into the model and the view follows through editStartChangeListener.
     */
    private final View.OnTouchListener dragListener = new View.OnTouchListener() {

        float mLastTouchX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    data.setIsInGuide(true);
                    data.setIsInEditing(true);

                    mLastTouchX = event.getRawX();

                    // Right limit of the draggable area, excluding the end handle's width when
                    // that handle is enabled.
                    float right = v.getX() + v.getWidth() - (end.isEnabled() ? end.getWidth() : 0);

                    Log.d("MOVE", "down : " + mLastTouchX + " : " + right);

                    // Returning false on a down event in the end-handle zone means this view gets
                    // no further events of that gesture.
                    if (mLastTouchX >= right) {
                        return false;
                    }

                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    float distance = mLastTouchX - event.getRawX();
                    Log.d("DISTANCE", "distance : " + distance);

                    // With x 100, last touch 500 and current touch 530, distance is -30 and next
                    // is 130.
                    float next = v.getX() - distance;

                    // Keeps the bar on screen. data.setStart then moves the view through
                    // editStartChangeListener.
                    int screen = root.getResources().getDisplayMetrics().widthPixels;
                    if (next + data.getWidth() > screen) {
                        next = screen - data.getWidth();
                    }
                    if (next < 0) {
                        next = 0;
                    }
                    Log.d("MOVE", "move : " + next);

                    // Updating the reference on each move makes every step relative to the
                    // previous event.
                    mLastTouchX = event.getRawX();

                    data.setStart(next);

                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    data.setIsInEditing(false);
                    data.setIsInGuide(false);
                    break;
                }
            }

            return true;
        }
    };

    /**
     * Stretches or shrinks the bar from its right edge by the finger delta, clamps the result to
     * the limits and writes it to the model; editWidthChangeListener then resizes the view.
     */
    private final View.OnTouchListener strendListener = new View.OnTouchListener() {

        float mLastTouchX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    data.setIsInGuide(true);
                    data.setIsInEditing(true);

                    mLastTouchX = event.getRawX();

                    Log.d("MOVE", "end down : " + mLastTouchX);

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    _Tracker.track(R.id.qupai_event_gif_time_length);

                    float distance = mLastTouchX - event.getRawX();

                    int right = edit.getRight();
                    int move = (int) (right - distance);

                    int d = (int) (data.getWidth() - distance);

                    // With no maxWidth the bar may grow to the width of the root view.
                    if (maxWidth != 0) {
                        if (d >= maxWidth) {
                            d = (int) maxWidth;
                        }
                    } else {
                        if (d >= v.getRootView().getWidth()) {
                            d = v.getRootView().getWidth();
                        }
                    }

                    // The minimum falls back to the initial width, and because it is applied after
                    // the maximum it wins if the two conflict. With width 216 and the finger moved
                    // 30 px left, d is 186, which is raised back to 216 when minWidth is 0 and
                    // defaultWidth is 216.
                    int min = (int) (minWidth == 0 ? (int) Math.ceil(defaultWidth) : minWidth);

                    if (d <= min) {
                        d = min;
                    }

                    // When the bar is narrow, both handles are shrunk to share what is left after
                    // the padding.
                    if (d < root.getResources().getDimensionPixelSize(R.dimen.qupai_editbar_padding)) {
                        int wSide = (d - root.getResources().getDimensionPixelSize
                                (R.dimen.qupai_editbar_padding_1)) / 2;

                        start.getLayoutParams().width = wSide;
                        end.getLayoutParams().width = wSide;
                    }

                    mLastTouchX = event.getRawX();

                    data.setWidth(d);

                    Log.d("MOVE", "width : " + d);

                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    data.setIsInGuide(false);
                    data.setIsInEditing(false);
                    break;
                }
            }

            return true;
        }
    };
}
