package com.duanqu.qupai.cache.core;

import android.view.View;

import com.duanqu.qupai.cache.core.assist.FailReason;

import java.io.File;

/**
 * Told on the main thread how a download goes; view is the view it was started for, or null.
 */
public interface VideoLoadingListener {

    void onLoadingStarted(String videoUri, View view);

    void onLoadingFailed(String videoUri, View view, FailReason failReason);

    /**
     * loadedVideo is the cached file, or what the post-processor made of it.
     */
    void onLoadingComplete(String videoUri, View view, File loadedVideo);

    void onLoadingCancelled(String videoUri, View view);
}
