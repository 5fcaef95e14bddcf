/*
 * A balloon tip filling the camera frame whose content is rotated against the orientation stored
 * in its arguments. The Builder fixes the layout, anchor and gravities, and its static helpers
 * write and read that orientation in a Bundle.
 */
package com.duanqu.qupai.tutorial;

import android.os.Bundle;
import android.view.Gravity;

import com.duanqu.qupai.balloontip.BalloonTipFragment;
import com.duanqu.qupai.recorder.R;

public class RecordingLandscapeTipFragment extends BalloonTipFragment {
    @Override
    public void onStart() {
        super.onStart();

        // Arguments must be set before start; the content rotates by the negated angle, e.g. 90
        // gives -90 degrees, reapplied on every start.
        int orientation = RecordingLandscapeTipFragment.Builder.getOrientation(getArguments());
        //handle orientation
        getContentView().setRotation(-orientation);
    }

    public static class Builder extends BalloonTipFragment.Builder {

        public Builder() {

            setLayout(R.layout.video_recorder_landscape_tip);
            setAnchor(R.id.camera_frame);

            setAnchorGravity(Gravity.CENTER);
            setContentGravity(Gravity.FILL);
        }

        @Override
        protected BalloonTipFragment newInstance() {
            // Makes the base builder produce this subclass so onStart's rotation runs.
            return new RecordingLandscapeTipFragment();
        }

        private static final String KEY_ORIENTATION = "ORIENTATION";

        public static void setOrientation(Bundle bundle, int orientation) {
            bundle.putInt(KEY_ORIENTATION, orientation);
        }

        public static int getOrientation(Bundle bundle) {
            // With no stored value the default 90 applies, rotating the content by -90.
            return bundle.getInt(KEY_ORIENTATION, 90);
        }

    }

}
