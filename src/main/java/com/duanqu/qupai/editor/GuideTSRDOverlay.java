package com.duanqu.qupai.editor;

import android.view.Gravity;

import com.duanqu.qupai.project.DynamicImage;
import com.duanqu.qupai.recorder.R;

/**
 * Guide step that shows how to move, scale, rotate and delete an overlay, placed over the overlay
 * area of the editor.
 */
public class GuideTSRDOverlay extends BalloonGuideOverlay {

    public GuideTSRDOverlay(DynamicImage data) {
        setLayout(R.layout.guide_qupai_overlay_tsrd);
        setAnchor(R.id.dynamic);
        setAnchorReference(Gravity.CENTER);
        setLayoutGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }
}
