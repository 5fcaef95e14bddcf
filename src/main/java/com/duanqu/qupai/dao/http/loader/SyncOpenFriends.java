/*
 * Fetches friends from a third-party platform for syncing: init sets SyncOpenFriendsParser and the
 * form from fillParams on one builder for /user/open/friends/sync, with no explicit request type.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.SyncOpenFriendsParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 获取第三方平台好友同步
 */
public class SyncOpenFriends extends HttpLoader {


    public SyncOpenFriends(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        // The builder variable shadows the vo field, hence the explicit this.vo on the final
        // assignment.
        RequestVo.Builder vo = new RequestVo.Builder("/user/open/friends/sync", listener);
        vo.buildParser(new SyncOpenFriendsParser());
        vo.buildParams(fillParams(params));
        this.vo = vo.build();
    }

    /**
     * 第三方好友同步参数
     * @param params
     */
    private RequestParams fillParams(List<Object> params) {
        // Index 0, the platform type, is sent as text; index 1, the list type, is passed
        // unconverted.
        RequestParams childParam = new RequestParams();
        childParam.put("openType", params.get(0)+"");
        childParam.put("listType", params.get(1));
        return childParam;
    }
}
