/*
 * Shows a list of nearby users, with pull-to-refresh and load-more, from the device's location. A
 * location fix (or the fixed value 999.0 on failure) feeds initData, which waits until the host
 * activity's token manager exists and then starts a RELOAD through LoadNearData. One shared
 * NearSubLoader fetches pages, and handData merges them into mItemlist, which the adapter reads
 * directly. hasData and hasNoMoreData switch between the list and the empty-state layout and end
 * the refresh animation. The host activity must be both a BaseActivity and a NearFriendsActivity,
 * because both casts are made on mContext.
 */
package com.duanqu.qupai.ui.friend.near;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NearSubstanceForm;
import com.duanqu.qupai.dao.http.loader.NearSubLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.AMapLocationManager;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreListViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;

import java.util.ArrayList;
import java.util.List;

public class NearFriendsFragment extends BaseFragment implements AdapterView.OnItemClickListener, AMapLocationManager.AMapLocationCallback {
    public final static int ERROT_CODE_NETWORK = 1001;
    public final static int ERROR_CODE_FAILURE_INFO = 0x21;
    public final static int ERROR_CODE_FAILURE_LOCATION = 0x22;
    private NearFriendsAdapter mAdapter;
    private Context mContext;
    private ListView listview;
    private PtrFrameLayout mPtrFrameLayout;
    private LinearLayout progress_near_layout;
    private LinearLayout hasNoDataLayout;
    private TextView hasNoMoreData;
    private TokenClient tokenClient;
    private float longitude;
    private float latitude;
    private int sex = -1;
    /**
     * Backing list for the adapter, handed over as the same object through _comonAdapterHelper. It
     * is cleared and refilled on RELOAD and UP, and appended to on NEXT.
     */
    private ArrayList<Object> mItemlist = new ArrayList<Object>();
    private NearSubLoader mNearSubLoader;
    private AMapLocationManager mAMapLocationManager;
    /**
     * Whether the loader has pages after the current one. The refresh-complete handler passes it
     * to the load-more footer, so it must be set before refreshComplete is called.
     */
    private boolean hasMore = true;
    /**
     * Last nonzero AMap location error code. hasNoMoreData compares it to 34 to pick its message.
     */
    private int errorCode;
    public static NearFriendsFragment newInstance() {
        NearFriendsFragment mFragment = new NearFriendsFragment();
        return mFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_near_friends_layout,null,false);
        tokenClient = ((BaseActivity)mContext).getTokenClient();
        initView(view,inflater);
        initLocation();
        return view;
    }
    private void initLocation(){
        mAMapLocationManager=new AMapLocationManager(this);
        mAMapLocationManager.init(mContext);
    }

    /**
     * 初始化view
     *
     * @param rootView
     */
    private void initView(View rootView, LayoutInflater inflater) {
        progress_near_layout = (LinearLayout) rootView.findViewById(R.id.progress_near_layout);
        hasNoDataLayout = (LinearLayout) rootView.findViewById(R.id.has_no_data_layout);
        hasNoMoreData = (TextView) rootView.findViewById(R.id.has_no_more_data);
        mAdapter = new NearFriendsAdapter(mContext, _comonAdapterHelper);
        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptr_frame_layout);
        // Keeps the refresh header showing for a minimum time, so a fast response does not just
        // flicker.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the list view rather than the content argument, so a pull starts a refresh
                // only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listview, header);
            }
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                if (mNearSubLoader != null) {
                    // Does nothing until a first LoadNearData call has created the loader. After
                    // that it reuses the arguments from the latest init.
                    mNearSubLoader.loadData(DataLoader.LoadType.UP);
                }
            }
        });
        listview = (ListView) rootView.findViewById(R.id.listview);
        // use the default attrs.
        final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (mNearSubLoader != null) {
                    mNearSubLoader.loadData(DataLoader.LoadType.NEXT);
                }
            }
        });
        // Routes the list's scroll events to the container so that reaching the bottom fires
        // onLoadMore.
        listview.setOnScrollListener(loadMoreListViewContainer.getLoadMoreOnScrollListener());
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                Log.d("SmsLoadMore", "complete");
                // Runs after every refreshComplete. It tells the footer whether more pages exist
                // using the hasMore value that handData or hasNoMoreData has just set.
                loadMoreListViewContainer.loadMoreFinish(false, hasMore, -1);
                mAdapter.notifyDataSetChanged();
            }
        });
        listview.setDrawingCacheEnabled(false);
        listview.setFooterDividersEnabled(false);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);
    }
    /**
     * Scrolls to the top, shows the refresh header and reloads page UP with the given sex and the
     * last known coordinates. The sex field is not updated, so later location changes still use
     * the field's value.
     */
    public void flushNewData(int sex) {
        listview.setSelection(0);
        mPtrFrameLayout.autoRefresh(false);
        LoadNearData(this.longitude, this.latitude, sex, DataLoader.LoadType.UP);
    }

    public void changeLocation(float longitude, float latitude) {
        initData(longitude, latitude, sex);
    }

    /**
     * Loads only when tokenClient is set and a user form exists. If the token manager is not ready
     * yet, the load is put off to a callback registered on the host activity, and it runs once
     * that manager appears.
     */
    private void initData(final float longitude, final float latitude, final int sex) {
        if (tokenClient != null) {
            if (tokenClient.getTokenManager() == null) {
                ((BaseActivity)mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                    @Override
                    public void onTokenManagerAvailable() {
                        if (tokenClient.getTokenManager().getUserForm() != null) {
                            Log.d("DynLoader", "innerInit");
                            LoadNearData(longitude, latitude, sex, DataLoader.LoadType.RELOAD);
                        }
                    }
                });
            } else {
                if (tokenClient.getTokenManager().getUserForm() != null) {
                    Log.d("DynLoader", "innerInit");
                    LoadNearData(longitude, latitude, sex, DataLoader.LoadType.RELOAD);
                }
            }
        }
    }

    /**
     * Packs the request arguments as [longitude, latitude] plus sex when it is not -1. For
     * example, sex 1 gives three arguments and sex -1 gives two.
     */
    private void LoadNearData(float longitude, float latitude, int sex, DataLoader.LoadType type) {
        List<Object> args = new ArrayList<Object>();
        args.add(longitude);
        args.add(latitude);
        if (sex != -1) {
            args.add(sex);
        }
        // The loader is created once and reused. Each call re-inits it with the new listener and
        // arguments, so pull-to-refresh and load-more afterwards request pages for these
        // coordinates.
        if (mNearSubLoader == null) {
            mNearSubLoader = new NearSubLoader(tokenClient);
        }
        mNearSubLoader.init(new LoadListenner() {

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                // A failed load-more keeps the items already shown; any other load error shows the
                // empty state, whatever the code.
                if (operation == DataLoader.LoadType.NEXT && !mItemlist.isEmpty()) {
                    mPtrFrameLayout.refreshComplete();
                } else {
                    hasNoMoreData(false);
                }
            }

            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                progress_near_layout.setVisibility(View.GONE);
                // The progress view is hidden before any data handling, so it is hidden even when
                // data is null.
                handData(data, statecode, operation);
            }
        }, null, args);
        mNearSubLoader.loadData(type);
    }

    /**
     * 处理数据
     *
     * @param data
     * @param statecode
     * @param operation
     */
    private void handData(Object data, int statecode, DataLoader.LoadType operation) {
        // A null result changes nothing. A non-empty list replaces the items on RELOAD and UP, and
        // is appended on NEXT.
        if (null != data) {
            List<Object> datalist = ((List<Object>) data);
            if (datalist != null && datalist.size() > 0) {
                if (operation == DataLoader.LoadType.RELOAD) {
                    mItemlist.clear();
                    mItemlist.addAll(datalist);
                } else if (operation == DataLoader.LoadType.NEXT) {
                    mItemlist.addAll(datalist);
                } else if (operation == DataLoader.LoadType.UP) {
                    mItemlist.clear();
                    mItemlist.addAll(datalist);
                }
                // The loader's last-page flag is checked after the load, so hasMore reflects the
                // page just received.
                if (mNearSubLoader.isLastPage()) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                // 刷新完成
                hasData();
                mPtrFrameLayout.refreshComplete();
                mAdapter.notifyDataSetChanged();
            } else {
                // An empty NEXT page that is not the last page asks for the next page right away.
                // This repeats until a non-empty page or the last page arrives.
                if (operation == DataLoader.LoadType.NEXT) {
                    if (mNearSubLoader.isLastPage()) {
                        hasMore = false;
                        mPtrFrameLayout.refreshComplete();
                    } else {
                        hasMore = true;
                        mNearSubLoader.loadData(DataLoader.LoadType.NEXT);
                    }
                } else {
                    // 没有数据
                    hasNoMoreData(false);
                }
            }
        }
    }

    /**
     * Switches to the empty state: it hides the menu limit, the progress view and the list, then
     * sets a message. The message is the location hint if isLocationFailed is true, otherwise one
     * of two no-data texts chosen by errorCode. isAdded guards every getResources call, so a
     * detached fragment skips the text but still updates the views.
     */
    private void hasNoMoreData(boolean isLocationFailed) {
        Log.d("mContext", "" + mContext);
        ((NearFriendsActivity) mContext).setMenuLimitVisible(View.GONE);
        progress_near_layout.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
        hasNoDataLayout.setVisibility(View.VISIBLE);
        if (isLocationFailed) {
            if(isAdded()) {
                hasNoMoreData.setText(getResources().getString(R.string.near_update_location));
            }
        } else {
            // mNearSubLoader is dereferenced here, so this branch needs a load to have created it
            // first.
            if (mNearSubLoader.isLastPage()) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            if (errorCode == 34) {
                if(isAdded()) {
                    hasNoMoreData.setText(getResources().getString(R.string.near_no_more_nodate));
                }
            }else{
                if(isAdded()) {
                    hasNoMoreData.setText(getResources().getString(R.string.near_list_no_more_data));
                }
            }
        }
        // 刷新完成
        mPtrFrameLayout.refreshComplete();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the list and hides the empty state. It also tells the host NearFriendsActivity to show
     * its menu limit and calls its setNeedPerfecct.
     */
    private void hasData() {
        ((NearFriendsActivity) mContext).setMenuLimitVisible(View.VISIBLE);
        ((NearFriendsActivity)mContext).setNeedPerfecct();
        mPtrFrameLayout.refreshComplete();
        listview.setVisibility(View.VISIBLE);
        hasNoDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates and cancels any request in flight, so no callback reaches this
        // fragment after it is destroyed.
        mAMapLocationManager.stopLocation();
        if (mNearSubLoader != null) {
            mNearSubLoader.cancel();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Treats the clicked position as an index into mItemlist, and expects each item to be a
        // NearSubstanceForm.
        NearSubstanceForm nearForm = (NearSubstanceForm) mItemlist.get(position);
        ProfileActivity.show(NearFriendsFragment.this.getActivity(), nearForm.getSubscriber().getUid());
    }

    /**
     * 供适配器访问数据列表
     */
    CommonAdapterHelper _comonAdapterHelper = new CommonAdapterHelper() {
        @Override
        public Object getItemList() {
            // Returns the live list, not a copy, so later changes reach the adapter after
            // notifyDataSetChanged.
            return mItemlist;
        }
        @Override
        public int deleteItem(int position) {
            return 0;
        }

        @Override
        public void deleteItem(Object item) {

        }
        @Override
        public void notifyChange() {
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onLocationChanged(AMapLocation mAMapLocation) {
        Log.d("onLocationChanged", "near:longitude" + longitude + "latitude" + latitude);
        // Only error code 0 counts as a fix. The doubles are converted to float through their
        // string form, which rounds them to float precision.
        if (mAMapLocation != null && mAMapLocation.getErrorCode() == 0) {
            longitude = Float.parseFloat(mAMapLocation.getLongitude() + "");
            latitude = Float.parseFloat(mAMapLocation.getLatitude() + "");
        }else{
            // On failure or a null location both coordinates become 999.0. errorCode is kept only
            // when a location object arrived.
            longitude=Float.parseFloat("999.0");
            latitude=Float.parseFloat("999.0");
            if (mAMapLocation != null) {
                errorCode=mAMapLocation.getErrorCode();
            }
        }
        // Every callback, failed or not, triggers a RELOAD with the current coordinates.
        initData(longitude, latitude, sex);
    }
    @Override
    public void onLocationTimeOut(){
        // Only stores 999.0 for both coordinates. No load is started from here.
        longitude=Float.parseFloat("999.0");
        latitude=Float.parseFloat("999.0");
    }
}
