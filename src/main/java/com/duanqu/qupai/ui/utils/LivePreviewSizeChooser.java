package com.duanqu.qupai.ui.utils;

import com.duanqu.qupai.android.camera.CameraCharacteristics;
import com.duanqu.qupai.android.camera.Configuration;
import com.duanqu.qupai.android.camera.Size;
import com.duanqu.qupai.android.camera.vendor.PreviewSizeChooser;

import java.util.List;

/**
 * Picks the camera preview size for a live stream: the smallest supported size that covers the
 * stream's output size (as the camera sees it at the preview rotation), of the output's aspect
 * ratio when the camera has one; with matchAspectRatio false, of any aspect ratio. When no size
 * is large enough, the largest one.
 */
public class LivePreviewSizeChooser extends PreviewSizeChooser<CameraCharacteristics, Size> {

    private final boolean mMatchAspectRatio;

    public LivePreviewSizeChooser(boolean matchAspectRatio) {
        mMatchAspectRatio = matchAspectRatio;
    }

    public Size choose(CameraCharacteristics characteristics, int outputWidth, int outputHeight, int rotation) {
        boolean turned = rotation == 90 || rotation == 270;
        Configuration conf = new Configuration();
        conf.width = turned ? outputHeight : outputWidth;
        conf.height = turned ? outputWidth : outputHeight;
        if (mMatchAspectRatio) {
            conf.previewAspectRatio = (float) conf.width / conf.height;
        }
        Size size = choose(characteristics, conf);
        if (size != null) {
            return size;
        }
        for (Size s : characteristics.previewSizes) {
            if (size == null || getPixelCount(s) > getPixelCount(size)) {
                size = s;
            }
        }
        return size != null ? size : new Size(conf.width, conf.height);
    }

    @Override
    protected List<Size> getSupportedPreviewSizes(CameraCharacteristics params) {
        return params.previewSizes;
    }

    @Override
    protected Size getPreferredPreviewSizeForVideo(CameraCharacteristics params) {
        return null;
    }

    @Override
    protected boolean isLargerThan(Size size, int width, int height) {
        return size.width >= width && size.height >= height;
    }

    @Override
    protected float getAspectRatio(Size size) {
        return (float) size.width / size.height;
    }

    @Override
    protected int getPixelCount(Size size) {
        return size.width * size.height;
    }
}
