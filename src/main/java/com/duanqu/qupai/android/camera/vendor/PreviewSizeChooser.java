package com.duanqu.qupai.android.camera.vendor;

import com.duanqu.qupai.android.camera.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks the smallest supported size at least as large as the requested width and height,
 * preferring sizes of the target aspect ratio.
 */
public abstract class PreviewSizeChooser<P, S> {

    protected abstract List<S> getSupportedPreviewSizes(P params);

    protected abstract S getPreferredPreviewSizeForVideo(P params);

    protected abstract boolean isLargerThan(S size, int width, int height);

    protected abstract float getAspectRatio(S size);

    protected abstract int getPixelCount(S size);

    private final Comparator<S> _PreferSmallerPixelCount
            = new Comparator<S>() {
        public int compare(S lhs, S rhs) {
            // The smaller pixel count sorts first, e.g. 1280x720 (921600) before 1920x1080
            // (2073600).
            return getPixelCount(lhs) - getPixelCount(rhs);
        }
    };

    public S choose(P params, Configuration conf) {

        final int w = conf.width;
        final int h = conf.height;

        final List<S>    supported_list = getSupportedPreviewSizes(params);

        float aspect_ratio = conf.previewAspectRatio;

        // An aspect ratio of 0 means unconstrained. It stays 0 if deduction is off or there is no
        // preferred size.
        if (aspect_ratio == 0 && conf.allowAspectRatioDeduction) {
            final S preferred = getPreferredPreviewSizeForVideo(params);
            if (preferred != null) aspect_ratio = getAspectRatio(preferred);
        }

        List<S> strict_list = new ArrayList<S>();
        List<S> loose_list  = new ArrayList<S>();

        for (S s : supported_list) {
            if (isLargerThan(s, w, h)) {
                loose_list.add(s);
                // This is exact float equality. 1920/1080 and 1280/720 round to the same float, so
                // equal reduced ratios match.
                if (aspect_ratio == 0 || getAspectRatio(s) == aspect_ratio) {
                    strict_list.add(s);
                }
            }
        }

        // fall back to any large enough size when none matches the aspect ratio
        if (strict_list.isEmpty()) {
            if (loose_list.isEmpty())
                return null;
            strict_list = loose_list;
        }

        Collections.sort(strict_list, _PreferSmallerPixelCount);

        return strict_list.get(0);
    }
}
