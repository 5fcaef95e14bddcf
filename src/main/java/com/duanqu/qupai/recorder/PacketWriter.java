package com.duanqu.qupai.recorder;

import com.duanqu.qupai.jni.ANativeHandle;

import java.nio.ByteBuffer;

/**
 * Writes encoded video packets (from a MediaCodec encoder) into a RecorderTask.
 */
public class PacketWriter extends ANativeHandle {

    public PacketWriter(RecorderTask task) {
        nativeInitialize(task);
    }

    /**
     * @param config_data the codec config (SPS/PPS) the encoder put out, may be null until then
     */
    public void configure(int width, int height, byte[] config_data) {
        nativeConfigure(width, height, config_data);
    }

    /**
     * @param timestamp microseconds since the recording started
     * @param last      true for the final packet of the stream
     */
    public void write(ByteBuffer data, int size, int offset, long timestamp, boolean last) {
        nativeWrite(data, size, offset, timestamp, last);
    }

    public void writeEOS() {
        nativeWriteEOS();
    }

    private native void nativeInitialize(RecorderTask task);

    private native void nativeConfigure(int width, int height, byte[] config_data);

    private native void nativeWrite(ByteBuffer data, int size, int offset, long timestamp, boolean last);

    private native void nativeWriteEOS();
}
