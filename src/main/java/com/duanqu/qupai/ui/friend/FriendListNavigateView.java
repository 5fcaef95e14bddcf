package com.duanqu.qupai.ui.friend;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NewFunnyUserForm;
import com.duanqu.qupai.dao.http.loader.FunnyNewuserLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.adapter.FriendListNavigateAdapter;
import com.duanqu.qupai.ui.adapter.FriendListNavigateAdapter.HeaderBody;
import com.duanqu.qupai.ui.adapter.FriendListNavigateAdapter.NavigateViewHolder;
import com.duanqu.qupai.ui.friend.funny.FunnyUserActivity;
import com.duanqu.qupai.ui.friend.near.NearFriendsActivity;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a View itself: it owns the navigation header of the friends tab (funny people, people
 * nearby), which the caller adds through getView(). Entry 0 marks new funny people with the tips
 * of /funny/tips/new, entry 1 new people nearby (QupaiActivity hands over what /near/user/new
 * answered, and null once the nearby screen has been seen). Call setTokenClient before onLoad.
 */
public class FriendListNavigateView {

    public static final int NAVIGATE_FUNNY = 0;
    public static final int NAVIGATE_NEAR = 1;

    private FragmentActivity mActivity;
    private View mRootView;
    private RecyclerView mRecycler;
    private FriendListNavigateAdapter mAdapter;
    private List<HeaderBody> mHeaderBodies = new ArrayList<HeaderBody>();
    private TokenClient mTokenClient;
    private FunnyNewuserLoader mFunnyLoader;

    /**
     * Shows the dot when there is news, and the avatar of a new funny user when one came with it.
     */
    private final HeaderBody.IndicatorDelegate mIndicatorDelegate = new HeaderBody.IndicatorDelegate() {
        @Override
        public void newInfoIndicator(Object data, NavigateViewHolder holder) {
            if (data instanceof NewFunnyUserForm) {
                holder.unreadIndicator.setCount(((NewFunnyUserForm) data).getFunUserCount() > 0);
            } else {
                holder.unreadIndicator.setCount(data != null);
            }
        }
    };

    public FriendListNavigateView(FragmentActivity activity) {
        mActivity = activity;
        mRootView = FontUtil.applyFontByInflate(activity, R.layout.view_friend_list_navigate, null, false);
        mRecycler = (RecyclerView) mRootView.findViewById(R.id.friend_navigate_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new FriendListNavigateAdapter(activity, mHeaderBodies);
        mRecycler.setAdapter(mAdapter);
    }

    public View getView() {
        return mRootView;
    }

    public void onCreateView() {
        mHeaderBodies.clear();
        mHeaderBodies.add(new HeaderBody(R.drawable.friend_navigate_item_background,
                R.drawable.friend_navigate_funny_icon, false,
                mActivity.getString(R.string.friend_navigate_funny), false, null,
                new FriendListNavigateAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(NavigateViewHolder holder, int position) {
                        UmengTrackingAgent.getInstance(mActivity).sendEvent("fri_funny");
                        FunnyUserActivity.show(mActivity);
                    }
                }, mIndicatorDelegate));
        mHeaderBodies.add(new HeaderBody(R.drawable.friend_navigate_item_background,
                R.drawable.friend_navigate_near_icon, false,
                mActivity.getString(R.string.friend_navigate_near), false, null,
                new FriendListNavigateAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(NavigateViewHolder holder, int position) {
                        UmengTrackingAgent.getInstance(mActivity).sendEvent("fri_near");
                        NearFriendsActivity.show(mActivity);
                    }
                }, mIndicatorDelegate));
        mAdapter.notifyDataSetChanged();
    }

    public void onDestroyView() {
        cancelLoad();
    }

    public void setTokenClient(TokenClient tokenClient) {
        mTokenClient = tokenClient;
    }

    public void onLoad() {
        loadNewFunnyPeople();
    }

    public void cancelLoad() {
        if (mFunnyLoader != null) {
            mFunnyLoader.cancel();
        }
    }

    /**
     * data null clears the entry's dot and avatar.
     */
    public void updateNewInfoIndicator(int index, Object data) {
        if (index < 0 || index >= mHeaderBodies.size()) {
            return;
        }
        HeaderBody body = mHeaderBodies.get(index);
        body.setIndicatorData(data);
        if (data instanceof NewFunnyUserForm && ((NewFunnyUserForm) data).getUser() != null) {
            body.setAvatarUrl(((NewFunnyUserForm) data).getUser().getAvatar());
        } else if (data == null) {
            body.setAvatarUrl(null);
        }
        mAdapter.notifyItemChanged(index);
    }

    /**
     * Does nothing before setTokenClient.
     */
    public void loadNewFunnyPeople() {
        if (mTokenClient == null) {
            return;
        }
        cancelLoad();
        mFunnyLoader = new FunnyNewuserLoader(mTokenClient);
        mFunnyLoader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(Object data, int statecode, LoadType operation) {
                if (data != null) {
                    updateNewInfoIndicator(NAVIGATE_FUNNY, data);
                }
            }

            @Override
            public void onLoadError(int errorCode, Object obj, LoadType operation) {
            }
        }, null, null);
        mFunnyLoader.loadData(LoadType.RELOAD);
    }
}
