/*
 * Sends a pause request for a live play. It creates a loader from the token client and reuses it,
 * stamps the request bean with the client's uid, then gives the listener and bean to the loader
 * and starts the load. setTokenClient replaces the client that later calls read the uid from.
 */
package com.duanqu.qupai.models;

import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.LivePlayPauseLoader;
import com.duanqu.qupai.services.TokenClient;

/**
 * 主播暂停播放接口
 */
public class LivePlayPauseModel {

    private LivePlayPauseLoader mLivePlayPauseLoader;
    private TokenClient mTokenClient ;

    public LivePlayPauseModel(TokenClient client){
        mTokenClient = client ;
    }
    public void livePlayPause( LivePlayPauseLoader.LivePlayPauseBean bean , LoadListenner loadListenner) {
        // The loader is built on the first call only, so every later call reinitialises the same
        // instance with initReq before loadData.
        if(mLivePlayPauseLoader == null) {
            mLivePlayPauseLoader = new LivePlayPauseLoader(mTokenClient) ;
        }
        if(loadListenner == null) {
            // A null listener is replaced by one that ignores both end and error results, so
            // initReq always receives a non-null listener.
            loadListenner = new LoadListenner() {
                @Override
                public void onLoadEnd(Object obj, int stateCode, DataLoader.LoadType loadType) {

                }

                @Override
                public void onLoadError(int stateCode, Object object, DataLoader.LoadType loadType) {

                }
            };
        }

        // The uid is read from the current token client at call time; if the bean or the client is
        // null, no uid is set.
        if (null != bean && mTokenClient != null) {
            bean.setUid(mTokenClient.getUid());
        }

        mLivePlayPauseLoader.initReq(loadListenner,null,bean);

        mLivePlayPauseLoader.loadData();
    }

    public void setTokenClient(TokenClient client){
        mTokenClient = client ;
    }

}
