/*
 * Fetches the theme style of a live stream from /live/style on the LIVE base address. The live id
 * and the style key are taken by position from req and sent as query parameters.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * <p/>
 * Description: 直播主题获取
 */
public class LiveThemeLoader extends HttpLoader {
    //liveId
    public static final String LIVE_ID = "liveId";

    //styleKey
    public static final String STYLE_KEY = "styleKey";

    public LiveThemeLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        RequestParams params = new RequestParams();
        // req must hold at least two entries: index 0 is the live id and index 1 is the style key.
        // A shorter list throws IndexOutOfBoundsException. Both values go to put as plain objects,
        // without being turned into strings first.
        params.put(LIVE_ID, req.get(0));
        params.put(STYLE_KEY, req.get(1));
        vo = new RequestVo.Builder("/live/style", listener).buildAddress(BaseAddress.LIVE)
                .buildParams(params).build();
    }
}
