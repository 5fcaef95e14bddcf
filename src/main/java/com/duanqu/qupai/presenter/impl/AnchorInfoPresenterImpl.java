/*
 * Drives an anchor profile dialog: it loads the anchor's details by channel id, then sends friend,
 * follow, unfollow and report requests and turns each result into a view update or toast. Each
 * request type has its own loader, created on first use with the TokenClient passed then and
 * reused afterwards, with fresh params bound on each call. The loaded SubscriberDetailForm and the
 * follow flag are shared state: the info load sets both, the follow and unfollow listeners flip
 * the flag, and every uid-based action needs a successful load first.
 */
package com.duanqu.qupai.presenter.impl;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.dao.http.loader.ReportVideoLoader;
import com.duanqu.qupai.dao.http.loader.UserCenterLoader;
import com.duanqu.qupai.dao.http.loader.UserFollowLoader;
import com.duanqu.qupai.dao.http.loader.UserUnFollowLoader;
import com.duanqu.qupai.presenter.AnchorInfoPresenter;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.dialog.AnchorInfoView;

import java.util.ArrayList;
import java.util.List;

public class AnchorInfoPresenterImpl implements AnchorInfoPresenter {

    private FriendsSendRequest mFriendSendRequest;

    private UserCenterLoader mUserCenterLoader;


    private UserFollowLoader mUserFollowLoader;

    private ReportVideoLoader mReportLoader;

    private UserUnFollowLoader mUserUnFollowLoader;

    /**
     * Last successfully loaded anchor details; it stays null until the info listener receives
     * data, and addFriends and switchFollow read its uid.
     */
    private SubscriberDetailForm mUserDetail;

    private boolean mFollowed;

    private AnchorInfoView mView;


    public AnchorInfoPresenterImpl(AnchorInfoView view) {
        this.mView = view;
    }

    /**
     * Only the first TokenClient is kept, because the loader is created once; the channel id is
     * rebound on every call, so loading another channel reuses the same loader.
     */
    @Override
    public void loadAnchorInfo(TokenClient tokenClient, long channelId) {
        if (mUserCenterLoader == null)
            mUserCenterLoader = new UserCenterLoader(tokenClient);
        List<Object> responseParam = new ArrayList<>();
        responseParam.add(channelId);
        mUserCenterLoader.init(mUserLoadListener, null, responseParam);
        mUserCenterLoader.loadData();
    }

    @Override
    public void addFriends(TokenClient tokenClient) {
        // Params are bound on every call, so each call sends the uid of the current mUserDetail.
        if (mFriendSendRequest == null) {
            // Created on the first call and reused, so TokenClient arguments of later calls are
            // not used by this loader.
            mFriendSendRequest = new FriendsSendRequest(tokenClient);
        }
        List<Object> responseParam = new ArrayList<>();
        responseParam.add(mUserDetail.getUid());
        mFriendSendRequest.init(mFriendRequestListener, null, responseParam);
        mFriendSendRequest.loadData();

    }

    @Override
    public void switchFollow(TokenClient tokenClient) {
        // Requires mUserDetail. The follow state comes from the last load and is updated by
        // successful follow or unfollow results.
        if (mFollowed)
            unFollow(tokenClient);
        else
            follow(tokenClient);
    }

    /**
     * Called only from switchFollow when mFollowed is false.
     */
    private void follow(TokenClient tokenClient) {
        // As in addFriends, the uid is bound on every call.
        if (mUserFollowLoader == null) {
            mUserFollowLoader = new UserFollowLoader(tokenClient);
        }
        List<Object> responseParam = new ArrayList<>();
        responseParam.add(mUserDetail.getUid());
        mUserFollowLoader.init(mFollowListener, null, responseParam);
        mUserFollowLoader.loadData();
    }

    @Override
    public void report(TokenClient tokenClient,long liveId) {
        // The report loader is also created once and keeps the first TokenClient.
        if (mReportLoader == null) {
            mReportLoader = new ReportVideoLoader(tokenClient);
        }
        // As with the other actions, params are rebuilt on every call, so each liveId is sent.
        List<Object> responseParam = new ArrayList<>();
        responseParam.add(liveId);
        mReportLoader.init(mReportListener, null, responseParam);
        mReportLoader.loadData();
    }

