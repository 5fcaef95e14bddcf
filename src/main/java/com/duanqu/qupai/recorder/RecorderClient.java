/*
 * Adapts recorder callbacks to the clip manager. It forwards progress timestamps and start or stop
 * clips, and drops the extra start time and part duration the listener interfaces pass in.
 */
package com.duanqu.qupai.recorder;

import com.duanqu.qupai.camera.RecordListener;
import com.duanqu.qupai.media.Recorder9;
import com.duanqu.qupai.project.Clip;

public class RecorderClient implements RecordListener, Recorder9.OnProgressListener {

    private final ClipManager _ClipManager;

    public RecorderClient(ClipManager cm) {
        _ClipManager = cm;
    }

    @Override
    public void onProgress(Recorder9 rec, long timestamp) {
        _ClipManager.onRecordProgress(timestamp);
    }

    @Override
    public void onRecordStart(long startTime, Clip videoBean) {
        _ClipManager.onRecordStart(videoBean);
    }

    @Override
    public void onRecordStop(long partTimes, Clip videoBean) {
        _ClipManager.onRecordStop(videoBean);
    }
}
