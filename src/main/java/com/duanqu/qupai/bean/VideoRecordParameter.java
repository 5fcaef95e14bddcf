package com.duanqu.qupai.bean;

import android.media.CamcorderProfile;

/**
 * The recorder settings chosen for the camera, in the fields of a CamcorderProfile.
 */
public class VideoRecordParameter {

    public int videoFrameWidth;
    public int videoFrameHeight;
    public int videoBitRate;
    public int videoFrameRate;
    public int fileFormat;
    public int videoCodec;
    public int audioBitRate;
    public int audioSampleRate;
    public int audioChannels;
    public int audioCodec;

    public VideoRecordParameter(int videoFrameWidth, int videoFrameHeight, int videoBitRate, int videoFrameRate,
                                int fileFormat, int videoCodec, int audioBitRate, int audioSampleRate,
                                int audioChannels, int audioCodec) {
        this.videoFrameWidth = videoFrameWidth;
        this.videoFrameHeight = videoFrameHeight;
        this.videoBitRate = videoBitRate;
        this.videoFrameRate = videoFrameRate;
        this.fileFormat = fileFormat;
        this.videoCodec = videoCodec;
        this.audioBitRate = audioBitRate;
        this.audioSampleRate = audioSampleRate;
        this.audioChannels = audioChannels;
        this.audioCodec = audioCodec;
    }

    public VideoRecordParameter(CamcorderProfile profile) {
        this(profile.videoFrameWidth, profile.videoFrameHeight, profile.videoBitRate, profile.videoFrameRate,
                profile.fileFormat, profile.videoCodec, profile.audioBitRate, profile.audioSampleRate,
                profile.audioChannels, profile.audioCodec);
    }
}
