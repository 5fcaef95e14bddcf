package com.duanqu.qupai.face;

/**
 * What a video analysis task (face tracking) works on: the clip file, where its result goes, and
 * the clip's place in the project.
 */
public class VideoAnalyticsTaskSpec {

    public String src;

    public String dst;

    /**
     * Rotation of the clip as displayed, 0..360 degrees.
     */
    public int rotationDeg;

    public boolean mirrored;

    /**
     * Project time of the clip start and end, nanoseconds.
     */
    public long startTimestamp;
    public long stopTimestamp;
}
