/*
 * Native-backed encoder element that takes audio and video from links and writes them to an output
 * file. Native events come back through a MessageSender on the session's message queue. The static
 * CALLBACK turns end-of-stream codes into one completion message and progress codes into progress
 * messages that the owner supplies. Each supplied message is sent at most once and then dropped,
 * so the owner re-arms progress after every report, and stop clears both.
 */
package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.duanqu.qupai.jni.ANativeObject;
import com.duanqu.qupai.jni.MessageSender;
import com.duanqu.qupai.media.gpu.Texture2DToFramePortLink;

public class MediaRecorder extends ANativeObject
        implements MediaElement
{
    public static final int VIDEO_PRESET_DRAFT = 1;
    public static final int VIDEO_PRESET_PUBLISH = 2;

    /**
     * Codes 18 and 131075 both end the stream; 131076 carries progress in arg1.
     */
    private static final Handler.Callback CALLBACK = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            final MediaRecorder self = (MediaRecorder)msg.obj;
            switch (msg.what) {
            case 18:
            case 131075:
                self.onEndOfStream();
                break;
            case 131076:
                self.onProgress(msg.arg1);
                break;
            default:
                break;
            }
            return true;
        }
    };

    private final MessageSender _MessageSender;
    private Message _CompletionMessage;
    private Message _ProgressMessage;

    public MediaRecorder(final MediaSession session) {
        // The sender is tied to the session queue and CALLBACK, with this recorder as target, and
        // is handed to _initialize.
        _MessageSender = new MessageSender(session.getMessageQueue(), CALLBACK, this);
        _initialize(_MessageSender);
    }

    public boolean setOutput(final String filename) {
        // A null or empty name returns false without calling native code.
        if (TextUtils.isEmpty(filename)) return false;
        _setOutput(filename);
        return true;
    }

    public void configureVideo(int preset, ColorRange color_range) {
        // Passes the enum's value field, the integer form the native setter takes.
        _configureVideo(preset, color_range.value);
    }

    public void configureAudio(int codec) {
        _configureAudio(codec);
    }

    public void setAudioInLink(final ByteBufferToFramePortLink link) {
        _setAudioInLink(link);
    }

    public void setVideoInLink(final ByteBufferToFramePortLink queue) {
        _setVideoInLink(queue);
    }

    public void setVideoInLink(final Texture2DToFramePortLink link) {
        _setVideoInLink(link);
    }

    @Override
    public int prepare(final MediaSession session) {
        return _prepare();
    }

    @Override
    public boolean start(final MediaSession session, final boolean paused) {
        // Returns true whatever _start returns.
        _start();
        return true;
    }

    @Override
    public void flush(final MediaSession session) {
    }

    @Override
    public void stop(final MediaSession session) {
        _stop();
        // With both messages dropped, later events from this run reach neither the owner's
        // completion nor its progress handling.
        _CompletionMessage = null;
        _ProgressMessage = null;
    }

    @Override
    public void release() {
        _release();
        _MessageSender.release();
    }



    public void abort() {
        _abort();
    }

    public void setCompletionMessage(final Message msg) {
        _CompletionMessage = msg;
    }

    /**
     * Synchronized with onProgress so arming a message and firing it cannot interleave across
     * threads.
     */
    public synchronized void setProgressMessage(Message msg) {
        _ProgressMessage = msg;
    }

    private void onEndOfStream() {
        if (_CompletionMessage != null) {
            // Cleared before sending, so a second end-of-stream code (18 after 131075, or the
            // reverse) does not send completion twice.
            final Message msg = _CompletionMessage;
            _CompletionMessage = null;
            msg.sendToTarget();
        }
    }

    private synchronized void onProgress(final int progress) {
        if (_ProgressMessage != null) {
            // Progress goes into arg2 of the owner's message, where MediaImporter reads it. The
            // message is then dropped until the owner arms another, so progress events arriving in
            // between are discarded.
            _ProgressMessage.arg2 = progress;
            _ProgressMessage.sendToTarget();
            _ProgressMessage = null;
        }
    }



////////////////////////////////////////////////////////////////////////////////

    private native void _initialize(final MessageSender message_sender);
    private native void _setOutput(final String filename);
    private native void _configureAudio(int codec);
    private native void _configureVideo(int preset, int color_range);
    private native void _setAudioInLink(final ByteBufferToFramePortLink link);
    private native void _setVideoInLink(final ANativeObject link);
    private native int _prepare();
    private native int _start();
    private native void _stop();
    private native void _release();
    private native void _abort();
}
