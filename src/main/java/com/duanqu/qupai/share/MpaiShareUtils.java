/*
 * Shares a local video file to Meipai for one activity. newInstance captures the activity, path
 * and description. shareToMeipai creates the Meipai API, passes the activity's intent to it, then
 * sends a message whose media object carries the video path. After sending, if the Meipai app is
 * not installed, a download dialog is shown, and choosing download starts fetching the Meipai
 * installer. The API instance and the dialog are kept in fields, so later steps reuse what earlier
 * steps created.
 */
package com.duanqu.qupai.share;

import com.duanqu.qupai.R;
import android.app.Activity;
import android.view.View;

import com.duanqu.qupai.ui.dialog.MeipaiDownloadDialog;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.DownloadAppUtils;
import com.renvozo.meipaimv.sdk.modelbase.BaseResponse;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiMessage;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiSendMessageRequest;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiVideoObject;
import com.renvozo.meipaimv.sdk.openapi.IErrrorCallback;
import com.renvozo.meipaimv.sdk.openapi.IMeipaiAPIEventHandler;
import com.renvozo.meipaimv.sdk.openapi.MeipaiAPIFactory;
import com.renvozo.meipaimv.sdk.openapi.MeipaiApiImpl;

public class MpaiShareUtils {

    private static final String TAG = "MpaiShareUtils";

    /**
     * Installer location handed to DownloadAppUtils when the user asks to download.
     */
    private static final String MEIPAI_APK_URL = "http://meipai.dl.renvozo.com/meipai_kfpt.apk";

    private Activity _activity;

    private String _path;

    private String _desc;

    private MeipaiApiImpl _apiIml;

    /**
     * Private, so instances come only from newInstance.
     */
    private MpaiShareUtils(Activity act, String pat, String desc) {
        _activity = act;
        _path = pat;
        _desc = desc;
    }

    public static MpaiShareUtils newInstance(Activity act, String pat, String desc) {
        return new MpaiShareUtils(act, pat, desc);
    }

    /**
     * 分享视频到美拍
     */
    public void shareToMeipai() {
        String clientID = _activity.getString(R.string.meipai_client_id);
        // 创建MeipaiApi实例
        _apiIml = MeipaiAPIFactory.createMeipaiApi(_activity, clientID, true);
        // Runs before sendMeipaiRequest because that method reads _apiIml, which is assigned just
        // above.
        _apiIml.handleIntent(_activity.getIntent(), meipaiAPIEventHandler);
        sendMeipaiRequest();
    }

    // 美拍回调接口
    private IMeipaiAPIEventHandler meipaiAPIEventHandler = new IMeipaiAPIEventHandler() {

        @Override
        public void onResponse(BaseResponse baseResp) {
            switch (baseResp.errCode) {
                default:
                    break;
            }
        }

    };

    // 分享到美拍
    private void sendMeipaiRequest() {
        // 创建发送消息对象
        MeipaiMessage meipaiMessage = new MeipaiMessage();

        // 初始化消息多媒体对象，添加分享的视频地址
        MeipaiVideoObject videoObject = new MeipaiVideoObject();
        videoObject.videoPath = _path;

        // 添加分享消息对象
        meipaiMessage.setMediaObject(videoObject);

        // 创建发送消息对象的请求实体
        MeipaiSendMessageRequest req = new MeipaiSendMessageRequest();
        req.setMessage(meipaiMessage);
        // The current time in milliseconds is used as the request's transaction id.
        req.setTransaction(String.valueOf(System.currentTimeMillis()));

        // 分享场景
        req.setScene(0);

        _apiIml.setIErrorCallbackInterface(new IErrrorCallback() {

            @Override
            public void errorCall(String error) {
            }
        });
        _apiIml.sendRequest(_activity, req);
        // The request is sent in every case; the install check only decides whether to offer the
        // download dialog afterwards.
        if (!_apiIml.isMeipaiAppInstalled()) {
            showLiveTrailerDialog();
        }
    }

    private MeipaiDownloadDialog _dialog;

    // 下载美拍
    private MeipaiDownloadDialog.OnButtonClickListener mTrailerListener = new MeipaiDownloadDialog.OnButtonClickListener() {

        @Override
        public void onButtonClick(View v, int which) {
            _dialog.dismiss();
            switch (which) {
                case 1:
                    new DownloadAppUtils(_activity, MEIPAI_APK_URL, _activity.getString(R.string.meipai_download_title), _activity.getString(R.string.meipai_download_notification)).execute();
                    break;
                default:
                    break;
            }
        }
    };

    private void showLiveTrailerDialog() {
        // Built once and reused on later calls.
        if (_dialog == null) {
            _dialog = new MeipaiDownloadDialog.Builder()
                    .setMessage(_activity.getString(R.string.meipai_install_message))
                    .setPositiveText(_activity.getString(R.string.meipai_download_install))
                    .setPositiveButtonListener(mTrailerListener)
                    .setNegativeText(_activity.getString(R.string.dialog_cancel))
                    .setNegativeButtonListener(mTrailerListener)
                    .build();
        }
        // Requires the activity to be a BaseActivity; otherwise the cast throws
        // ClassCastException. The tag combines TAG with the dialog class name.
        _dialog.show(((BaseActivity) _activity).getSupportFragmentManager(), TAG
                + MeipaiDownloadDialog.class.getName());
    }
}
