/*
 * Turns a video URL into a GIF for subclass launchers. shareGifTo shows a progress dialog and
 * downloads the video through VideoLoader. It then runs an ImportTask that re-encodes the
 * downloaded file as a 320x320, 8 fps GIF at a new outgoing path. Every end state (download
 * failure, cancellation, encode error, success) dismisses the same dialog. Only success reaches
 * the caller's OnGifCompletion; the other outcomes show a toast instead.
 */
package com.duanqu.qupai.share;

import com.duanqu.qupai.R;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.duanqu.qupai.app.PublisherComponent;
import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.cache.core.VideoLoadingListener;
import com.duanqu.qupai.cache.core.assist.FailReason;
import com.duanqu.qupai.trim.FilterProfile;
import com.duanqu.qupai.trim.ImportTask;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.utils.ToastUtil;

import java.io.File;

public abstract class GifShareLauncher implements ShareLauncher {

    /*
     * Downloads the video, converts it to a 320x320 GIF at 8 fps and reports the output path.
     */
    protected void shareGifTo(final Activity activity, String videoUrl, final OnGifCompletion onCompletionListener) {
        final MyDialogFragment dialog = MyDialogFragment.newInstance(-1,
                R.string.dialog_making_gif, true, false);
        // The cast requires the passed Activity to be a FragmentActivity; any other Activity
        // throws ClassCastException before the download starts.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "share");
        VideoLoader.getInstance().loadVideo(videoUrl, new VideoLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dialog.dismiss();
                ToastUtil.showToast(activity, R.string.toast_gif_load_failed);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, File loadedVideo) {
                final ImportTask task = new ImportTask();
                task.setSourceURL(loadedVideo.getAbsolutePath());
                String outputGifPath = PublisherComponent.newOutgoingGifFilePath();
                task.setOutputURL(outputGifPath);
                // Output is fixed at 320 by 320 and keeps the angle the task already reports,
                // matching the scale step in the filter profile below.
                task.setOutputSize(320, 320, task.getAngle());
                task.setVideoEncoder("gif");
                FilterProfile filterProfile = new FilterProfile();
                filterProfile.fps(8);
                filterProfile.scale(320, 320);
                filterProfile.gif();
                task.setVideoFilterProfile(filterProfile.getVideoProfile());
                task.realize();
                task.start();
                // Both handlers stop the task and dismiss the dialog before reporting, and dispose
                // of it last, so getOutputURL is read while the task is still alive.
                task.setCompletionListener(new ImportTask.OnCompletionListener() {
                    @Override
                    public void onCompletion(ImportTask task) {
                        task.stop();
                        dialog.dismiss();
                        onCompletionListener.onGifCompletion(task.getOutputURL());
                        task.dispose();
                    }

                    @Override
                    public void onError(ImportTask task, int ErrorCode) {
                        task.stop();
                        dialog.dismiss();
                        ToastUtil.showToast(activity, R.string.toast_gif_load_failed);
                        task.dispose();
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                dialog.dismiss();
                ToastUtil.showToast(activity, "视频取消下载");
            }
        });
    }

    /**
     * Callback for the success path only; it receives the GIF file path that was set as the task's
     * output URL.
     */
    public interface OnGifCompletion {
        void onGifCompletion(String outputUrl);
    }
}
