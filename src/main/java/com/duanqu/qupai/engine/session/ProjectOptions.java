/*
 * Fixes the video project settings: size, frame rate, I-frame interval, recording duration range
 * and a legacy size. The Builder starts from 480x480, 30 fps, interval 1 and a range of 2 to 8
 * seconds, and its setters overwrite these. get() hands the builder to the constructor, which
 * copies every field into public finals.
 */
package com.duanqu.qupai.engine.session;

public class ProjectOptions {

    public final int videoWidth;
    public final int videoHeight;
    public final int videoFrameRate;
    public final int iFrameInterval;
    public final float durationMax;
    public final float durationMin;
    public final int legacyVideoWidth;
    public final int legacyVideoHeight;

    public static Builder builder() {
        return new Builder();
    }

    protected ProjectOptions(Builder builder) {
        videoWidth = builder._VideoWidth;
        videoHeight = builder._VideoHeight;
        videoFrameRate = builder._VideoFrameRate;
        iFrameInterval = builder._IFrameInterval;
        durationMax = builder._DurationMax;
        durationMin = builder._DurationMin;
        // A legacy size left at 0 falls back to the main size. For example, setVideoSize(640, 360)
        // alone gives a legacy size of 640x360. setLegacyVideoSize rejects zeros, so 0 here only
        // means it was never set.
        legacyVideoWidth = builder._LegacyVideoWidth == 0 ? builder._VideoWidth : builder._LegacyVideoWidth;
        legacyVideoHeight = builder._LegacyVideoHeight == 0 ? builder._VideoHeight : builder._LegacyVideoHeight;
    }

    public static class Builder {

        int _VideoWidth = 480;
        int _VideoHeight = 480;
        int _LegacyVideoWidth = 0;
        int _LegacyVideoHeight = 0;
        int _VideoFrameRate = 30;
        int _IFrameInterval = 1;
        float _DurationMax = 8.f;
        float _DurationMin = 2.f;

        public Builder setVideoSize(int width, int height) {
            // Only zero is rejected; negative sizes are stored.
            if (0 == width || 0 == height) {
                throw new IllegalArgumentException(width + "x" + height + " is not a valid size");
            }
            _VideoWidth = width;
            _VideoHeight = height;
            return this;
        }


        public Builder setLegacyVideoSize(int width, int height) {
            if (0 == width || 0 == height) {
                throw new IllegalArgumentException(width + "x" + height + " is not a valid size");
            }
            _LegacyVideoWidth = width;
            _LegacyVideoHeight = height;
            return this;
        }

        public Builder setVideoFrameRate(int frame_rate) {
            _VideoFrameRate = frame_rate;
            return this;
        }

        public Builder setIFrameInterval(int iframe_interval) {
            _IFrameInterval = iframe_interval;
            return this;
        }

        /**
         * 设置录制时最小和最大时间
         */
        public Builder setDurationRange(float min, float max) {
            // Both values are stored as given, with no check that min is below max.
            _DurationMax = max;
            _DurationMin = min;
            return this;
        }

        public ProjectOptions get() {
            return new ProjectOptions(this);
        }
    }
}
