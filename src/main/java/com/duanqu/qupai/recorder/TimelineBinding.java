package com.duanqu.qupai.recorder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duanqu.qupai.android.recorderui.R;
import com.duanqu.qupai.project.Clip;

/**
 * The recorder timeline: one bar per clip in the clip list, as long as its share of the maximum
 * duration, the last one activated while selected for deletion, and a mark at the minimum duration.
 */
public class TimelineBinding {

    private final ClipManager _ClipManager;
    private final LinearLayout _ClipList;
    private final View _MinSpacer;

    public TimelineBinding(View root, ClipManager cm) {
        _ClipManager = cm;
        _ClipList = (LinearLayout) root.findViewById(R.id.clip_list);
        _MinSpacer = root.findViewById(R.id.min_capture_duration_spacer);
    }

    public void update() {
        final int max = Math.max(1, _ClipManager.getMaxDuration());

        if (_MinSpacer != null) {
            setWeight(_MinSpacer, _ClipManager.getMinDuration());
        }

        if (_ClipList == null) {
            return;
        }
        _ClipList.setWeightSum(max);

        final int count = _ClipManager.getClipCount();
        while (_ClipList.getChildCount() > count) {
            _ClipList.removeViewAt(_ClipList.getChildCount() - 1);
        }
        while (_ClipList.getChildCount() < count) {
            final View bar = new View(_ClipList.getContext());
            bar.setBackgroundResource(com.duanqu.qupai.recorder.R.drawable.qupai_recorder_timeline_clip);
            _ClipList.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

        for (int i = 0; i < count; i++) {
            final Clip clip = _ClipManager.getClip(i);
            final View bar = _ClipList.getChildAt(i);
            setWeight(bar, clip.getDurationMilli());
            bar.setActivated(clip.getState() == Clip.State.SELECTED);
        }
    }

    private static void setWeight(View view, long weight) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).weight = weight;
            view.setLayoutParams(lp);
        }
    }
}
