package com.duanqu.qupai.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duanqu.qupai.widget.BackgroundMaskView;
import com.duanqu.qupai.widget.EditBarMaskView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The timeline under the editor preview: shows the cursor at the TimelineData progress and one
 * DynamicEditBar per overlay item of the data. The project's duration (ms) becomes the timeline
 * duration on each project change.
 */
public class TimelineBar implements ProjectClient.OnChangeListener {

    /**
     * Told when an overlay's edit bar has not been touched for a while, so its edit can end.
     */
    public interface CompletedEditBarDelay {
        void completedEditBar();
    }

    private final TimelineData _Data;
    private final EditorTracker _Tracker;
    private final HashMap<Integer, DynamicEditBar> _Bars = new HashMap<Integer, DynamicEditBar>();

    private FrameLayout _Root;
    private View _Cursor;
    private EditBarMaskView _Mask;
    private BackgroundMaskView _BackgroundMask;

    public TimelineBar(TimelineData data, EditorTracker tracker) {
        _Data = data;
        _Tracker = tracker;

        _Data.addPropertyChangeListener(TimelineData.EVENT_TIMELINE_SET_CURSOR_PROGRESS, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                moveCursor((Long) event.getNewValue());
            }
        });
        _Data.addPropertyChangeListener(TimelineData.EVENT_TIMELINE_SET_CURSOR_VISIBLE, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (_Cursor != null) {
                    _Cursor.setVisibility((Boolean) event.getNewValue() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        _Data.addPropertyChangeListener(TimelineData.EVENT_TIMELINE_SET_ENABLE, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (_Root != null) {
                    _Root.setEnabled((Boolean) event.getNewValue());
                }
            }
        });
        _Data.addPropertyChangeListener(TimelineData.EVENT_TIMELINE_ADD_EDIT_ITEM, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                addBar((EditBarData) event.getNewValue());
            }
        });
        _Data.addPropertyChangeListener(TimelineData.EVENT_TIMELINE_REMOVE_EDIT_ITEM, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                removeBar((EditBarData) event.getNewValue());
            }
        });
    }

    /**
     * view is the timeline container of the editor layout; the masks and the cursor are added to
     * it here.
     */
    public void onCreateView(View view) {
        _Root = (FrameLayout) view;
        final Context context = view.getContext();

        _BackgroundMask = new BackgroundMaskView(context);
        _BackgroundMask.setVisibility(View.GONE);
        _Root.addView(_BackgroundMask, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _Mask = new EditBarMaskView(context);
        _Root.addView(_Mask, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _Cursor = new View(context);
        _Cursor.setBackgroundColor(0xFFFFFFFF);
        _Root.addView(_Cursor, new FrameLayout.LayoutParams(
                Math.max(1, Math.round(2 * context.getResources().getDisplayMetrics().density)),
                ViewGroup.LayoutParams.MATCH_PARENT));

        for (EditBarData d : _Data.getEditBarDataList()) {
            addBar(d);
        }
        moveCursor(_Data.getProgress());
    }

    @Override
    public void onChange(ProjectClient client, int bits) {
        if (client.hasProject()) {
            _Data.setDuration(TimeUnit.NANOSECONDS.toMillis(client.getProject().getDurationNano()));
        }
    }

    private void moveCursor(long progress) {
        final long duration = _Data.getDuration();
        if (_Cursor == null || duration <= 0) {
            return;
        }
        final int width = _Root.getResources().getDisplayMetrics().widthPixels;
        _Cursor.setX(width * Math.min(progress, duration) / (float) duration);
        if (_BackgroundMask != null) {
            _BackgroundMask.updateProgress((int) _Cursor.getX());
        }
    }

    /**
     * Bars need the duration, so items added before the project is known get no bar.
     */
    private void addBar(EditBarData data) {
        if (_Root == null || _Data.getDuration() <= 0 || _Bars.containsKey(data.getId())) {
            return;
        }
        final DynamicEditBar bar = new DynamicEditBar(_Root.getContext(), _Mask, _BackgroundMask,
                _Data.getDuration(), _Tracker);
        _Root.addView(bar.getEditView());
        bar.setData(data);
        _Bars.put(data.getId(), bar);
    }

    private void removeBar(EditBarData data) {
        final DynamicEditBar bar = _Bars.remove(data.getId());
        if (bar != null) {
            bar.clearListener();
            _Mask.removeRect(bar.getEditView().hashCode());
            _Root.removeView(bar.getEditView());
        }
    }
}
