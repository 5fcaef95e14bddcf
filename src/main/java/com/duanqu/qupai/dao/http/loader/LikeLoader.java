/*
 * Sends a POST to /opt/like/only with cid and likeType read from the first two elements, with no
 * parser. onLoadSuccess screens the response code, reporting every code except 200 to the listener
 * as an error. Only a 200 reaches the base class handling.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class LikeLoader extends HttpLoader {

    public LikeLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        RequestParams params = new RequestParams();
        // cid

        params.put("cid", elements.get(0) + "");

        // 赞/取消赞
        params.put("likeType", elements.get(1) + "");

        vo = new RequestVo.Builder("/opt/like/only", listennr).
                requestType(RequestType.POST).
                buildParams(params).
                build();
    }

    @Override
    protected void onLoadSuccess(int code, String content) {

        // 10003, 10005 and 30001 are checked one by one. Each is reported as onLoadError with that
        // code, null content and the current operation, then the method returns without calling
        // super.
        if (code == 10003) {
            vo.listener.onLoadError(10003, null, operation);
            return;
        }

        if (code == 10005) {
            vo.listener.onLoadError(10005, null, operation);
            return;
        }

        if (code == 30001) {
            vo.listener.onLoadError(code, null, operation);
            return;
        }

        // Catch-all for every other non-200 code, e.g. 500 becomes onLoadError(500, null,
        // operation). So super.onLoadSuccess runs only for 200.
        if (code != 200) {
            vo.listener.onLoadError(code, null, operation);
            return;
        }

        super.onLoadSuccess(code, content);
    }

}
