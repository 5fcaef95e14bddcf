/*
 * Holds three shared Universal Image Loader option sets, for covers, content items and video
 * thumbnails, that differ only in the drawable shown while loading, on failure and for an empty
 * URI. Each caches in memory and on disk, subsamples by an integer factor while decoding and
 * decodes to ARGB_8888.
 */
package com.duanqu.qupai.ui.utils;

import android.graphics.Bitmap;

import com.duanqu.qupai.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageDisplayOptions {
    /**
     * One drawable serves all three placeholder states, so a missing, failed or pending cover
     * looks the same.
     */
    public static final DisplayImageOptions mOptionsCover = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.ic_cover_default)
            .showImageOnFail(R.drawable.ic_cover_default)
            .showImageOnLoading(R.drawable.ic_cover_default)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    public static final DisplayImageOptions  mOptionsContent= new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.ic_play)
            .showImageOnFail(R.drawable.ic_play)
            .showImageOnLoading(R.drawable.ic_play)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

    public static final DisplayImageOptions mOptionsVideoThumbnail =  new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.ic_home_loading_default)
            .showImageOnFail(R.drawable.ic_home_loading_default)
            .showImageOnLoading(R.drawable.ic_home_loading_default)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
}
