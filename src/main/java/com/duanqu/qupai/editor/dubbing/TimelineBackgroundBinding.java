/*
 * Fills the parent layout with eight square thumbnails, one per numbered preview image, loaded
 * from local files by the image loader.
 */
package com.duanqu.qupai.editor.dubbing;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.widget.astickyheader.ui.SquareImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

class TimelineBackgroundBinding {

    public TimelineBackgroundBinding(LinearLayout parent, ProjectClient client) {
        final String path_pattern = client.getPreviewThumbnailPath();

        for(int i = 0; i < 8; ++i) {
            // Numbers are 1-based: the first view, i = 0, loads the pattern formatted with 1.
            String uri = String.format(path_pattern, i + 1);
            ImageView view = new SquareImageView(parent.getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ImageLoader.getInstance().displayImage("file://" + uri, view);

            // Zero width with weight 1 splits the parent's width evenly among the eight views.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1);

            parent.addView(view, lp);
        }
    }
}
