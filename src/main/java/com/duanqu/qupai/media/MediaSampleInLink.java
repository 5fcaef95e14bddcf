/*
 * Pull side of a sample link: request a frame, get notified, then read it.
 */
package com.duanqu.qupai.media;

import java.io.IOException;

public interface MediaSampleInLink
{
    interface SampleReceiver {
        void onSampleAvailable(MediaSampleInLink in);
    }

    int requestFrame(SampleReceiver receiver);

    Sample readSample() throws IOException;
}
