package com.duanqu.qupai.cache.videoaware;

/**
 * Stands for a download that no view shows, so it can be cancelled by its address.
 */
public class VideoNonViewAware {

    private final String videoUri;

    public VideoNonViewAware(String videoUri) {
        this.videoUri = videoUri;
    }

    public String getVideoUri() {
        return videoUri;
    }
}
