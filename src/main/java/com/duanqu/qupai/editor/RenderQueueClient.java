/*
 * Wraps a MediaTranscoder built on the given looper, feeds it settings taken from a ClipManager,
 * and relays its callbacks to one optional caller listener. The expected order is construct,
 * setCompletionListener, configure, then start. On completion the internal listener stops and
 * releases the transcoder before forwarding, then drops the caller's listener. cancel aborts,
 * stops and releases the transcoder and leaves the field null, so a later release() does nothing.
 */
package com.duanqu.qupai.editor;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.duanqu.qupai.media.MediaTranscoder;
import com.duanqu.qupai.recorder.ClipManager;

import java.io.File;

public class RenderQueueClient {
    private static final String TAG="TranscodeTask";
    private MediaTranscoder mTranscoder;
    private MediaTranscoder.Listener mCompletionListener;
    /**
     * This is the transcoder's only listener; it forwards progress and thumbnail events only while
     * mCompletionListener is set.
     */
    private final MediaTranscoder.Listener mListener = new MediaTranscoder.Listener() {

        /*
            MediaTranscoder.Listener implementation
        */
        @Override
        public void onCompletion(MediaTranscoder transcoder) {
            // release() nulls mTranscoder, so the caller's onCompletion gets the transcoder passed
            // in after it has already been stopped and released.
            mTranscoder.stop();
            release();

            Log.v(TAG, "transcode succeeded");

            if(mCompletionListener!=null) {
                mCompletionListener.onCompletion(transcoder);
            }
            // The listener is cleared after forwarding, so a finished job sends no further
            // progress or thumbnail callbacks to the caller.
            mCompletionListener=null;
        }

        @Override
        public void onProgress(MediaTranscoder transcoder, int percentage) {
            if(mCompletionListener!=null) {
                mCompletionListener.onProgress(transcoder,percentage);
            }
        }

        @Override
        public void onThumbnail(MediaTranscoder transcoder, String path, int startTimeMS) {
            if(mCompletionListener!=null) {
                mCompletionListener.onThumbnail(transcoder, path, startTimeMS);
            }
        }
    };

    /**
     * Set by configure from the ClipManager's render output file; it is null until configure runs.
     */
    private File mOutputFile;

    public RenderQueueClient(Looper looper,Context ctx) {
        mTranscoder = new MediaTranscoder(ctx,looper);
        mTranscoder.setListener(mListener);
    }

    public File getOutput() {
        return mOutputFile;
    }

    /**
     * Always returns true; afterwards the client holds no transcoder.
     */
    public boolean cancel() {
        mTranscoder.abort();
        mTranscoder.stop();
        mTranscoder.release();
        mTranscoder=null;
        return true;
    }


    /**
     * The output file is stored before the transcoder's configure call because its absolute path
     * is passed to that call.
     */
    public void configure(ClipManager clip_manager) {
        mTranscoder.setEffect(clip_manager.getVideoEffect());
        mTranscoder.setOverlay(clip_manager.getOverlayURI(),
                               clip_manager.getOverlayMatrix());

        mOutputFile = clip_manager.getRenderOutputFile();
        mTranscoder.setProjectUri(clip_manager.getProjectUri());

        mTranscoder.configure(clip_manager.getClipArray(),
                              clip_manager.getAudioMix(),
                              mOutputFile.getAbsolutePath(),
                              clip_manager.getThumbnailFilePattern());
    }

    public void start() {
        mTranscoder.start();
    }

    /**
     * The null check makes repeated calls, or calls after cancel or completion, do nothing.
     */
    public void release() {
        if(mTranscoder!=null) {
            mTranscoder.release();
            mTranscoder=null;
        }
    }

    public void setCompletionListener(MediaTranscoder.Listener mCompletionListener) {
        this.mCompletionListener = mCompletionListener;
    }


    public void addListener(Listener l) {
    }
    public void  removeListener(Listener l){
    }
    public static interface Listener {
        public void onProgress(RenderQueueClient client, int percentage);

    }
}
