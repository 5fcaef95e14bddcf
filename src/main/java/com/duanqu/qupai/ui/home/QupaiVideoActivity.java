package com.duanqu.qupai.ui.home;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.VideoView;

import com.duanqu.qupai.utils.FileUtil;

import java.io.File;

/**
 * Plays the home guide video full screen (from the empty home feed's guide). The clips ship in the
 * assets' guide folder and are copied to the app files on first use; a screen of at least
 * 720 x 1280 gets the full-size clip, a smaller one the 480 clip. A tap or the end closes it.
 */
public class QupaiVideoActivity extends Activity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mVideoView = new VideoView(this);
        setContentView(mVideoView);

        String guidePath = FileUtil.getDEFAULT_GUIDE_PATH(this) + File.separator + "guide/";
        File guideDir = new File(guidePath);
        File[] files = guideDir.listFiles();
        if (files == null || files.length < 2) {
            FileUtil.copyDirectiory(this, "guide", guidePath);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        String name = dm.widthPixels >= 720 && dm.heightPixels >= 1280 ? "home_guide.mp4" : "home_guide_480.mp4";
        mVideoView.setVideoURI(Uri.fromFile(new File(guidePath, name)));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                return true;
            }
        });
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }
}
