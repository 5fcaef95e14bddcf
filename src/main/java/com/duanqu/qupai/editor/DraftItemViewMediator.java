/*
 * Binds one draft project to a list item view. It shows the draft's length as minutes and seconds
 * and loads its thumbnail, transformed by the draft's display matrix and cropped to a square. The
 * view carries this mediator as its tag, so code that reuses the view can get the mediator back
 * from it and call setData with another draft.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.project.ProjectInfo;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class DraftItemViewMediator {
    private final View _View;

    private final TextView text;
    private final ImageView image;
    private final View duration_layoput;
    private Context context;

    /**
     * parent supplies the Context used for inflation and for the layout.
     */
    public DraftItemViewMediator(int layoutId, ViewGroup parent) {
        context = parent.getContext();
        _View = FontUtil.applyFontByInflate(context, layoutId, parent, false);

        text = (TextView) _View.findViewById(R.id.draft_duration);
        image = (ImageView) _View.findViewById(R.id.draft_thumbnail);
        duration_layoput = _View.findViewById(R.id.duration_layoput);
        _View.setTag(this);
    }



    public void setData(final ProjectInfo draft){

        // A null draft leaves the view showing whatever it held before.
        if(null != draft) {
            // type 1 drafts have no duration to show
            if (draft.getType() == 1){
                duration_layoput.setVisibility(View.GONE);
            }else {
                duration_layoput.setVisibility(View.VISIBLE);
            long duration = draft.getDurationNano();
            // Seconds are truncated, not rounded: 75,900,000,000 ns becomes 75 s, shown as 1:15.
            long toSeconds = TimeUnit.NANOSECONDS.toSeconds(duration);
            int minute = (int)toSeconds / 60;
            int seconds = (int)toSeconds % 60;

            String text_content= String.format(
                    String.format(   "%d:%02d", minute, seconds));

            text.setText(text_content);
            }
            final File thumbnail = draft.getThumbnailFile();

            // Without a thumbnail file, any pending load is cancelled and the image view is cleared.
            if(thumbnail != null) {
                String thumb = thumbnail.getAbsolutePath();
                String path = "file://" + thumb;
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .considerExifParams(true)
                        .postProcessor(new BitmapProcessor() {
                            @Override
                            public Bitmap process(Bitmap bitmap) {
                                // The matrix is read from the draft when the decoded bitmap is
                                // processed; a null or identity matrix returns the bitmap
                                // unchanged.
                                Matrix matrix = draft.getDisplayMatrix();
                                if(null != matrix && !matrix.isIdentity()) {
                                    // createBitmap may hand back its source unchanged, so the
                                    // source is recycled only when a different bitmap was
                                    // produced.
                                    Bitmap tmp_bitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth() , bitmap.getHeight() , matrix, true);
                                    if(!tmp_bitmap.equals(bitmap)) {
                                        bitmap.recycle();
                                    }
                                    int width = tmp_bitmap.getWidth();
                                    int height = tmp_bitmap.getHeight();
                                    int min_widht = Math.min(width, height);
                                    // Crops the top-left square on the shorter side: a 640 × 480
                                    // result becomes 480 × 480.
                                    Bitmap tmp_bitmap2 = Bitmap.createBitmap(tmp_bitmap, 0, 0, min_widht, min_widht);
                                    if(!tmp_bitmap2.equals(tmp_bitmap)) {
                                        tmp_bitmap.recycle();
                                    }
                                    bitmap = tmp_bitmap2;
                                }
                                Log.d("BITMAP", "is recycled : " + bitmap.isRecycled());
                                return bitmap;
                            }
                        })
                        .build();
                ImageLoader.getInstance().displayImage(path, image, options);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(image);
                image.setImageDrawable(null);
            }
        }
    }

    public View getView() {
        return _View;
    }
}
