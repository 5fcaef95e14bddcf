package com.duanqu.qupai.mediaplayer;

/**
 * The media a QuPlayer plays, read by the native player.
 */
public class DataSpec {

    /**
     * URL or file path of the media.
     */
    public String uri;
}
