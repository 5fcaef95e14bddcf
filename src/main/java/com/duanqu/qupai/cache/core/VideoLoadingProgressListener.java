package com.duanqu.qupai.cache.core;

import android.view.View;

/**
 * Told on the main thread how many bytes of total have arrived.
 */
public interface VideoLoadingProgressListener {

    void onProgressUpdate(String videoUri, View view, int current, int total);
}
