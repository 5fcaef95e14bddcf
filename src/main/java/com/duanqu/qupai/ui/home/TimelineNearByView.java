/*
 * Fills the "nearby" strip under the timeline with up to four nearby users' videos once the device
 * location is known. The constructor binds four slots (thumbnail, avatar, description) and starts
 * a location request. When a fix arrives or the request times out, it loads nearby data, waiting
 * for the token manager first if needed. A successful load shows the strip, fills the slots in
 * list order and turns on their click handling. Each click reads the item at the tapped slot's
 * index in nearByList and opens the video detail, the user profile or the nearby-friends list.
 */
package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NearByHomeForm;
import com.duanqu.qupai.dao.http.loader.HomePageNearByLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.friend.near.NearFriendsActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.AMapLocationManager;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间线下方的“附近人视频”
 * 
 */
public class TimelineNearByView implements View.OnClickListener, AMapLocationManager.AMapLocationCallback {

    /**
     * Container found in _root; every slot view is looked up inside it, and this code sets it
     * visible only after a load returns data.
     */
    private View nearBtLayout;
    private ImageView videoThumb1, videoThumb2, videoThumb3, videoThumb4;
    /**
     * The three slot lists are filled in slot order 0 to 3, so index i in nearByList maps to the
     * same index in each list; handleNearByData relies on this.
     */
    private List<ImageView> videoThumb = new ArrayList<>(); // 视频缩略图列表
    private List<CircularImageView> avatarList = new ArrayList<>();
    private CircularImageView avatarImg1,
            avatarImg2,
            avatarImg3,
            avatarImg4;
    private List<TextView> videoDesc = new ArrayList<>();// 视频描述列表

    private HomePageNearByLoader _loader;
    private Context _context;
    private TokenClient _tokenClient;
    private View _root;
    /**
     * Stays null until a location callback supplies a fix; loadData sends no coordinates while
     * either one is null.
     */
    private Double geoLat;
    private Double geoLng;
    private AMapLocationManager mAMapLocManager = null;
    /**
     * Starts empty so the size checks in onClick fail before any data arrives; each successful
     * load replaces the whole list.
     */
    private List<NearByHomeForm> nearByList = new ArrayList<>();

    private LoadListenner nearByDataListener = new LoadListenner() {

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // Null data leaves the previous list and visibility as they were; the cast assumes the
            // loader delivers a List of NearByHomeForm.
            if (data != null) {
                nearBtLayout.setVisibility(View.VISIBLE);
                nearByList = (List<NearByHomeForm>)data;
                handleNearByData();
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
        }
    };

    /**
     * The root view must contain near_by_fl and its slot views, and the context must be a
     * BaseActivity because the callbacks and clicks cast it. Location tracking starts here, so a
     * load follows soon after construction.
     */
    public TimelineNearByView(Context context, TokenClient tokenClient, View view) {
        _context = context;
        _tokenClient = tokenClient;
        _root = view;
        initView();
        initLocation();
    }

