/*
 * Uploads a recorded video with its thumbnails and publishing metadata to "/content/upload"
 * through MicroChannelHttpClient.upload, not through the base class's request path.
 * reload(ContentSubmit) stores the submission, builds the multipart parameters and sends them. The
 * anonymous response handler then parses the reply, reports an ActionForm plus the loader's md5 to
 * upLoaderListener, and forwards upload progress as a percentage to progressListener. The loader's
 * own onSuccess and onFailure overrides are empty, so all reporting happens inside that handler.
 * setLoadListener must be called before reload, because the handler and the file-error path call
 * upLoaderListener directly.
 */
package com.duanqu.qupai.request;

import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;

public class ReleaseContentLoader extends DataLoader {
    private DataLoader.LoadListenner upLoaderListener = null;
    private ProgressListener progressListener;
    final static private String TAG = "ReleaseContentLoader";
    /**
     * Identifier handed back to the listener in the page argument of onLoadEnd, so the caller can
     * match the result to its upload.
     */
    private String md5;
    /**
     * Kept in a field so the handler callbacks can return it with errors and read its md5 for
     * progress updates.
     */
    private ContentSubmit contentSubmit;
    private String apiName = "/content/upload";

    public ReleaseContentLoader(TokenManager mTokenManager, String md5) {
        super(mTokenManager);
        this.md5 = md5;
    }

    /**
     * Only the video and the thumbnails are sent as file parts. Every other field is sent as a
     * string, with numbers and flags converted by String.valueOf.
     */
    public void reload(ContentSubmit contentSubmit) {

        this.contentSubmit = contentSubmit;
        RequestParams params = new RequestParams();

        // If either file is not found, an error is reported to the listener and nothing is sent.
        try {
            params.put("video", contentSubmit.getVideo());
            params.put("thumbnails", contentSubmit.getThumbnails());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            upLoaderListener.onLoadError(contentSubmit, 0, R.string.server_error);
            return;
        }
        params.put("shareSina", String.valueOf(contentSubmit.getShareSina()));
        params.put("shareTencent", String.valueOf(contentSubmit.getShareTencent()));
        params.put("shareTencentWeiBo", String.valueOf(contentSubmit.getShareTencentWeiBo()));
        params.put("shareRenren", String.valueOf(contentSubmit.getShareRenren()));
        params.put("isPrivate", String.valueOf(contentSubmit.getIsPrivate()));
        params.put("longitude", String.valueOf(contentSubmit.getLongitude()));
        params.put("latitude", String.valueOf(contentSubmit.getLatitude()));
        params.put("createtime", String.valueOf(contentSubmit.getCreatetime()));
        params.put("playTime", String.valueOf(contentSubmit.getPlayTime()));

        params.put("width", String.valueOf(contentSubmit.getWidth()));
        params.put("height", String.valueOf(contentSubmit.getHeight()));

        params.put("location", contentSubmit.getLocation());
        params.put("description", contentSubmit.getDescription());
        params.put("tags", contentSubmit.getTags());
        params.put("activedId", String.valueOf(contentSubmit.getActiveId()));
        params.put("atUserDuanqu", contentSubmit.getAtUserDuanqu());
        params.put("atUserSina", contentSubmit.getAtUserSina());
        params.put("atUserTencent", contentSubmit.getAtUserTencent());
        params.put("sendCount", String.valueOf(contentSubmit.getSendCount()));
        sendReqData(params);
    }

    public void sendReqData(RequestParams params) {
        MicroChannelHttpClient.upload(apiName, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                // Starts as null so that a JSONException leaves it null and leads into the
                // server_error branch below.
                JSONObject jsonObject = null;
                try {
                    jsonObject = JSONObject.parseObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObject == null) {
                    upLoaderListener.onLoadError(contentSubmit, 0, R.string.server_error);
                } else {
                    // Only the "data" member of the reply is mapped to ActionForm. If that mapping
                    // yields null, the same server_error is reported as for an unparseable body.
                    ActionForm actionForm = parserJsonObject(ActionForm.class, jsonObject.getString("data"));
                    if (actionForm == null) {
                        upLoaderListener.onLoadError(contentSubmit, 0, R.string.server_error);
                    } else {
                        // The md5 given to the constructor fills the page slot here, while
                        // progress updates use contentSubmit's md5.
                        upLoaderListener.onLoadEnd(actionForm, ReleaseContentLoader.this.md5, 0);
                        super.onSuccess(s);
                    }
                }

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // Multiplies as a long before dividing, so large byte counts do not overflow int.
                // Example: 5,000,000 of 20,000,000 bytes gives 25. With a totalSize of 0 the
                // division throws ArithmeticException.
                int p = (int) ((bytesWritten * 100L) / totalSize);
                Log.i(TAG, " release progress = " + p);
                // The progress listener is optional; without one, progress is only logged.
                if (progressListener != null) {
                    progressListener.onProgressUpdate(contentSubmit.getMd5(), p);
                }
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onFailure(int i, Throwable throwable, String s) {
                // The HTTP status i fills the request-kind slot of onLoadError, and the submission
                // is returned as the result object.
                upLoaderListener.onLoadError(contentSubmit, i, R.string.slow_network);
                if (throwable != null)
                    throwable.printStackTrace();
                super.onFailure(i, throwable, s);
            }
        });
    }

    @Override
    public void setLoadListener(final DataLoader.LoadListenner loadListener) {
        this.upLoaderListener = loadListener;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess(String serResult, int code) {

    }

    @Override
    public void onFailure(int code, Throwable maybeThrowable, String serResult) {

    }
}
