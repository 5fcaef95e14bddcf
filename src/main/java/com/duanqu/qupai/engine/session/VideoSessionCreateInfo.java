/*
 * Bundles the recording and export settings for a video session: watermark path and position,
 * camera facing, beauty level and switch, capture height, timeline indicator, and movie and
 * thumbnail export options. A Builder collects them with chained setters, and build() passes it to
 * the constructor, which copies each value. The export option objects are shared by reference, not
 * copied. Builder defaults are the back camera, beauty level 80 with skin beauty off, no timeline
 * indicator, ten thumbnails, and a null watermark path and null movie export options.
 */
package com.duanqu.qupai.engine.session;

import android.hardware.Camera;

import java.io.Serializable;

public final class VideoSessionCreateInfo implements Serializable {
    /**
     * These are the values meant for setWaterMarkPosition; the Builder's default of 0 is the
     * bottom-right corner.
     */
    public static final int WATER_MARK_POSITION_RIGHT_BOTTOM = 0;
    public static final int WATER_MARK_POSITION_RIGHT_TOP = 1;

    private final String _WaterMarkPath;
    private final int _WaterMarkPosition;
    private final int _CameraFacing;
    private final int _BeautyProgress;
    private final boolean _BeautySkinOn;
    private final MovieExportOptions _MovieExportOptions;

    /**
     * Unlike the other fields this one is not final, though nothing here changes it after
     * construction.
     */
    private float _CaptureHeight;
    private final boolean _TimelineTimeIndicator;
    private final ThumbnailExportOptions _ThumbnailExportOptions;

    protected VideoSessionCreateInfo(Builder builder) {
        _WaterMarkPath = builder._WaterMarkPath;
        _WaterMarkPosition = builder._WaterMarkPosition;
        _CameraFacing = builder._CameraFacing;
        _BeautyProgress = builder._BeautyProgress;
        _BeautySkinOn = builder._BeautySkinOn;
        _MovieExportOptions = builder._MovieExportOptions;
        this._CaptureHeight = builder._CaptureHeight;
        this._TimelineTimeIndicator = builder._TimelineTimeIndicator;
        this._ThumbnailExportOptions = builder._ThumbnailExportOptions;
    }

    public float getCaptureHeight(){
        return _CaptureHeight;
    }

    public MovieExportOptions getMovieExportOptions() {
        return _MovieExportOptions;
    }

    public String getWaterMarkPath() {
        return _WaterMarkPath;
    }

    public int getWaterMarkPosition() {
        return _WaterMarkPosition;
    }

    public int getCameraFacing() {
        return _CameraFacing;
    }

    public int getBeautyProgress() {
        return _BeautyProgress;
    }

    public boolean getBeautySkinOn() {
        return _BeautySkinOn;
    }

    public boolean getTimelineTimeIndicator() {
        return _TimelineTimeIndicator;
    }

    /**
     * A constant that no builder value affects.
     */
    public float getCameraZoomLevelMax(){
        return 3.f;
    }

    public ThumbnailExportOptions getThumbnailExportOptions() {
        return _ThumbnailExportOptions;
    }

    public static final class Builder {

        String              _WaterMarkPath;
        int                 _WaterMarkPosition;
        int                 _CameraFacing     = Camera.CameraInfo.CAMERA_FACING_BACK;
        int                 _BeautyProgress   = 80;
        boolean             _BeautySkinOn     = false;
        /**
         * Stays 0 unless setCaptureHeight is called.
         */
        float               _CaptureHeight;
        MovieExportOptions  _MovieExportOptions;

        boolean             _TimelineTimeIndicator = false;
        /**
         * Built once per Builder from the ThumbnailExportOptions defaults, so the count is 10.
         * setThumbnailExportOptions replaces it.
         */
        ThumbnailExportOptions _ThumbnailExportOptions = new ThumbnailExportOptions.Builder().get();

        public Builder setWaterMarkPath(final String path) {
            _WaterMarkPath = path;
            return this;
        }

        /**
         * Stored as given, with no check against the two position constants.
         */
        public Builder setWaterMarkPosition(final int position) {
            _WaterMarkPosition = position;
            return this;
        }

        public Builder setCameraFacing(int facing) {
            _CameraFacing = facing;
            return this;
        }

        public Builder setBeautyProgress(int value) {
            _BeautyProgress = value;
            return this;
        }

        public Builder setBeautySkinOn(boolean on) {
            _BeautySkinOn = on;
            return this;
        }

        /**
         * display multi thumb on time line.
         */
        public Builder setTimelineTimeIndicator(boolean indicator) {
            _TimelineTimeIndicator = indicator;
            return this;
        }

        public Builder setMovieExportOptions(MovieExportOptions options) {
            _MovieExportOptions = options;
            return this;
        }
        public Builder setCaptureHeight(float cap_height){
            this._CaptureHeight = cap_height;
            return this;
        }

        public Builder setThumbnailExportOptions(ThumbnailExportOptions options) {
            _ThumbnailExportOptions = options;
            return this;
        }

        /**
         * Unset fields keep the defaults above and nothing is validated, so unset movie export
         * options reach the instance as null.
         */
        public VideoSessionCreateInfo build() {
            return new VideoSessionCreateInfo(this);
        }
    }
}
