package com.duanqu.qupai.media;

import android.media.AudioRecord;
import android.util.Log;

public class AudioUtil {

    private static final String TAG = "AudioUtil";

    /**
     * Returns an initialized AudioRecord, or null when the device refuses the parameters (or the
     * record permission is missing); a refused recorder is released here.
     */
    public static AudioRecord getRecorder(int source, int sample_rate, int channel_config,
                                          int sample_format, int buffer_size) {
        final AudioRecord recorder;
        try {
            recorder = new AudioRecord(source, sample_rate, channel_config, sample_format, buffer_size);
        } catch (Throwable tr) {
            Log.e(TAG, "AudioRecord creation failed", tr);
            return null;
        }

        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "AudioRecord not initialized");
            recorder.release();
            return null;
        }

        return recorder;
    }
}
