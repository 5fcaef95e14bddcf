/*
 * Writes incoming Bitmap samples to files on a dedicated handler thread, compressed as JPEG at
 * quality 90 unless configure says otherwise. File names come from a format pattern filled with
 * the count of files already written. start asks the input link for a frame; availability is
 * posted as a message, and the thread drains every readable sample and then requests again.
 * getOutputList returns the paths written since the last prepare, and release posts a quit message
 * and joins the thread.
 */
package com.duanqu.qupai.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.duanqu.qupai.utils.BitmapUtil;
import com.duanqu.qupai.utils.ThreadUtil;

import java.io.IOException;
import java.util.ArrayList;

public class ImageWriter implements MediaElement {

    final private HandlerThread _Thread;
    private final Handler _Handler;
    private final SampleInPort _InPort;

    private String _PathPattern;

    private Bitmap.CompressFormat _Format;
    private int _Quality;

    private final ArrayList<String> _OutputList;

    private static final int WHAT_QUIT     = 1;
    private static final int WHAT_SAMPLE_AVAILABLE = 2;

    /**
     * The static callback takes its instance from msg.obj, so every message posted to _Handler
     * must carry the ImageWriter as obj.
     */
    private static final Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            final ImageWriter self = (ImageWriter)msg.obj;
            switch (msg.what) {
                case WHAT_QUIT:
                    self._Thread.quit();
                    break;
                case WHAT_SAMPLE_AVAILABLE:
                    self.onSampleAvailable();

                    break;
                default:
                    break;
            }
            return true;
        }
    };


    public ImageWriter(final MediaSession session) {
        _Thread = new HandlerThread("ImageWriter");
        _Format = Bitmap.CompressFormat.JPEG;
        _Quality = 90;

        _OutputList = new ArrayList<String>();

        _InPort = new SampleInPort();

        _Thread.start();
        _Handler = new Handler(_Thread.getLooper(), CALLBACK);

    }

    /**
     * This must be called before the first sample arrives, because _PathPattern has no default.
     */
    public void configure( Bitmap.CompressFormat format, int quality, String pathPatthen) {
        this._Format = format;
        this._Quality = quality;
        this._PathPattern = pathPatthen;
    }

    private String getOutputPath(long timestamp) {
        // The index is the number of paths already recorded, so a pattern of "frame_%d.jpg" gives
        // frame_0.jpg, then frame_1.jpg.
        return String.format(_PathPattern, _OutputList.size());
    }

    public String[] getOutputList() {
        return _OutputList.toArray(new String[0]);
    }

    @Override
    public int prepare(final MediaSession session) {
        _OutputList.clear();

        return 0;
    }

    @Override
    public boolean start(final MediaSession session, final boolean reset_thread) {

        _InPort.requestSample();

        return true;
    }

    @Override
    public void flush(final MediaSession session) {

    }

    @Override
    public void stop(final MediaSession session) {

    }

    @Override
    public void release() {
        // Quit is posted instead of called directly, so it runs after sample messages already
        // queued; the join then waits for the thread to end.
        _Handler.obtainMessage(WHAT_QUIT, this).sendToTarget();
        ThreadUtil.join(_Thread);
    }

    protected void onSampleAvailable(){
        Sample sample;

        // An IOException ends the drain without a new request. A null sample means nothing is
        // ready, so a new request is made, which may post another message.
        for( ;; ){
            try {
                sample = _InPort.readSample();
            } catch (IOException e) {
                break;
            }

            if( sample == null ) {
                _InPort.requestSample();

                break;
            }

            // Buffer 0 of every incoming sample must be a Bitmap for this cast to hold.
            final Bitmap bitmap = (Bitmap) sample.getBuffer(0);
            final String path = getOutputPath(sample.getTimestamp());

            BitmapUtil.writeBitmap(
                    path, bitmap
                    , _Format
                    , _Quality
                    );

            // The path is recorded before release, so the next getOutputPath call uses the next
            // index.
            _OutputList.add(path);
            sample.release();
        }
    }

    public void setInLink( final MediaSampleInLink link) { _InPort.setLink(link); }

    private class SampleInPort implements MediaSampleInLink.SampleReceiver {

        private MediaSampleInLink _InLink;

        public void setLink(MediaSampleInLink link) {
            _InLink = link;
        }

        public void requestSample() {
            // A non-negative reply means a sample can be read now, and it is handled through the
            // same message path as the link's callback.
            if( _InLink.requestFrame(this) >= 0 ) {
                onSampleAvailable(_InLink);
            }
        }

        public Sample readSample() throws IOException {
            Sample sample = null;
            try {
                sample = _InLink.readSample();
            } catch (IOException e) {
                throw e;
            }

            return sample;

        }

        @Override
        public void onSampleAvailable(MediaSampleInLink link) {

            // Reading and file writing are handed to the writer thread instead of running on the
            // caller's thread.
            _Handler.obtainMessage(WHAT_SAMPLE_AVAILABLE, ImageWriter.this)
                    .sendToTarget();
        }
    }

}
