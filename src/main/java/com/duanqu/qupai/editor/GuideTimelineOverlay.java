package com.duanqu.qupai.editor;

import android.view.Gravity;

import com.duanqu.qupai.recorder.R;

/**
 * Guide step that shows how to drag the overlay's bar on the timeline, placed above the timeline
 * at the bar.
 */
public class GuideTimelineOverlay extends BalloonGuideOverlay {

    public GuideTimelineOverlay(EditBarData data, EditorTracker tracker) {
        setLayout(R.layout.guide_qupai_timeline);
        setAnchor(R.id.timelinebar);
        setAnchorReference(Gravity.TOP | Gravity.LEFT);
        setOffsetX((int) data.getStart());
    }
}
