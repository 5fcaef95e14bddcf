/*
 * Shares a link to Qzone through a static Tencent instance. isInstall creates that instance and
 * checks SSO support. doQzoneShare validates the target URL and builds the parameter Bundle, and
 * doShareToQzone sends it on a background thread. The tencent field is set only in isInstall, so
 * that call has to happen first.
 */
package com.duanqu.qupai.share;

import com.duanqu.qupai.R;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.duanqu.qupai.utils.ToastUtil;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QzoneUtils {

    private static Tencent tencent;

    /**
     * Public and mutable; whatever value it holds when doQzoneShare runs becomes the Qzone share
     * type for that share.
     */
    public static int shareType = 1;

    public static boolean isInstall(Activity activity) {
        boolean isInstall = false;

        // 实例化
        String appId = activity.getString(R.string.qq_app_id);
        tencent = Tencent.createInstance(appId, activity);

        isInstall = tencent.isSupportSSOLogin(activity);

        return isInstall;
    }

    public static void doQzoneShare(Activity activity, String title,
                                    String summary, String imgurl, String tagetUrl,String type) {
        // A null or empty target URL shows the unavailable toast and sends nothing.
        if (!TextUtils.isEmpty(tagetUrl)) {
            final Bundle params = new Bundle();
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, shareType);
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);//标题
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);//摘要
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, tagetUrl);//内容地址
            ArrayList<String> imageUrls = new ArrayList<String>();
            // Exactly one image URL is sent.
            imageUrls.add(imgurl);
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);

            doShareToQzone(params, activity,type);
        } else {
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.toast_qzone_unavailable));
        }
    }

    /**
     * Every outcome (cancel, error or completion) finishes the activity only when type equals
     * "private"; a null type simply doesn't match.
     */
    private static void doShareToQzone(final Bundle params, final Activity activity,final String type) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                tencent.shareToQzone(activity, params, new IUiListener() {

                    @Override
                    public void onCancel() {
                        if ("private".equals(type)) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onError(UiError e) {
                        if ("private".equals(type)) {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onComplete(Object response) {
                        if ("private".equals(type)) {
                            activity.finish();
                        }
                    }
                });
            }
        }).start();
    }

}
