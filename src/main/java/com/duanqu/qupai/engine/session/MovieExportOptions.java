/*
 * Collects key-value options for a video encoder and a muxer, plus an output file format, through
 * a chained Builder. Each Builder setter writes a string into one of two maps, and int values are
 * first turned into decimal strings. build() passes the builder to the constructor, which copies
 * both maps into new HashMaps, so later Builder changes do not reach an instance already built.
 * The file format is kept as a reference and stays null unless setFileFormat was called.
 */
package com.duanqu.qupai.engine.session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class MovieExportOptions implements Serializable {
    private final Map<String, String> _VideoEncoderOptions;
    private final Map<String, String> _MuxerOptions;
    private final String _FileFormat;

    protected MovieExportOptions(Builder builder) {
        _VideoEncoderOptions = new HashMap<String, String>(
                builder._VideoEncoderOptions);
        _MuxerOptions = new HashMap<String, String>(builder._MuxerOptions);
        _FileFormat = builder._FileFormat;
    }

    /**
     * Returns the instance's own map, not a copy, so a caller's changes show in this instance.
     */
    public Map<String, String> getVideoEncoderOptions() {
        return _VideoEncoderOptions;
    }

    public Map<String, String> getMuxerOptions() {
        return _MuxerOptions;
    }

    public String getFileFormat() {
        return _FileFormat;
    }

    public static final class Builder {
        private final HashMap<String, String> _VideoEncoderOptions;
        final HashMap<String, String> _MuxerOptions;
        String _FileFormat;

        public Builder() {
            _VideoEncoderOptions = new HashMap<String, String>();
            _MuxerOptions = new HashMap<String, String>();
        }

        public Builder configureVideoEncoder(String key, String val) {
            _VideoEncoderOptions.put(key, val);
            return this;
        }

        public Builder configureVideoEncoder(String key, int val) {
            // Turns, for example, 2000000 into "2000000" and stores it in the same map as the
            // String overload.
            return configureVideoEncoder(key, Integer.toString(val));
        }

        /**
         * max bitrate in bit per second
         */
        public Builder setVideoBitrate(int val) {
            return configureVideoEncoder("maxrate", val);
        }

        public Builder setVideoProfile(String val) {
            return configureVideoEncoder("profile", val);
        }

        public Builder setVideoPreset(String val) {
            return configureVideoEncoder("preset", val);
        }

        public Builder setVideoRateCRF(int val) {
            return configureVideoEncoder("crf", val);
        }

        public Builder setOutputVideoLevel(int val) {
            return configureVideoEncoder("level", val);
        }

        public Builder setOutputVideoTune(String val) {
            return configureVideoEncoder("tune", val);
        }

        public Builder configureMuxer(String key, String val) {
            _MuxerOptions.put(key, val);
            return this;
        }

        /**
         * Same conversion as the encoder overload, but writes to the muxer map.
         */
        public Builder configureMuxer(String key, int val) {
            return configureMuxer(key, Integer.toString(val));
        }

        public Builder setFileFormat(String value) {
            _FileFormat = value;
            return this;
        }

        public MovieExportOptions build() {
            return new MovieExportOptions(this);
        }
    }
}
