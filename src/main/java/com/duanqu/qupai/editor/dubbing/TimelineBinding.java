/*
 * Mirrors the session's playback position on a progress bar, with both range and position in
 * milliseconds. For example, a 12,500,000,000 ns project gives a max of 12500.
 */
package com.duanqu.qupai.editor.dubbing;

import android.widget.ProgressBar;

import java.util.concurrent.TimeUnit;

class TimelineBinding implements DubbingSession.OnProgressChangeListener {

    private final ProgressBar _Progress;

    public TimelineBinding(ProgressBar progress, DubbingSession session) {
        _Progress = progress;

        // Takes the session's single listener slot, replacing any earlier listener.
        session.setOnProgressChangeListener(this);

        long duration_nano = session.getDurationNano();
        _Progress.setMax((int) TimeUnit.NANOSECONDS.toMillis(duration_nano));
    }

    @Override
    public void onProgressChange(DubbingSession session, long time_nano) {
        _Progress.setProgress((int)TimeUnit.NANOSECONDS.toMillis(time_nano));
    }
}