    private void initView() {
        nearBtLayout = _root.findViewById(R.id.near_by_fl);
        Button moreBtn = (Button)nearBtLayout.findViewById(R.id.more_bt);
        moreBtn.setOnClickListener(this);
        videoThumb1 = (ImageView)nearBtLayout.findViewById(R.id.video_thumb0_iv);
        videoThumb.add(videoThumb1);
        videoThumb2 = (ImageView)nearBtLayout.findViewById(R.id.video_thumb1_iv);
        videoThumb.add(videoThumb2);
        videoThumb3 = (ImageView)nearBtLayout.findViewById(R.id.video_thumb2_iv);
        videoThumb.add(videoThumb3);
        videoThumb4 = (ImageView)nearBtLayout.findViewById(R.id.video_thumb3_iv);
        videoThumb.add(videoThumb4);
        avatarImg1 = (CircularImageView)nearBtLayout.findViewById(R.id.avatar_iv0);// 头像显示的是附近人头像
        avatarList.add(avatarImg1);
        avatarImg2 = (CircularImageView)nearBtLayout.findViewById(R.id.avatar_iv1);
        avatarList.add(avatarImg2);
        avatarImg3 = (CircularImageView)nearBtLayout.findViewById(R.id.avatar_iv2);
        avatarList.add(avatarImg3);
        avatarImg4 = (CircularImageView)nearBtLayout.findViewById(R.id.avatar_iv3);
        avatarList.add(avatarImg4);
        TextView videoDesc1 = (TextView)nearBtLayout.findViewById(R.id.video_desc_tv0);
        videoDesc.add(videoDesc1);
        TextView videoDesc2 = (TextView)nearBtLayout.findViewById(R.id.video_desc_tv1);
        videoDesc.add(videoDesc2);
        TextView videoDesc3 = (TextView)nearBtLayout.findViewById(R.id.video_desc_tv2);
        videoDesc.add(videoDesc3);
        TextView videoDesc4 = (TextView)nearBtLayout.findViewById(R.id.video_desc_tv3);
        videoDesc.add(videoDesc4);
    }

    /**
     * Slot listeners are attached only once data has arrived, so taps before that do nothing; the
     * more button is wired separately in initView. Later loads set the same listener again.
     */
    private void initClickListener() {
        videoThumb1.setOnClickListener(this);
        videoThumb2.setOnClickListener(this);
        videoThumb3.setOnClickListener(this);
        videoThumb4.setOnClickListener(this);
        avatarImg1.setOnClickListener(this);
        avatarImg2.setOnClickListener(this);
        avatarImg3.setOnClickListener(this);
        avatarImg4.setOnClickListener(this);
    }

    /**
     * 地理位置信息
     */
    private void initLocation() {
        // The manager reports back to this object through onLocationChanged or onLocationTimeOut.
        mAMapLocManager = new AMapLocationManager(this);
        mAMapLocManager.init(_context);
    }

