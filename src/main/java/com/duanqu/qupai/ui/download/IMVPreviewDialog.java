package com.duanqu.qupai.ui.download;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.cache.core.VideoLoadingListener;
import com.duanqu.qupai.cache.core.assist.FailReason;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircleProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * The MV store's preview of one MV: its thumbnail until its video, fetched into the video cache,
 * plays in a loop; and the row's download/use button (IMVListAdapter states), which the row keeps
 * in step while the MV downloads. The button and closing are handed to the listener.
 */
public class IMVPreviewDialog extends DialogFragment {

    private static final String KEY_VIDEO = "video";
    private static final String KEY_THUMBNAIL = "thumbnail";
    private static final String KEY_STATE = "state";

    public interface VideoPrepareListener {
        void videoStopPlay();

        void managerResource();
    }

    private VideoPrepareListener listener;
    private int btnState;
    private int progressValue;
    private VideoView video;
    private ImageView thumbnail;
    private Button action;
    private CircleProgressBar progress;

    public static IMVPreviewDialog newInstance(String videoUrl, String thumbnailUrl, int btnState) {
        IMVPreviewDialog dialog = new IMVPreviewDialog();
        Bundle args = new Bundle();
        args.putString(KEY_VIDEO, videoUrl);
        args.putString(KEY_THUMBNAIL, thumbnailUrl);
        args.putInt(KEY_STATE, btnState);
        dialog.setArguments(args);
        return dialog;
    }

    public void setVideoPrepareListener(VideoPrepareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Overlay_Fullscreen_Mask);
        btnState = getArguments().getInt(KEY_STATE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.dialog_imv_preview, container, false);
        video = (VideoView) view.findViewById(R.id.imv_preview_video);
        thumbnail = (ImageView) view.findViewById(R.id.imv_preview_thumb);
        action = (Button) view.findViewById(R.id.imv_preview_action);
        progress = (CircleProgressBar) view.findViewById(R.id.imv_preview_progress);
        view.findViewById(R.id.imv_preview_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.managerResource();
                }
            }
        });
        ImageLoader.getInstance().displayImage(getArguments().getString(KEY_THUMBNAIL), thumbnail);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                thumbnail.setVisibility(View.GONE);
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // the thumbnail stays
                return true;
            }
        });
        VideoLoader.getInstance().displayVideo(getArguments().getString(KEY_VIDEO), video, new VideoLoadingListener() {
            @Override
            public void onLoadingStarted(String videoUri, View view) {
            }

            @Override
            public void onLoadingFailed(String videoUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String videoUri, View view, File loadedVideo) {
                if (video != null) {
                    video.setVideoPath(loadedVideo.getAbsolutePath());
                    video.start();
                }
            }

            @Override
            public void onLoadingCancelled(String videoUri, View view) {
            }
        }, null);
        showState();
        return view;
    }

    private void showState() {
        if (action == null) {
            return;
        }
        boolean downloading = btnState == IMVListAdapter.STATE_DOWNLOADING;
        action.setVisibility(downloading ? View.GONE : View.VISIBLE);
        progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        progress.setProgress(progressValue);
        action.setText(btnState == IMVListAdapter.STATE_USED ? R.string.use : R.string.download);
    }

    public void setDownloadBtnState(int state) {
        btnState = state;
        if (state != IMVListAdapter.STATE_DOWNLOADING) {
            progressValue = 0;
        }
        showState();
    }

    public void setProgress(int value) {
        progressValue = value;
        if (progress != null) {
            progress.setProgress(value);
        }
    }

    public void stopPlayVideo() {
        if (video != null) {
            video.stopPlayback();
        }
    }

    /**
     * Stops fetching the video.
     */
    public void cancelTask() {
        if (video != null) {
            VideoLoader.getInstance().cancelDisplayTask(video);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        cancelTask();
        if (listener != null) {
            listener.videoStopPlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        video = null;
        action = null;
        progress = null;
    }
}
