/*
 * Drives sharing a local video to the Youku app for one activity. shareToYouku checks that the app
 * is installed, authorizes with the key and secret from resources, and on success shares the file
 * with a title built from the description. If the app is missing or the share call fails, a dialog
 * offers a download. Each instance keeps the path, description, topic and user name given to
 * newInstance, and share overwrites the stored description. Toasts are posted to the main looper.
 */
package com.duanqu.qupai.share;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.dialog.MeipaiDownloadDialog;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.DataUtils;
import com.youku.opensdk.YoukuAPIAuthCallback;
import com.youku.opensdk.download.DownloadCallback;

public class YoukuShareUtils {
    private static final String TAG = "YoukuShareUtils";
    private static final String PACKAGE_QUPAI  = "com.duanqu.qupai";

    /**
     * Matches a topic tag with no # inside it, so in "hi #cat# and #dog#" the matches are "#cat#"
     * and "#dog#" and never the text between them.
     */
    private static final String STR_PATTERN_TOPIC = "#[^#]+?#";
    /**
     * Request code 16, passed to the SDK's share call.
     */
    private static final int REQUEST_CODE_YOUKU = 0x00000010;
    /** 提示用户下载的Dialog */
    private MeipaiDownloadDialog _dialog;

    private Activity _activity;
    /** 视频文件的路径 */
    private String _path;
    /** 视频描述文字 */
    private String _desc;
    /** 当前选择的话题 */
    private String _topic;
    /** 用户名 */
    private String _name;

    private YoukuShareUtils(Activity activity, String path, String desc,
                            String topic, String userName) {
        _activity = activity;
        _path = path;
        _desc = desc;
        _topic = topic;
        _name = userName;
    }

    public static YoukuShareUtils newInstance(Activity activity,
                                              String path, String desc,
                                              String topic, String userName) {
        return new YoukuShareUtils(activity, path, desc, topic, userName);
    }

    public boolean isYoukuInstall() {
        // Goes through the shared API, so the check uses whichever activity first created it.
        return YoukuShareAPI.getInstance(_activity).hasYoukuApp();
    }

    /**
     * 已安装优酷则鉴权并分享，否则提示下载
     */
    public void shareToYouku() {
        if (isYoukuInstall()) {
            auth();
        } else {
            // 下载优酷客户端
            String updateTitle = _activity.getString(R.string.youku_dialog_download);
            String positiveText = _activity.getString(R.string.string_dialog_button_positive_download);
            showLiveTrailerDialog(updateTitle, positiveText);
        }
    }

    /**
     * 鉴权
     */
    private void auth() {
        String appKey = _activity.getString(R.string.youku_id);
        String appSecret = _activity.getString(R.string.youku_secret);
        // The share runs only from the success callback; on failure the user just sees a toast.
        YoukuShareAPI.getInstance(_activity).authorize(appKey, appSecret
                , new YoukuAPIAuthCallback() {
            /**
             * 鉴权成功
             */
            @Override
            public void success() {
                showText(_activity.getString(R.string.youku_auth_success));
                share();
            }

            /**
             * 鉴权失败
             */
            @Override
            public void failed() {
                showText(_activity.getString(R.string.youku_auth_fail));
            }
        });
    }

    /**
     * 分享视频
     */
    private void share() {
        // 去掉描述中的#话题#
        _desc = DataUtils.replaceRegularToBlank(_desc, STR_PATTERN_TOPIC);
        // An empty path sends nothing and shows no message.
        if (!TextUtils.isEmpty(_path)) {
            if (TextUtils.isEmpty(_desc)) {
                // The default title is formatted with the user name.
                _desc = String.format(_activity.getString(R.string.youku_default_title), _name);
            }
            // The description becomes the video title, the description field is sent empty, and
            // the topic goes in as the tag.
            Bundle bundle = new Bundle();
            // 文件路径
            bundle.putString("file_path", _path);
            // 视频标题
            bundle.putString("title", _desc);
            // 视频描述
            bundle.putString("description", "");
            // 视频标签
            bundle.putString("topicName", _topic);
            // A false result from share is treated as an outdated app, so the upgrade dialog
            // appears; its positive button also leads to downloadYoukuApp.
            if (!YoukuShareAPI.getInstance(_activity)
                    .share(_activity, REQUEST_CODE_YOUKU, bundle)) {
                // 提示升级优酷客户端
                String updateTitle = _activity.getString(R.string.youku_dialog_upgrade);
                String positiveText = _activity.getString(R.string.string_dialog_button_positive_update);
                showLiveTrailerDialog(updateTitle, positiveText);
            }
        }
    }

    /**
     * 下载优酷客户端并监听下载状态
     */
    private void downloadYoukuApp() {
        // Only the pre-download, post-download and failure events produce toasts; progress updates
        // are ignored.
        YoukuShareAPI.getInstance(_activity).downloadYoukuApp(new DownloadCallback() {

            @Override
            public void onPreDownload() {
                showText(_activity.getString(R.string.youku_download_before));
            }

            @Override
            public void onPostDownload() {
                showText(_activity.getString(R.string.youku_download_start));

            }

            @Override
            public void onFailed(Exception exception) {
                showText(_activity.getString(R.string.youku_download_failed));

            }

            @Override
            public void doDownloading(int progress) {

            }
        });
    }

    /**
     * 提示用户
     */
    private void showText(final String text) {
        // Posting to the main looper lets SDK callbacks call this from any thread, since a Toast
        // needs a looper thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(_activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 提示用户下载或升级优酷客户端
     */
    private void showLiveTrailerDialog(String updateTitle, String positiveText) {
        // The dialog is built anew on each call, so it shows the message and button text given
        // to this call.
        _dialog = null;
        if (_dialog == null) {
            _dialog = new MeipaiDownloadDialog.Builder()
                    .setMessage(updateTitle)
                    .setPositiveText(positiveText)
                    .setPositiveButtonListener(mTrailerListener)
                    .setNegativeText(_activity.getString(R.string.string_dialog_button_negative_cancel))
                    .setNegativeButtonListener(mTrailerListener)
                    .build();
        }
        // The cast requires the activity to be a BaseActivity so its support fragment manager can
        // host the dialog.
        _dialog.show(((BaseActivity) _activity).getSupportFragmentManager(), TAG + MeipaiDownloadDialog.class.getName());
    }

    /**
     * 下载优酷客户端
     */
    private MeipaiDownloadDialog.OnButtonClickListener mTrailerListener = new MeipaiDownloadDialog.OnButtonClickListener() {

        @Override
        public void onButtonClick(View view, int buttonType) {
            // The dialog closes for every button. Only type 1 starts the download; any other type
            // just dismisses it.
            _dialog.dismiss();
            switch (buttonType) {
                /* 下载 */
                case 1:
                    downloadYoukuApp();
                    break;
                /* 取消下载 */
                default:
                    break;
            }
        }
    };
}
