/*
 * Extracts one frame near the start of a media file on an AsyncTask background thread and writes
 * it as a JPEG at quality 90. Completion is then reported to the manager from onPostExecute,
 * including when no frame could be read, so a bad input does not stall the queue.
 */
package com.duanqu.qupai.ui.render;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.duanqu.qupai.utils.BitmapUtil;

/**
 * extract thumbnail at the very beginning.
 */
class ThumbnailJob extends RenderTaskManager.Job {


    private final RenderTaskManager _TaskManager;
    private final String _InputPath;
    private final String _OutputPath;
    private final int    _Width;
    private final int    _Height;

    private ThumbnailTask _Task;

    /**
     * Starts as true and is cleared only by start(), so notifyCompletion reports nothing for a job
     * that never started.
     */
    private boolean _Cancelled = true;



    ThumbnailJob(RenderTaskManager manager,
                        String input,
                        String output, int w, int h) {
        _TaskManager = manager;
        _InputPath  = input;
        _OutputPath = output;
        _Width      = w;
        _Height     = h;
    }

    @Override
    void start() {
        _Cancelled = false;
        _Task = new ThumbnailTask();
        _Task.execute();
    }

    @Override
    void finish() {

    }

    @Override
    void cancel() {
        if(_Task != null) {
            // cancel(false) lets extraction run to its end, but a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so the manager is not notified.
            _Task.cancel(false);
            _Task = null;
        }
    }

    void notifyCompletion() {
        _Task = null;
        if(! _Cancelled)
            _TaskManager.onCompletion(this);
    }

    private final class ThumbnailTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... args) {
            // extract thumbnail
            MediaMetadataRetriever impl = new MediaMetadataRetriever();
            try {

            impl.setDataSource(_InputPath);

            // Time 0 with OPTION_CLOSEST_SYNC picks the sync frame nearest the beginning.
            Bitmap bitmap = impl.getFrameAtTime(
              0,
              MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if(bitmap != null){
                // A zero width or height keeps the frame's own size on that side: with 0 by 0 and
                // a 640 by 360 frame, the file is 640 by 360.
                final int w = _Width == 0 ? bitmap.getWidth() : _Width;
                final int h = _Height == 0 ? bitmap.getHeight() : _Height;

                BitmapUtil.writeBitmap(
                  _OutputPath,
                  bitmap,
                  w,h,
                  Bitmap.CompressFormat.JPEG,
                  90);
            }

            } catch (RuntimeException e) {
                // Unreadable input: nothing is written, but completion is still reported.
            } finally {
                // release() declares IOException on newer platforms.
                try { impl.release(); } catch (java.io.IOException e) { }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            notifyCompletion();
        }
    }
}