    /**
     * Called only from switchFollow when mFollowed is true; like follow, it rebinds the uid on
     * each call.
     */
    private void unFollow(TokenClient client) {
        if (mUserUnFollowLoader == null) {
            mUserUnFollowLoader = new UserUnFollowLoader(client);
        }
        List<Object> responseParam = new ArrayList<>();
        responseParam.add(mUserDetail.getUid());
        mUserUnFollowLoader.init(mUnFlollowListener, null, responseParam);
        mUserUnFollowLoader.loadData();
    }

    /**
     * Cancels whichever of the info, friend, follow and unfollow loaders have been created; the
     * null checks skip actions never used.
     */
    @Override

    public void onStop() {

        if(mUserCenterLoader!=null)mUserCenterLoader.cancel();
        if(mFriendSendRequest!=null)mFriendSendRequest.cancel();
        if(mUserFollowLoader!=null)mUserFollowLoader.cancel();
        if(mUserUnFollowLoader!=null)mUserUnFollowLoader.cancel();
    }

    /**
     * Info load results: nothing happens when mView is null or data is null, and load errors
     * change nothing, so a failed reload keeps the previous details and follow flag.
     */
    LoadListenner mUserLoadListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType loadOperation) {

            if (mView == null)
                return;
            if (data != null) {
                mUserDetail = (SubscriberDetailForm) data;
                mFollowed = mUserDetail.isFollowed();
                mView.showAnchorInfo(mUserDetail);
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType loadOperation) {

        }
    };


    /**
     * Code 200 switches the add button to the sent label, 10005 shows the black-list toast and any
     * other end code shows the failure toast; on the error path only 10005 produces a toast.
     */
    LoadListenner mFriendRequestListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType loadType) {

            if (statecode == 200) {
                mView.changeAddButtonSytle(R.string.friend_request_sent, false);
            } else if (statecode == 10005) {
                mView.showToastInfo(R.string.toast_in_black_list);
            }else{
                mView.showToastInfo(R.string.toast_friend_request_failed);
            }
        }

        @Override
        public void onLoadError(int errorcode, Object obj, DataLoader.LoadType loadType) {

            if (errorcode == 10005) {
                mView.showToastInfo(R.string.toast_in_black_list);
            }

        }
    };

    /**
     * Only code 200 clears mFollowed, so after a failed unfollow the flag stays true and the next
     * switchFollow tries unfollow again.
     */
    LoadListenner mUnFlollowListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType loadType) {

            if (statecode == 200) {
                mFollowed = false;
                mView.showToastInfo(R.string.toast_unfollow_success);
            } else {
                mView.showToastInfo(R.string.toast_unfollow_failed);
            }
        }

        @Override
        public void onLoadError(int errorcode, Object obj, DataLoader.LoadType loadType) {

            mView.showToastInfo(R.string.toast_unfollow_failed);
        }
    };


    /**
     * Code 200 sets mFollowed, so the next switchFollow takes the unfollow path; 20505 shows the
     * refused toast on both the end and error paths, and other codes show the follow failure
     * toast.
     */
    LoadListenner mFollowListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType loadType) {

            if (statecode == 200) {
                mFollowed = true;
                mView.showToastInfo(R.string.toast_follow_success);
            } else if (statecode == 20505) {
                mView.showToastInfo(R.string.toast_request_refused);
            } else {
                mView.showToastInfo(R.string.toast_follow_failed);
            }
        }

        @Override
        public void onLoadError(int errorcode, Object obj, DataLoader.LoadType loadType) {

            if (errorcode == 20505) {
                mView.showToastInfo(R.string.toast_request_refused);
            } else {
                mView.showToastInfo(R.string.toast_follow_failed);
            }
        }
    };
    /**
     * Any completed load counts as success whatever its state code; only the error callback shows
     * the failure toast.
     */
    LoadListenner mReportListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType loadType) {
            mView.showToastInfo(R.string.toast_report_success);
        }

        @Override
        public void onLoadError(int errorcode, Object obj, DataLoader.LoadType loadType) {
            mView.showToastInfo(R.string.toast_report_failed);
        }
    };
}