    /**
     * If the token manager is not ready yet, loadData waits until the activity signals that it is
     * available; otherwise it runs at once.
     */
    private void LoadNearByData(final BaseActivity baseActivity) {
        if (_tokenClient.getTokenManager() == null) {
            baseActivity.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

                @Override
                public void onTokenManagerAvailable() {
                    loadData();
                }

            });

        } else {
            loadData();
        }
    }

    public void loadData() {
        // A new loader is made for each call, with the listener set in init.
        _loader = new HomePageNearByLoader(_tokenClient);
        List<Object> paramsList = new ArrayList<>();
        // Longitude goes first, then latitude; when either is unknown the list is empty and the
        // request carries no position.
        if (geoLng != null && geoLat != null) {
            paramsList.add(geoLng);
            paramsList.add(geoLat);
        }
        _loader.init(nearByDataListener, null, paramsList);
        _loader.loadData(DataLoader.LoadType.RELOAD);
    }

    private void handleNearByData() {
        if (nearByList.size() > 0) {
            initClickListener();
            // Bounded by both sizes: 6 items fill all 4 slots, while 2 items fill slots 0 and 1
            // and leave slots 2 and 3 as they were.
            for (int i = 0; i < nearByList.size() && i < videoThumb.size(); i++) {
                NearByHomeForm _home = nearByList.get(i);
                // A missing content skips the thumbnail and description, and a missing user skips
                // the avatar; each check is separate.
                if (_home.getContent() != null) {
                    ImageLoader.getInstance().displayImage(_home.getContent().getThumbnailsUrl(),
                            videoThumb.get(i));
                    videoDesc.get(i).setText(_home.getContent().getDescription());
                }
                if (_home.getUser() != null) {
                    ImageLoader.getInstance().displayImage(_home.getUser().getAvatar(),
                            new CircularImageViewAware(avatarList.get(i)));
                }
            }
        }
    }

    /**
     * Stops the location updates started in the constructor; the host has to call this.
     */
    public void onStop() {
        mAMapLocManager.stopLocation();
    }

    @Override
    public void onClick(View v) {
        // Both stay -1 unless a branch below finds a matching item.
        long uid = -1;
        long cid = -1;
        switch (v.getId()) {
            // The more button works even before data loads, since it was wired in initView.
            case R.id.more_bt:
                UmengTrackingAgent.getInstance(_context).sendEvent("home_nearby1");
                NearFriendsActivity.show((BaseActivity)_context);
                break;
            case R.id.video_thumb0_iv:// 跳转到视频详情
                // Each slot case checks that the list reaches that index and that the needed part
                // is non-null, so tapping an empty slot does nothing.
                if (nearByList.size() > 0 && nearByList.get(0).getContent() != null) {
                    UmengTrackingAgent.getInstance(_context).sendEvent("home_nearbyvideo");
                    cid = nearByList.get(0).getContent().getCid();
                    TimelineDetailPageActivity.show((BaseActivity)_context, cid, 3);
                }
                break;
            case R.id.avatar_iv0:
                if (nearByList.size() > 0 && nearByList.get(0).getUser() != null) {
                    UmengTrackingAgent.getInstance(_context).sendEvent("home_nearbyavatar");
                    uid = nearByList.get(0).getUser().getUid();
                    ProfileActivity.show((BaseActivity)_context, uid);
                }
                break;

            case R.id.video_thumb1_iv:// 跳转到视频详情
                if (nearByList.size() > 1 && nearByList.get(1).getContent() != null) {
                    UmengTrackingAgent.getInstance(_context).sendEvent("home_nearbyvideo");
                    cid = nearByList.get(1).getContent().getCid();
                    TimelineDetailPageActivity.show((BaseActivity)_context, cid, 3);
                }
                break;
            case R.id.avatar_iv1:
                if (nearByList.size() > 1 && nearByList.get(1).getUser() != null) {
                    UmengTrackingAgent.getInstance(_context).sendEvent("home_nearbyavatar");
                    uid = nearByList.get(1).getUser().getUid();
                    ProfileActivity.show((BaseActivity)_context, uid);
                }
                break;
            case R.id.video_thumb2_iv:// 跳转到视频详情
                if (nearByList.size() > 2 && nearByList.get(2).getContent() != null) {
                    UmengTrackingAgent.getInstance(_context).sendEvent("home_nearbyvideo");
                    cid = nearByList.get(2).getContent().getCid();
                    TimelineDetailPageActivity.show((BaseActivity)_context, cid, 3);
                }
                break;
            case R.id.avatar_iv2:
                if (nearByList.size() > 2 && nearByList.get(2).getUser() != null) {
                    UmengTrackingAgent.getInstance(_context).sendEvent("home_nearbyavatar");
                    uid = nearByList.get(2).getUser().getUid();
                    ProfileActivity.show((BaseActivity)_context, uid);
                }
                break;
            case R.id.video_thumb3_iv:// 跳转到视频详情
                if (nearByList.size() > 3 && nearByList.get(3).getContent() != null) {
                    UmengTrackingAgent.getInstance(_context).sendEvent("home_nearbyvideo");
                    cid = nearByList.get(3).getContent().getCid();
                    TimelineDetailPageActivity.show((BaseActivity)_context, cid, 3);
                }
                break;
            case R.id.avatar_iv3:
                if (nearByList.size() > 3 && nearByList.get(3).getUser() != null) {
                    uid = nearByList.get(3).getUser().getUid();
                    ProfileActivity.show((BaseActivity)_context, uid);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location keeps the earlier coordinates (null on the first call), and a load is
        // still started.
        if (aMapLocation != null) {
            geoLat = aMapLocation.getLatitude();
            geoLng = aMapLocation.getLongitude();
        }
        LoadNearByData((BaseActivity)_context);
    }

    @Override
    public void onLocationTimeOut() {
        LoadNearByData((BaseActivity)_context);
    }

}
