/*
 * Shows one user's profile as a single RecyclerView. Its first rows are a cover header and a tab
 * bar, followed by that user's posted videos (as a list or a two-column grid) or the videos they
 * liked. Once the token manager is ready, initData picks a like model and starts three loads:
 * loadUser fills userDtail and the headers, firstLoadData pages posts into mVideoTabPageItem
 * through a ProfileCreateLoader, and likeLoadData pages likes into mLikeTabPageItem through the
 * LikeModel. mRequestType names the current tab and decides which list commentAdapterHelper
 * exposes, which loader refresh and load-more call, and which layout manager is attached. An empty
 * tab gets the shared noContentView as a footer, and the list's scale callback zooms the
 * background image through an image matrix.
 */
package com.duanqu.qupai.ui.profile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManagerQuirksFixed;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.ProfileCreateLoader;
import com.duanqu.qupai.dao.http.loader.UserCenterLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.adapter.MyVideoListIntermediary;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.home.RecyclerViewAutoPlayScrollHelper;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.ui.utils.ChangeUserCover;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.utils.ResourcesUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.ClipView;
import com.duanqu.qupai.widget.LoadMoreRecyclerView;
import com.duanqu.qupai.widget.ProfileCover;
import com.duanqu.qupai.widget.ProfileCoverTab;
import com.duanqu.qupai.widget.ProfileGridLayoutManager;
import com.duanqu.qupai.widget.ProfileLinearLayoutManager;
import com.duanqu.qupai.widget.ProfileRecyclerView;
import com.duanqu.qupai.widget.RecordButtonGestureDetectorListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ProfileCover.UploadBannerHelp so the cover widgets and mChangeUserCover can call back
 * into onUploadBanner, onUploadAvtar and onUploadActarSuccess; onCreateView registers the fragment
 * through setmUploadBannerHelp.
 */
public class ProfileFragment extends Fragment implements ProfileCover.UploadBannerHelp {
    /**
     * Bundle key under which mPhotoChangeType is saved in onSaveInstanceState and read back in
     * onViewStateRestored, so the pending cover change type outlives recreation of the fragment.
     */
    private static final String BK_CHANGE_TYPE = "bk_change_type";
    /**
     * Image options for the background image: the same placeholder drawable is shown for an empty
     * URI, on failure and while loading, and results are cached both in memory and on disk.
     */
    public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.package_icon_pc)
            .showImageOnFail(R.drawable.package_icon_pc)
            .showImageOnLoading(R.drawable.package_icon_pc)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
    /**
     * Drives picking, saving and uploading a new background or avatar. onCreate wires it to this
     * fragment, the token client and mCoverHandler, and onActivityResult forwards picker results
     * to it.
     */
    public ChangeUserCover mChangeUserCover = new ChangeUserCover();
    /**
     * Latest user details. It stays null until loadUser's first success, or until its error path
     * builds a blank form. Callbacks that update counts check it for null first, but
     * commentAdapterHelper.deleteItem does not.
     */
    public SubscriberDetailForm userDtail;
    public static final int REQUSET_TYPE_EDIT_INFO = 800;
    public static final int RESELUT_TYPE_SET_LIMIT = 700;
    public static final int PROFILE_EDIT_FOR_VIDEO = 900;
    public static final int NETWORK_ERROR = 4;
    private static final int GRID_SPAN = 2;
    /**
     * Profile owner's id. getArgumentsData reads it with getLong, which yields 0 when the "uid"
     * key is absent. initActionBar and getNoContentFooter treat 0 like the signed-in user's own
     * id.
     */
    private Long uid;
    private Context mContext;
    private TokenClient tokenClient;
    private LinearLayoutManager mLinearLManager;
    private GridLayoutManagerQuirksFixed mGridLManager;
    private MyVideoListIntermediary mListIntermediary;
    private RecyclerViewHeaderFooterAdapter mCurrAdapter;
    private ProfileCoverTab mProfileCoverTab;
    private ProfileCover mProfileCoverHeader;
    private FrameLayout mWaitingBar;
    /**
     * Current tab: TAB_VIDEO_ME, TAB_VIDEO_GIRD or TAB_VIDEO_LIKE; it starts on the posts list.
     * onTabClick sets it before anything else reads it.
     */
    private int mRequestType = 1;
    /**
     * Measured height of the cover header, rewritten on every global layout pass;
     * scrollRecyclerView uses it to compute the offset needed after a layout manager swap.
     */
    private int mProfileCoverHeight;
    /**
     * Vertical offset computed by scrollRecyclerView and applied once by notifyDataSetChange while
     * needScroll is set.
     */
    private int mScrollY;
    private ProfileRecyclerView mRecyclerView;
    /**
     * Last value given to setUserVisibleHint; onResume resumes autoplay only when this is true.
     */
    private boolean isVisibleToUser;
    /**
     * Created in initAdapters, so it is null until the first load setup finishes; every use checks
     * for null.
     */
    private RecyclerViewAutoPlayScrollHelper autoPlayHelper;
    private int mShowIndex = 1;
    private ProfileCreateLoader mCreateLoader;
    /**
     * Backing lists of the two data sets. The list tab and the grid tab share mVideoTabPageItem,
     * which is why switching between them needs no reload.
     */
    private TabPageItem mVideoTabPageItem = new TabPageItem();
    private TabPageItem mLikeTabPageItem = new TabPageItem();
    public static final int TAB_VIDEO_ME = 1;
    public static final int TAB_VIDEO_GIRD = 2;
    public static final int TAB_VIDEO_LIKE = 3;
    private int CREATE_TYPE = TAB_VIDEO_ME;//我发布的
    private int CREATE_GRID_TYPE = TAB_VIDEO_GIRD;//我发布的（宫位）
    private int LIKE_TYPE = TAB_VIDEO_LIKE;//我喜欢的
    /**
     * On the home screen this is the host QupaiActivity's shared mLikeModel; otherwise initData
     * creates a fresh one. Its released and update flags drive flushNewData.
     */
    private LikeModel likeModel;
    private UserCenterLoader userLoader;
    /**
     * Read from the IS_HOME argument. It selects the host activity type cast in initData and
     * initAdapters, the initial no-data text, and whether the up button is shown.
     */
    private boolean isHome = true;
    /**
     * Set to true by refreshAll and passed to the cover header's setData on later user loads.
     */
    private boolean isEdit = false;
    public boolean titleIsVisible = false;
    /**
     * Set when handleError receives code 20407 and read by getNoContentFooter to pick the posts
     * footer text; nothing in this class sets it back to false.
     */
    private boolean isNotLookFriend = false;
    /**
     * True when the list cannot scroll further down. The scroll listener and the gesture listener
     * from initAdapters both write it, and together with mHasMore it decides whether the action
     * button is shown when scrolling stops.
     */
    private boolean mIsEnd;
    /**
     * True until loadUser's first success. It is passed to the header and tab setData calls, and
     * while it is true a tab click does not call showNoContentFooter.
     */
    private boolean isFirst = true;
    private SinaBindEntry sinaBind;
    private ActionBar actionbar;
    private int mPhotoChangeType;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Screen width in pixels, taken once in onCreate; the background scale factor is this width
     * divided by the image width.
     */
    private int screenWidth;

    private ImageView ivBackground;
    private View noContentView;
    private TextView tvNoData;
    public static final int GONE = 0;
    public static final int VISIBLE = 1;

    /**
     * Values computed when a background image is set (by setIvBackground, or by the
     * default-drawable path in loadUser). scaleBackgroundImage adds its df argument to initScale
     * and initTranslate.
     */
    private float initImageWidth;
    private float initImageHeight;
    private float initScale = 1.0f;
    private float initTranslate;

    /**
     * Whether the current tab has another page. It is returned by onCanLoadMore and should be
     * changed through setHasMore, except where onTabClick deliberately assigns it directly.
     */
    private boolean mHasMore = false;
    /**
     * Whether the current tab shows no items; setHasMore only calls noMoreData when this is false.
     */
    private boolean mIsEmpty = true;
    /**
     * Set by getRelationList to a string resource for relations 2 and 3.
     */
    private int customText = -1;
    /**
     * Set by scrollRecyclerView when a layout manager swap needs a compensating scroll;
     * notifyDataSetChange consumes it and clears it.
     */
    private boolean needScroll = false;

    /**
     * Stores the user form under "user", but getArgumentsData reads only "uid" and "IS_HOME", so a
     * fragment built here ends up with uid 0.
     */
    public static ProfileFragment newInstance(SubscriberForm subUser, boolean isHome) {
        ProfileFragment mFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", subUser);
        bundle.putBoolean("IS_HOME", isHome);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    /**
     * The id is stored as a Serializable Long; getArgumentsData reads it back with getLong.
     */
    public static ProfileFragment newInstance(long uid, boolean isHome) {
        ProfileFragment mFragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("uid", uid);
        bundle.putBoolean("IS_HOME", isHome);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    /**
     * mRecyclerView is assigned in onCreateView, so this must not be called before the view
     * exists.
     */
    public void setSelectSigleTop() {
        mRecyclerView.onResume();
    }

    /**
     * Loads asynchronously. The placeholder from mOptionsUserIcon shows until onLoadingComplete
     * replaces it with the matrix-scaled bitmap; on failure the result is only logged and the fail
     * placeholder stays.
     */
    private void loadBackgroundImage(String url) {
        imageLoader.displayImage(url, ivBackground, mOptionsUserIcon, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Log.d("ProfileFragment", "Load image failed");
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                setIvBackground(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * Fits the image to the screen width. Example: on a 1080 px screen a 720 px bitmap gives
     * factor 1.5, so initScale is 1.5 and initTranslate is 0; a 1440 px bitmap gives 0.75, so
     * initScale stays 1 and initTranslate becomes 0.25. The final scaleBackgroundImage(0) applies
     * the matrix for the new values.
     */
    private void setIvBackground(Bitmap bitmap) {
        float scaleFactor = screenWidth * 1.0f / bitmap.getWidth();
        initScale = scaleFactor < 1.0f ? 1.0f : scaleFactor;
        initTranslate = scaleFactor < 1.0f ? 1.0f - scaleFactor : 0.0f;
        initImageWidth = bitmap.getWidth();
        initImageHeight = bitmap.getHeight();
        ivBackground.setScaleType(ImageView.ScaleType.MATRIX);
        ivBackground.setScaleX(initScale);
        ivBackground.setScaleY(initScale);
        ivBackground.invalidate();
        ivBackground.setImageBitmap(bitmap);
        scaleBackgroundImage(0.0f);
    }

    /**
     * Matrix.setScale resets the matrix before postTranslate, so repeated calls with different df
     * values replace each other instead of piling up. The translation shifts the image left by
     * half of its added width. Example: with width 720, initScale 1.5, initTranslate 0 and df 0.2,
     * the scale is 1.7 and tx is -72.
     */
    private void scaleBackgroundImage(float df) {
        ivBackground.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = ivBackground.getImageMatrix();
        matrix.setScale(initScale + df, initScale + df);
        float tx = -0.5f * initImageWidth * (initTranslate + df);
        float ty = -0.5f * initImageHeight * (initTranslate + df);
        matrix.postTranslate(tx, ty);
        ivBackground.setImageMatrix(matrix);
        ivBackground.invalidate();
    }

    @Override
    public void onStart() {
        // Re-enables the no-data button, which mShotMoreworksButtonListener disables when it
        // starts recording, so the button works again after returning to this screen.
        if (noContentView != null) {
            Button button = (Button) noContentView.findViewById(R.id.btn_leftMyModel);
            button.setClickable(true);
        }
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Cancels loads still in flight for posts, user and likes. Each loader is only created
        // after initData, which is why each one is checked for null.
        if (mCreateLoader != null) {
            mCreateLoader.cancel();
        }
        if (userLoader != null) {
            userLoader.cancel();
        }
        if (likeModel != null) {
            likeModel.cancel();
        }
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host activity must be a BaseActivity. mChangeUserCover is wired here, before any
        // view exists, because onActivityResult and onViewStateRestored forward to it.
        tokenClient = ((BaseActivity) getActivity()).getTokenClient();
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        mChangeUserCover.setFragment(this);
        mChangeUserCover.setTokenClient(tokenClient);
        mChangeUserCover.setHandler(mCoverHandler);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is first set here, and getArgumentsData must run before the isHome check below
        // and before initData reads uid.
        mContext = getActivity();
        View rootView = FontUtil.applyFontByInflate(mContext, R.layout.fragment_my_qupai_recyclerview, null, false);
        getArgumentsData();

        setHasOptionsMenu(true);
        actionbar = getActivity().getActionBar();
        /*recyclerView related*/
        mRecyclerView = (ProfileRecyclerView) rootView.findViewById(R.id.rv_QupaiVideoList);
        ivBackground = (ImageView) rootView.findViewById(R.id.iv_background);
        // Chooses the initial empty-list text by whether this is the home profile or another
        // user's profile.
        if (!isHome) {
            noContentView = NoDataViewUtil.getNoDataView(mContext, mShotMoreworksButtonListener, R.string.tv_noThreadForTouristHomeVideoList);
        } else {
            noContentView = NoDataViewUtil.getNoDataView(mContext, mShotMoreworksButtonListener, R.string.tv_noThreadForMyVideoList);
        }
        tvNoData = (TextView) noContentView.findViewById(R.id.tv_NoDataTips);
        // The header and tab views are built with the current mRequestType and only become list
        // rows when initAdapters adds them as adapter headers.
        mProfileCoverHeader = new ProfileCover(this, mRequestType);
        // This listener is never removed, so mProfileCoverHeight is refreshed after every layout
        // pass of the header.
        mProfileCoverHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mProfileCoverHeight = mProfileCoverHeader.getMeasuredHeight();
            }
        });
        // The header's clip view is handed to the list and takes taps. A tap starts a background
        // change (type 0) only when user details have loaded, they belong to the signed-in user,
        // and this is the home profile.
        ClipView clipView = mProfileCoverHeader.getClipView();
        mRecyclerView.setClipView(clipView);
        clipView.setClipAreaClickListener(new ClipView.ClipAreaClickListener() {
            @Override
            public void onClick() {
                if (userDtail != null && userDtail.getUid() == tokenClient.getUid() && isHome) {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("me_bg");
                    changePhoto(userDtail, 0);
                }
            }
        });
        mChangeUserCover.setmUploadBannerHelp(this);
        mProfileCoverTab = new ProfileCoverTab(this, mRequestType);
        mWaitingBar = (FrameLayout) rootView.findViewById(R.id.bar_waiting);

        /*recyclerView setOnRefreshListener*/

        mRecyclerView.setRefreshListener(new ProfileRecyclerView.PullDownToRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                if (mRequestType == CREATE_TYPE || mRequestType == CREATE_GRID_TYPE) {
                    mCreateLoader.loadData(DataLoader.LoadType.UP);
                } else if (mRequestType == LIKE_TYPE) {
                    likeLoadData(DataLoader.LoadType.UP);
                }
                loadUser();
            }

            @Override
            public void onRefreshCompleted() {
                mCurrAdapter.notifyDataSetChanged();
            }
        });

        /*recyclerView setOnAutoLoadMoreListener*/

        mRecyclerView.setAutoLoadMoreListener(new LoadMoreRecyclerView.AutoLoadMoreListener() {
            @Override
            public void onAutoLoadMore() {
                if (mRequestType == CREATE_TYPE || mRequestType == CREATE_GRID_TYPE) {
                    mCreateLoader.loadData(DataLoader.LoadType.NEXT);
                } else if (mRequestType == LIKE_TYPE) {
                    likeLoadData(DataLoader.LoadType.NEXT);
                }
            }

            @Override
            public void onAutoLoadComplete() {
                if (!mHasMore) {
                    mRecyclerView.noMoreData();
                } else {
                    mRecyclerView.hasMoreData();
                }
            }

            @Override
            public boolean onCanLoadMore() {
                return mHasMore;
            }
        });
        // Runs after the listeners above are set, because it shows mWaitingBar and its loads call
        // back into mRecyclerView; the false argument starts the user, posts and likes loads.
        initData(false);

        /*recycleview's scroll listener, dealWith clipView*/
        mRecyclerView.setOnScrollStateChangeListener(new ProfileRecyclerView.ScrollStateChangeListener() {
            @Override
            public void gotoTop(boolean arrivte) {
                if (arrivte) {
                    mProfileCoverHeader.fillView();

                } else {
                    mProfileCoverHeader.clipView(true);
                }
            }

            @Override
            public void initScroll() {
                //when recycleView init, refresh clipView
                mProfileCoverHeader.clipView(false);
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only when scrolling stops does the autoplay helper re-evaluate which video to
                // play, so nothing is switched during a fling.
                if (autoPlayHelper != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayHelper.onScroll();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The list reports a scale delta, which is applied on top of the initial background scale
        // and translation.
        mRecyclerView.setOnImageScaleListener(new ProfileRecyclerView.ImageScaleListener() {
            @Override
            public void onImageScale(float df) {
                scaleBackgroundImage(df);
            }
        });
        return rootView;
    }

    /**
     * changeType 0 changes the background and 1 changes the avatar, matching the branches in
     * mCoverHandler.onSaveFinish. The type is also kept in mPhotoChangeType so onSaveInstanceState
     * can save it.
     */
    public void changePhoto(SubscriberDetailForm userInfo, int changeType) {
        mChangeUserCover.startChangeUserCover(this, mCoverHandler, tokenClient, userInfo, changeType);
        mPhotoChangeType = changeType;
    }

    /**
     * Only onSaveFinish acts. On status 200 it shows a toast and updates the background or avatar
     * in place from the saved bitmap, without reloading the user.
     */
    ChangeUserCover.CallbackHandler mCoverHandler = new ChangeUserCover.CallbackHandler() {
        @Override
        public void onUploadFinish(boolean success, String url, int statusCode, String message) {

        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {

        }

        @Override
        public void onSaveFinish(boolean success, Bitmap bitmap, int statusCode, String message, int changeType) {
            if (statusCode == 200) {
                ToastUtil.showToast(getActivity(), "编辑成功");
                // 0: background, 1: avatar
                if (changeType == 0) {
                    setIvBackground(bitmap);
                } else if (changeType == 1) {
                    mProfileCoverHeader.updateAvatar(bitmap);
                }
            }
        }

        @Override
        public void resumePlay() {
        }
    };

    /**
     * Pauses or resumes the autoplay video as the fragment's page is hidden or shown. When shown,
     * it also shows the action button and configures the action bar, either now or once the token
     * manager becomes available.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (null != autoPlayHelper) {
            if (isVisibleToUser) {
                autoPlayHelper.resumePlay();
            }else {
                autoPlayHelper.stopLastPlay();
            }
        }
        // Stored before the visible branch runs so that onResume sees the latest visibility.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            ((BaseActivity) getActivity()).showActionButton();
            if (tokenClient.getTokenManager() == null) {
                ((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                    @Override
                    public void onTokenManagerAvailable() {
                        initActionBar();
                    }
                });
            } else {
                initActionBar();
            }
            mProfileCoverHelp.resumePlay();
            Log.w("AutoPlay", "当profileTab可见时回复正在播放的视频.");
        } else {
            Log.w("AutoPlay", "当profileTab不可见时停止正在播放的视频.");
            mProfileCoverHelp.stopPlay();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved after super so the type survives recreation; onViewStateRestored hands it back to
        // mChangeUserCover.
        outState.putInt(BK_CHANGE_TYPE, mPhotoChangeType);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Defaults to 0, the background type, if the key is missing; setChangeType keeps
            // mChangeUserCover in step with the restored value.
            mPhotoChangeType = savedInstanceState.getInt(BK_CHANGE_TYPE, 0);
            mChangeUserCover.setChangeType(mPhotoChangeType);
        }
    }

    @Override
    public void onPause() {
        // Stops the playing video; onResume restarts it only if the page is still the visible one.
        if (autoPlayHelper != null) {
            autoPlayHelper.stopLastPlay();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
       if (autoPlayHelper != null && isVisibleToUser) {
           autoPlayHelper.resumePlay();
       }
        mRecyclerView.onResume();

        super.onResume();
    }

    /**
     * Both branches run the same steps; the first defers them until the token manager exists.
     * Nothing runs until a signed-in user form exists. uid falls back to the token's id only when
     * arguments exist and uid is still null. The like model is picked by isHome and bound to the
     * client and uid. The loads start, then the action bar and adapters are set up. The only
     * caller here passes false, which starts the user, posts and likes loads.
     */
    private void initData(final boolean onlyLoadUser) {
        showWaiting();
        if (tokenClient.getTokenManager() == null) {
            ((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    if (tokenClient.getTokenManager().getUserForm() != null) {
                        if (getArguments() != null && uid == null) {
                            uid = tokenClient.getUid();
                        }
                        ((BaseActivity) mContext).invalidateOptionsMenu();
                        // On the home profile the host must be a QupaiActivity, because its shared
                        // mLikeModel is reused instead of creating one.
                        if (isHome) {
                            likeModel = ((QupaiActivity) mContext).mLikeModel;
                        } else {
                            likeModel = LikeModel.newInstance();
                        }
                        likeModel.setmClient(tokenClient);
                        likeModel.setUid(uid);
                        if (onlyLoadUser) {
                            loadUser();
                        } else {
                            loadUser();
                            firstLoadData();
                            likeLoadData(DataLoader.LoadType.RELOAD);
                        }
                        initActionBar();
                        initAdapters();
                    }
                }
            });
        } else {
            if (tokenClient.getTokenManager().getUserForm() != null) {
                if (getArguments() != null && uid == null) {
                    uid = tokenClient.getUid();
                }
                ((BaseActivity) mContext).invalidateOptionsMenu();
                if (isHome) {
                    likeModel = ((QupaiActivity) mContext).mLikeModel;
                } else {
                    likeModel = LikeModel.newInstance();
                }
                likeModel.setmClient(tokenClient);
                likeModel.setUid(uid);
                if (onlyLoadUser) {
                    loadUser();
                } else {
                    loadUser();
                    firstLoadData();
                    likeLoadData(DataLoader.LoadType.RELOAD);
                }
                initActionBar();
                initAdapters();
            }
        }
    }

    /**
     * Without arguments uid stays null and isHome keeps its default of true; with arguments a
     * missing "uid" key becomes 0.
     */
    private void getArgumentsData() {
        if (getArguments() != null) {
            uid = getArguments().getLong("uid");
            isHome = getArguments().getBoolean("IS_HOME");
        }
    }

    /**
     * Tab-bar callback. The tab state is switched first; after the first user load the empty
     * footer is refreshed for the new tab; then flushNewData reloads the tab if the like model
     * flagged a change.
     */
    ProfileCoverTab.ProfileCoverHelp mProfileCoverHelp = new ProfileCoverTab.ProfileCoverHelp() {
        @Override
        public void onTabClicked(int tabIndex) {
            onTabClick(tabIndex);
            if (!isFirst) {
                showNoContentFooter(tabIndex);
            }
            flushNewData();
        }

        @Override
        public void stopPlay() {
        }

        @Override
        public void resumePlay() {
        }
    };

    /**
     * The host must be a QupaiActivity when isHome is true and a ProfileActivity otherwise,
     * because sinaBind is read from it. The grid manager is created here, but only onTabClick
     * attaches it; the list starts with the linear manager.
     */
    private void initAdapters() {
        if (isHome) {
            sinaBind = ((QupaiActivity) mContext).sinaBind;
        } else {
            sinaBind = ((ProfileActivity) mContext).sinaBind;
        }
        mLinearLManager = new ProfileLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLManager);
        autoPlayHelper = new RecyclerViewAutoPlayScrollHelper(mRecyclerView);
        autoPlayHelper.init(mContext, tokenClient.getUid());
        mListIntermediary = new MyVideoListIntermediary(getActivity(), likeModel, sinaBind, commentAdapterHelper, autoPlayHelper, tokenClient, 2);
        mGridLManager = new ProfileGridLayoutManager(getActivity(), GRID_SPAN);
        // The adapter wraps the intermediary with the cover header followed by the tab bar, both
        // scrolling with the list.
        mCurrAdapter = new RecyclerViewHeaderFooterAdapter(mLinearLManager, mListIntermediary);
        mCurrAdapter.addHeader(mProfileCoverHeader);
        mCurrAdapter.addHeader(mProfileCoverTab);
        mRecyclerView.setAdapter(mCurrAdapter);
        // mIsEnd is refreshed on every scroll step. When scrolling stops, the action button shows
        // if more pages exist or the list is not at its end, and hides otherwise; while scrolling
        // it is faded. Example: after the last page loads (mHasMore false) and the user scrolls to
        // the bottom, the button hides.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mIsEnd = !mRecyclerView.canScrollVertically(1);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ((BaseActivity) getActivity()).resumeActionButton();
                    if (mHasMore || !mIsEnd) {
                        ((BaseActivity) getActivity()).showActionButton();
                    } else {
                        ((BaseActivity) getActivity()).hideActionButton();
                    }
                } else {
                    ((BaseActivity) getActivity()).fadeActionButton();
                }
            }


        });
        // Show or hide gestures also rewrite mIsEnd, so the next idle state from the scroll
        // listener agrees with what the gesture decided.
        RecordButtonGestureDetectorListener mGestureDetectorListener
                = new RecordButtonGestureDetectorListener(mRecyclerView, new RecordButtonGestureDetectorListener.HideShowListener() {
            @Override
            public void displayRecordButton(boolean show) {
                mIsEnd = !show;
                if (show) {
                    ((BaseActivity) getActivity()).showActionButton();
                } else {
                    ((BaseActivity) getActivity()).hideActionButton();
                }
            }
        }, 20);
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(), mGestureDetectorListener);
        mRecyclerView.addGestureDetector(mGestureDetector);
    }

    /**
     * The clickable flag blocks a second launch: the first tap disables the button and onStart
     * enables it again. Nothing happens until the token manager exists; the recording flow is
     * started for result with the release activity as its next intent.
     */
    View.OnClickListener mShotMoreworksButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button) noContentView.findViewById(R.id.btn_leftMyModel);
            if (button.isClickable()) {
                if (tokenClient.getTokenManager() != null) {
                    button.setClickable(false);
                    Intent publish = new Intent(getActivity(), QupaiReleaseActivity.class);
                    VideoSessionRequests.videoRequest().setNextIntent(publish).startForResult(getActivity(), 65288);
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void showWaiting() {
        // mWaitingBar is assigned in onCreateView, so both helpers need the view to exist.
        mWaitingBar.setVisibility(View.VISIBLE);
    }

    public void cancelWaiting() {
        mWaitingBar.setVisibility(View.GONE);
    }

    /**
     * Creates a new posts loader on each call, passing uid as its only argument, and starts with
     * RELOAD. The listener updates mVideoTabPageItem and the footer for each load type, and ends
     * each branch by hiding the waiting bar.
     */
    private void firstLoadData() {
        Log.d("Loader", "firstLoadData");
        mCreateLoader = new ProfileCreateLoader(tokenClient);
        List<Object> args = new ArrayList<>();
        args.add(uid);
        mCreateLoader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                Log.d("Loader", "FIRST_onLoadEnd" + mCreateLoader.isLastPage());
                // data is cast to List here, so the loader's onLoadEnd must always deliver a list.
                if (((List) data).size() <= 0) {
                    // An empty NEXT page on the last page reuses handleError's 40054 path, which
                    // keeps the items already shown and stops paging. An empty NEXT page that is
                    // not the last one clears the list and shows the empty footer.
                    if (operation == DataLoader.LoadType.NEXT) {
                        mRecyclerView.loadMoreComplete();

                        if (mCreateLoader.isLastPage()) {
                            handleError(40054, data, DataLoader.LoadType.RELOAD);
                        } else {
                            Log.d("onPaddingChange", "UP");
                            mVideoTabPageItem.itemList.clear();
                            showNoContentFooter(TAB_VIDEO_ME);
                        }
                        commentAdapterHelper.notifyChange();
                    } else if (operation == DataLoader.LoadType.UP || operation == DataLoader.LoadType.RELOAD) {
                        Log.d("onPaddingChange", "UP");
                        if (userDtail != null) {
                            // Clearing the released flag keeps flushNewData from triggering
                            // another posts refresh, and the tab's post count is updated from the
                            // loader's total.
                            likeModel.setReleased(false);
                            userDtail.setContentsCount(mCreateLoader.getTotal());
                            mProfileCoverTab.setData(userDtail, mProfileCoverHelp, tokenClient, mRequestType, false);
                        }
                        mVideoTabPageItem.itemList.clear();
                        mRecyclerView.refreshComplelte();
                        showNoContentFooter(TAB_VIDEO_ME);
                        mIsEmpty = true;
                        notifyDataSetChange();
                    }
                    cancelWaiting();
                } else {
                    // With data present the empty footer is removed first. The first notify
                    // reflects that removal, and the final commentAdapterHelper.notifyChange
                    // reflects the new items.
                    mIsEmpty = false;
                    View footerView = getNoContentFooter(TAB_VIDEO_ME);
                    if (footerView != null) {
                        removeFooter(noContentView);
                    }
                    notifyDataSetChange();


                    if (mCreateLoader.isLastPage()) {
                        setHasMore(false);
                    } else {
                        setHasMore(true);
                    }

                    // RELOAD and UP replace the list with the returned page; NEXT appends to it.
                    // UP also refreshes the post count on the tab bar.
                    if (operation == DataLoader.LoadType.RELOAD) {
                        mRecyclerView.refreshComplelte();
                        mVideoTabPageItem.itemList.clear();
                        mVideoTabPageItem.itemList.addAll((List<Object>) data);
                    } else if (operation == DataLoader.LoadType.NEXT) {
                        mVideoTabPageItem.itemList.addAll((List<Object>) data);
                        mRecyclerView.loadMoreComplete();
                    } else if (operation == DataLoader.LoadType.UP) {
                        mRecyclerView.refreshComplelte();
                        likeModel.setReleased(false);
                        if (userDtail != null) {
                            userDtail.setContentsCount(mCreateLoader.getTotal());
                            mProfileCoverTab.setData(userDtail, mProfileCoverHelp, tokenClient, mRequestType, false);
                        }
                        mVideoTabPageItem.itemList.clear();
                        mVideoTabPageItem.itemList.addAll((List<Object>) data);

                    }
                    cancelWaiting();
                    commentAdapterHelper.notifyChange();
                }
            }

            @Override
            public void onLoadError(int errorCode, Object errorMessage, DataLoader.LoadType operation) {
                handleError(errorCode, errorMessage, operation);
            }
        }, null, args);
        mCreateLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    private void getRelationList(SubscriberDetailForm data) {

        // Skipped entirely when the role id is 6. Relations 2 and 3 stop paging and choose a
        // custom text resource; 0 and 1 change nothing.
        if (data.getRoleId() != 6) {
            switch (data.getRelation()) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    setHasMore(false);
                    customText = R.string.tv_blacklistText;
                    mRecyclerView.refreshComplelte();
                    break;
                case 3:
                    setHasMore(false);
                    customText = R.string.tv_notFriendText;
                    mRecyclerView.refreshComplelte();
                    break;
            }
        }
    }

    /**
     * noMoreData is only sent when the view exists and the tab has items, so an empty tab never
     * gets it from here.
     */
    private void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
        if (!mHasMore && mRecyclerView != null && !mIsEmpty) {
            mRecyclerView.noMoreData();
        }
    }

    /**
     * Every code first ends the refresh and load-more states, hides the waiting bar, and clears
     * the released flag. It then works on the posts list whichever tab called it, including the
     * like loader's empty last page. Codes without a branch stop after these common steps.
     */
    protected void handleError(final int errorCode, Object errorMessage, DataLoader.LoadType operation) {
        mRecyclerView.refreshComplelte();
        mRecyclerView.loadMoreComplete();
        cancelWaiting();
        likeModel.setReleased(false);
        if (errorCode == 40056) {
            ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.toast_nomore));
            mVideoTabPageItem.itemList.clear();
            showNoContentFooter(TAB_VIDEO_ME);
            notifyDataSetChange();

        } else if (errorCode == 40054) {
            if (mVideoTabPageItem.itemList.size() > 0) {
                setHasMore(false);
                View footerView = getNoContentFooter(TAB_VIDEO_ME);
                if (footerView != null) {
                    removeFooter(noContentView);
                }
                notifyDataSetChange();
            }
        } else if (errorCode == 20503 || errorCode == 20502 || errorCode == 10005) {
            mVideoTabPageItem.itemList.clear();
            showNoContentFooter(TAB_VIDEO_ME);
            notifyDataSetChange();

        } else if (errorCode == 20407) {
            isNotLookFriend = true;
            mVideoTabPageItem.itemList.clear();
            showNoContentFooter(TAB_VIDEO_ME);
            notifyDataSetChange();
        }
    }

    // splits the list into consecutive chunks of two items
    private List<List<Object>> getlist(List<Object> data) {
        List<List<Object>> rows = new ArrayList<>();
        int size = data.size();
        int start = 0;
        int end = 0;
        // Example: 5 items give the views [0,2), [2,4) and [4,5); an empty list never enters the
        // loop and yields no rows. subList returns views backed by data, not copies.
        while (end != size) {
            end = start + 2;
            if (end >= size) {
                end = size;
            }
            rows.add(data.subList(start, end));
            start = end;
        }
        return rows;
    }


    /**
     * Starts a load for the given type on the shared like model and then installs the listener
     * that maps results onto mLikeTabPageItem.
     */
    private void likeLoadData(DataLoader.LoadType mLoadType) {
        Log.d("Loader", "likeLoadData");
        likeModel.likeDataLoader(mLoadType);
        likeModel.setmLikeLoadListenner(new LikeModel.LikeLoadListenner() {
            @Override
            public void onLoadError(final int errorCode, Object errorMessage, DataLoader.LoadType operation) {
                mRecyclerView.loadMoreComplete();
                likeModel.setUpdate(false);
                Log.d("Loader", "like_onLoadEnd");
                mRecyclerView.refreshComplelte();
                cancelWaiting();
                if (errorCode == 40056) {
                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.toast_nomore));
                } else if (errorCode == 40054) {
                    setHasMore(false);
                    View footerView = getNoContentFooter(TAB_VIDEO_LIKE);
                    if (footerView != null) {
                        removeFooter(noContentView);
                    }
                    notifyDataSetChange();
                } else if (errorCode == 20503) {
                    mLikeTabPageItem.itemList.clear();
                    mRecyclerView.refreshComplelte();
                    showNoContentFooter(TAB_VIDEO_LIKE);
                    notifyDataSetChange();
                } else if (errorCode == 10005) {
                    mLikeTabPageItem.itemList.clear();
                    mRecyclerView.refreshComplelte();
                    showNoContentFooter(TAB_VIDEO_LIKE);
                    notifyDataSetChange();
                }
            }

            @Override
            public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
                // Emptiness is judged from likeModel.getLikeList(), not from data. RELOAD and UP
                // replace the list, and UP also updates the like count on the tab bar and clears
                // the update flag; NEXT appends.
                if (likeModel.getLikeList().size() > 0) {
                    if (likeModel.isLastPage()) {
                        setHasMore(false);
                    } else {
                        setHasMore(true);
                    }
                    if (operation == DataLoader.LoadType.RELOAD || operation == DataLoader.LoadType.UP) {
                        if (operation == DataLoader.LoadType.UP && userDtail != null) {
                            userDtail.setLikeContentsCount(likeModel.getTotal());
                            mProfileCoverTab.setData(userDtail, mProfileCoverHelp, tokenClient, mRequestType, false);
                            likeModel.setUpdate(false);
                        }

                        mRecyclerView.refreshComplelte();
                        mLikeTabPageItem.itemList.clear();
                        mLikeTabPageItem.itemList.addAll((List<Object>) data);
                        notifyDataSetChange();
                    } else if (operation == DataLoader.LoadType.NEXT) {
                        mLikeTabPageItem.itemList.addAll((List<Object>) data);
                        mRecyclerView.loadMoreComplete();
                        notifyDataSetChange();
                    }

                } else {
                    // With no likes, the tab's like count is still refreshed from the model's
                    // total. An empty NEXT on the last page reuses handleError's 40054 path; any
                    // other empty result clears the list.
                    mRecyclerView.loadMoreComplete();
                    if (userDtail != null) {
                        likeModel.setUpdate(false);
                        userDtail.setLikeContentsCount(likeModel.getTotal());
                        mProfileCoverTab.setData(userDtail, mProfileCoverHelp, tokenClient, mRequestType, false);
                    }

                    if (!likeModel.isLastPage() || operation != DataLoader.LoadType.NEXT) {
                        mLikeTabPageItem.itemList.clear();
                        mRecyclerView.refreshComplelte();
                        // While the waiting bar is still showing, the empty footer is not added
                        // here.
                        if (mWaitingBar.getVisibility() == View.GONE) {
                            showNoContentFooter(TAB_VIDEO_LIKE);
                        }
                    } else {
                        handleError(40054, data, DataLoader.LoadType.RELOAD);
                    }
                }
            }
        });
    }

    private void removeFooter(View footView) {
        mCurrAdapter.removeFooter(footView);
    }

    /**
     * Creates a new user loader per call and starts a RELOAD for uid. On success it stores the
     * details, sets the background from the URL or from the default drawable, and feeds the header
     * and tab bar. It then clears isFirst and checks the relation.
     */
    public void loadUser() {
        userLoader = new UserCenterLoader(tokenClient);
        List<Object> args = new ArrayList<>();
        args.add(uid);
        userLoader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
                if (data != null) {
                    userDtail = (SubscriberDetailForm) data;
                    userDtail.setNoData(false);
                    if (!TextUtils.isEmpty(userDtail.getBgimage())) {
                        loadBackgroundImage(userDtail.getBgimage());
                    } else {
                        // Same fit-to-width math as setIvBackground, using the drawable's
                        // intrinsic size. Example: on a 1080 px screen a 540 px drawable gives
                        // initScale 2 and initTranslate 0.
                        Drawable drawable = ResourcesUtil.getDrawable(mContext, R.drawable.package_icon_pc);
                        float scaleFactor = screenWidth * 1.0f / drawable.getIntrinsicWidth();
                        initScale = scaleFactor < 1.0f ? 1.0f : scaleFactor;
                        initTranslate = scaleFactor < 1.0f ? 1.0f - scaleFactor : 0.0f;
                        initImageWidth = drawable.getIntrinsicWidth();
                        initImageHeight = drawable.getIntrinsicHeight();
                        ivBackground.setScaleType(ImageView.ScaleType.MATRIX);
                        ivBackground.setScaleX(initScale);
                        ivBackground.setScaleY(initScale);
                        ivBackground.setImageDrawable(drawable);
                        ivBackground.invalidate();
                        scaleBackgroundImage(0.0f);
                    }
                    mProfileCoverHeader.setData(userDtail, isFirst, tokenClient, isHome, isEdit);
                    mProfileCoverTab.setData(userDtail, mProfileCoverHelp, tokenClient, mRequestType, isFirst);
                    isFirst = false;
                    getRelationList(userDtail);
                }
            }

            @Override
            public void onLoadError(int errorCode, Object errorMessage, DataLoader.LoadType operation) {
                // On failure, if still attached, the form is blanked and marked noData so the
                // header and tab bar render an empty profile; isFirst is not cleared on this path.
                if (mContext != null) {
                    if (userDtail == null)
                        userDtail = new SubscriberDetailForm();
                    userDtail.setNickName("");
                    userDtail.setSignature("");
                    userDtail.setAvatar("");
                    userDtail.setFamiliar(false);
                    userDtail.setBlack(false);
                    userDtail.setBgimage("");
                    userDtail.setNoData(true);
                    userDtail.setMemo("");

                    mProfileCoverHeader.setData(userDtail, isFirst, tokenClient, isHome, isEdit);
                    mProfileCoverTab.setData(userDtail, mProfileCoverHelp, tokenClient, mRequestType, isFirst);
                }
            }
        }, null, args);
        userLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    /**
     * Works on the tab named by mRequestType, not on type. The footer is always removed first, and
     * noContentView is added back only when that tab's list is empty. tvNoData is the same view
     * that getNoContentFooter writes to, so the text set here wins.
     */
    private void showNoContentFooter(int type) {
        View footerView = getNoContentFooter(mRequestType);
        if (footerView != null) {
            removeFooter(noContentView);
        }
        mIsEmpty = true;
        if (getCurrentSelectTabListLen(mRequestType) == 0) {

            // The own-video text is used only when the loaded user is the signed-in one and the
            // tab is not likes; everything else gets the visitor text.
            if (tokenClient != null && userDtail != null
                    && userDtail.getUid() == tokenClient.getUid() && mRequestType != TAB_VIDEO_LIKE)
                tvNoData.setText(R.string.tv_noThreadForMyVideoList);
            else
                tvNoData.setText(R.string.tv_noThreadForTouristHomeVideoList);

            mCurrAdapter.addFooter(noContentView);
            mRecyclerView.hasMoreData();
            mRecyclerView.refreshComplelte();
        }
        notifyDataSetChange();
    }

    private void removeFootView(int type) {
        if (getCurrentSelectTabListLen(mRequestType) == 0) {
            View footerView = getNoContentFooter(mRequestType);
            if (footerView != null) {
                removeFooter(noContentView);
            }
            notifyDataSetChange();
        }
    }

    /**
     * The list and grid tabs both count the shared posts list; an unknown type counts as 0.
     */
    private int getCurrentSelectTabListLen(int type) {
        int len = 0;
        switch (type) {
            case TAB_VIDEO_ME:
                len = mVideoTabPageItem.itemList.size();
                break;
            case TAB_VIDEO_GIRD:
                len = mVideoTabPageItem.itemList.size();
                break;

            case TAB_VIDEO_LIKE:
                len = mLikeTabPageItem.itemList.size();
                break;
        }
        return len;
    }

    /**
     * Configures the one shared noContentView for a tab and always returns it, so callers' null
     * checks only guard against noContentView itself. On the posts tabs the record button is
     * hidden when uid is nonzero and not the signed-in user; the likes tab never shows it. uid
     * must be non-null here because it is unboxed.
     */
    private View getNoContentFooter(int type) {
        TextView textView = (TextView) noContentView.findViewById(R.id.tv_NoDataTips);
        final Button button = (Button) noContentView.findViewById(R.id.btn_leftMyModel);
        ImageView icon = (ImageView) noContentView.findViewById(R.id.iv_NoDataIcon);
        switch (type) {
            case TAB_VIDEO_ME:
                icon.setVisibility(View.VISIBLE);
                if (isNotLookFriend) {
                    textView.setText(R.string.tv_footNotFriendViewText);
                } else {
                    textView.setText(R.string.tv_noThreadForTouristHomeVideoList);
                }
                // Without a token manager the button's visibility is set later, when the manager
                // becomes available, while the view is already returned.
                if (tokenClient.getTokenManager() == null) {
                    ((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                        @Override
                        public void onTokenManagerAvailable() {
                            if (uid.longValue() != 0 && uid.longValue() != tokenClient.getTokenManager().getUserForm().getUid()) {
                                button.setVisibility(View.GONE);
                            } else {
                                button.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    if (uid.longValue() != 0 && uid.longValue() != tokenClient.getTokenManager().getUserForm().getUid()) {
                        button.setVisibility(View.GONE);
                    } else {
                        button.setVisibility(View.VISIBLE);
                    }
                }
                return noContentView;

            case TAB_VIDEO_GIRD:
                icon.setVisibility(View.VISIBLE);
                if (tokenClient.getTokenManager() == null) {
                    ((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                        @Override
                        public void onTokenManagerAvailable() {
                            if (uid.longValue() != 0 && uid.longValue() != tokenClient.getTokenManager().getUserForm().getUid()) {
                                textView.setText(R.string.tv_noThreadForTouristHomeVideoList);
                                button.setVisibility(View.GONE);
                            } else {
                                textView.setText(R.string.tv_noThreadForTouristHomeVideoList);
                                button.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    if (uid.longValue() != 0 && uid.longValue() != tokenClient.getUid()) {
                        textView.setText(R.string.tv_noThreadForTouristHomeVideoList);
                        button.setVisibility(View.GONE);
                    } else {
                        textView.setText(R.string.tv_noThreadForTouristHomeVideoList);
                        button.setVisibility(View.VISIBLE);
                    }
                }
                return noContentView;

            case TAB_VIDEO_LIKE:
                icon.setVisibility(View.VISIBLE);
                textView.setText(R.string.tv_noThreadForTouristHomeVideoList);
                button.setVisibility(View.GONE);
                return noContentView;
            default:
                return noContentView;
        }
    }

    /**
     * The grid tab does not take part in autoplay.
     */
    public void autoPlay(int position) {
        if (mRequestType == CREATE_GRID_TYPE) {
            return;
        }

        moveToScreen(position);
    }


    private void moveToScreen( int position) {
        SubstanceForm substance =  null;
        if (position >= 0) {
            if (mRequestType == TAB_VIDEO_LIKE ) {

                substance = (SubstanceForm) mCurrAdapter.getIntermediary().getItem(position) ;
            } else if(mRequestType == TAB_VIDEO_ME){
                substance = (SubstanceForm) mCurrAdapter.getIntermediary().getItem(position) ;
            }
        }
    }

    /**
     * 暂停载入图片
     */
    public void pauseGetImage() {
        ImageLoader.getInstance().pause();
    }

    /**
     * 继续载入图片
     */
    public void resumeGetImage() {
        ImageLoader.getInstance().resume();
    }

    /**
     * On the likes tab, the first page is reloaded with UP only when the like model's update flag
     * is set. On the posts tabs, either the released flag or the update flag triggers an UP reload
     * through mCreateLoader, which must exist. The load callbacks clear these flags.
     */
    public void flushNewData() {
        if (mRequestType == LIKE_TYPE) {
            if (likeModel != null && likeModel.isUpdate()) {
                View footerView = getNoContentFooter(TAB_VIDEO_LIKE);
                if (footerView != null) {
                    removeFooter(noContentView);
                }
                likeModel.likeDataLoader(DataLoader.LoadType.UP);
            }

        } else {
            if (likeModel != null) {
                if (likeModel.isReleased()) {
                    View footerView = getNoContentFooter(TAB_VIDEO_ME);
                    if (footerView != null) {
                        removeFooter(noContentView);
                    }
                    mCreateLoader.loadData(DataLoader.LoadType.UP);
                }
                if (likeModel.isUpdate()) {
                    View footerView = getNoContentFooter(TAB_VIDEO_ME);
                    if (footerView != null) {
                        removeFooter(noContentView);
                    }
                    mCreateLoader.loadData(DataLoader.LoadType.UP);
                }
            }
        }

    }

    /**
     * Called when the cover finishes an update; it just reloads the user details.
     */
    public void isComplete() {
        loadUser();
    }

    /**
     * mRequestType is set first because everything below reads it. Paging state is recomputed from
     * the new tab's loader, pending refresh and load-more states are ended, and the layout manager
     * is swapped only when it differs. The scroll compensation is computed before the swap, while
     * the old manager still reports positions. The closing notifyDataSetChange applies that
     * scroll.
     */
    public void onTabClick(int tabType) {
        mRequestType = tabType;
        mRecyclerView.onResume();
        if (tabType == TAB_VIDEO_LIKE) {
            if (likeModel.isLastPage()) {
                setHasMore(false);
            } else {
                setHasMore(true);
            }
            if (likeModel.getLikeList().size() > 0) {
                mIsEmpty = false;
            } else {
                mIsEmpty = true;
            }
        } else if (tabType == TAB_VIDEO_GIRD || tabType == TAB_VIDEO_ME) {
            // before the first page answers there is no next page to ask for
            if (mCreateLoader != null && mCreateLoader.getPage() > 0) {
                if (mCreateLoader.isLastPage()) {
                    setHasMore(false);
                } else {
                    setHasMore(true);
                }
            } else {
                // Assigned directly rather than through setHasMore so that noMoreData is not sent
                // before any page has loaded.
                mHasMore = false;
            }
            if (mVideoTabPageItem.itemList.size() > 0) {
                mIsEmpty = false;
            } else {
                mIsEmpty = true;
            }

        }

        mRecyclerView.refreshComplelte();
        mRecyclerView.loadMoreComplete();


        switch (tabType) {
            case TAB_VIDEO_ME:
                if (mCurrAdapter.getLayoutManager() != mLinearLManager) {
                    scrollRecyclerView();
                    mCurrAdapter.setLayoutManager(mLinearLManager);
                    mRecyclerView.setLayoutManager(mLinearLManager);
                }
                // The posts list tells the intermediary tab 2 instead of 0 when the relation is
                // anything other than 0 or 1.
                if (userDtail != null && userDtail.getRelation() != 0 && userDtail.getRelation() != 1) {
                    mListIntermediary.setCurrTab(2);
                } else {
                    mListIntermediary.setCurrTab(0);
                }
                break;
            case TAB_VIDEO_GIRD:
                if (mCurrAdapter.getLayoutManager() != mGridLManager) {
                    scrollRecyclerView();
                    mCurrAdapter.setLayoutManager(mGridLManager);
                    mRecyclerView.setLayoutManager(mGridLManager);
                }
                mListIntermediary.setCurrTab(1);
                break;
            case TAB_VIDEO_LIKE:
                if (mCurrAdapter.getLayoutManager() != mLinearLManager) {
                    scrollRecyclerView();
                    mCurrAdapter.setLayoutManager(mLinearLManager);
                    mRecyclerView.setLayoutManager(mLinearLManager);
                }
                mListIntermediary.setCurrTab(2);
                break;
        }
        notifyDataSetChange();

    }

    /**
     * 因为列表切换布局不同，滚动高度有差异
     */
    private void scrollRecyclerView() {
        // Position 1 uses the cover's top, position 2 the tab bar's top plus the cover height; any
        // other position schedules no scroll. Example: cover top -150 gives mScrollY 151; cover
        // height 600 and tab top -40 give 641.
        int firstVisibleItem = getFirstVisibleItem(mRecyclerView);
        if (firstVisibleItem == 1) {
            View coverView = mRecyclerView.getLayoutManager().findViewByPosition(firstVisibleItem);
            if (coverView != null) {
                mScrollY = -coverView.getTop() + 1;
                needScroll = true;
            }
        } else if (firstVisibleItem == 2) {
            View tabView = mRecyclerView.getLayoutManager().findViewByPosition(2);
            if (tabView != null) {
                mScrollY = mProfileCoverHeight + 1 - tabView.getTop();
                needScroll = true;
            }
        }
    }

    private int getFirstVisibleItem(RecyclerView recyclerView) {
        // Casts to LinearLayoutManager, so the attached manager must be one or a subclass of it.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        return firstVisibleItem;
    }


    private void initActionBar() {
        // Returns early while uid is unknown. The up arrow is hidden only on the signed-in user's
        // own home profile; another user's profile and non-home screens show it. The logo is
        // enabled in every branch.
        if (uid == null) {
            return;

        }
        if (uid.longValue() != 0 && uid.longValue() != tokenClient.getUid()) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayUseLogoEnabled(true);
        } else if (isHome) {
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayUseLogoEnabled(true);
        } else {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayUseLogoEnabled(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On a non-home screen, the up button hands userDtail back to the caller and finishes the
        // activity; super still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            if (!isHome) {
                needUpTitleFinish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cover picker results are forwarded only when the header exists and data is non-null. The
        // bind handler gets every result, and request code 16 triggers a full refresh.
        if (mProfileCoverHeader != null && data != null) {
            mChangeUserCover.onActivityResult(requestCode, resultCode, data);
        }
        if (sinaBind != null) {
            if (sinaBind.mSsoHandler != null) {
                sinaBind.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        switch (requestCode) {
            case 16:
                refreshAll();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Marks the profile as edited, recovers tokenClient from the host if needed, and defers the
     * reload until the token manager exists.
     */
    public void refreshAll() {
        isEdit = true;
        if (tokenClient == null)
            tokenClient = ((BaseActivity) mContext).getTokenClient();
        if (tokenClient.getTokenManager() == null) {
            ((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    loadResultData();
                }
            });

        } else {
            loadResultData();
        }
    }

    /**
     * Reloads the user, re-applies the current tab's paging and layout state, removes the footer,
     * and reloads the current tab's first page with UP. The posts branch needs mCreateLoader to
     * exist.
     */
    private void loadResultData() {
        loadUser();
        onTabClick(mRequestType);

        if (mRequestType == LIKE_TYPE) {
            View footerView = getNoContentFooter(TAB_VIDEO_LIKE);
            if (footerView != null) {
                removeFooter(noContentView);
            }
            likeModel.likeDataLoader(DataLoader.LoadType.UP);
        } else {
            View footerView = getNoContentFooter(TAB_VIDEO_ME);
            if (footerView != null) {
                removeFooter(noContentView);
            }
            mCreateLoader.loadData(DataLoader.LoadType.UP);
        }
    }

    public void needUpTitleFinish() {
        // Returns the last loaded user under "user" with result code 300; if no user ever loaded,
        // the extra is null.
        Intent returnIntend = new Intent();
        returnIntend.putExtra("user", userDtail);
        getActivity().setResult(300, returnIntend);
        getActivity().finish();
    }

    @Override
    public void onUploadBanner() {
        // Both upload entry points wait for the token manager before handing off to
        // mChangeUserCover.
        if (tokenClient.getTokenManager() == null) {
            ((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    mChangeUserCover.uploadHeadPic();
                }
            });
        } else {
            mChangeUserCover.uploadHeadPic();
        }
    }

    @Override
    public void onUploadAvtar() {
        if (tokenClient.getTokenManager() == null) {
            ((BaseActivity) mContext).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    mChangeUserCover.upLoadHeadAvtar();
                }
            });
        } else {
            mChangeUserCover.upLoadHeadAvtar();
        }
    }

    @Override
    public void onUploadActarSuccess() {
        // A successful avatar upload reloads the user and the current tab.
        refreshAll();
    }


    /**
     * Holds one tab's items; only itemList is read in this class, and the posts instance serves
     * both the list and grid tabs.
     */
    static class TabPageItem {
        public static final int NO_MORE_DATA = 1;
        public static final int LOAD_MORE_DATA = 2;
        public View noContentView = null;
        public DataLoader dataLoader = null;
        public ArrayList<Object> itemList = new ArrayList<>();
        public int loadMoreData = LOAD_MORE_DATA;
    }

    /**
     * A missing position (-1) is ignored. The current tab's list is bounds-checked. A deleted item
     * goes through commentAdapterHelper.deleteItem, which also lowers the post count; otherwise
     * the item at that position is replaced by the returned one. Example: position 3 in a 5-item
     * list replaces element 3 in place.
     */
    public void handlerBackFromDetailPage(Intent data){
        final int position = data.getIntExtra("EXTRA_POSITION", -1);
        if (position >= 0) {
            boolean delete = data.getBooleanExtra("IS_DELETE",false);
            List<Object> list;
            if (mRequestType == LIKE_TYPE) {
              list = mLikeTabPageItem.itemList;
            }else {
              list = mVideoTabPageItem.itemList;
            }
            if (list != null && list.size() != 0 && position < list.size()) {
                    final SubstanceForm substance =  (SubstanceForm)data.getSerializableExtra("EXTRA_SOURCE");
                    if (delete) {
                        commentAdapterHelper.deleteItem(position);
                    }else {
                        list.remove(position);
                        list.add(position, substance);
                    }
                    commentAdapterHelper.notifyChange();
            }
        }
    }

    /**
     * Lets the intermediary reach whichever list the current tab shows. getItemList returns the
     * live list, so removals here change the tab's data directly.
     */
    private final CommonAdapterHelper commentAdapterHelper = new CommonAdapterHelper() {
        @Override
        public Object getItemList() {

            return mRequestType == LIKE_TYPE ? mLikeTabPageItem.itemList : mVideoTabPageItem.itemList;
        }

        @Override
        public void notifyChange() {
            notifyDataSetChange();
        }

        @Override
        public int deleteItem(int index) {
            // Removes from the current tab's list, and userDtail must be non-null when an item is
            // removed. The index is returned whether or not anything was removed.
            List<?> itemList = (List<?>) getItemList();
            if (itemList != null && itemList .size() > index && mCurrAdapter != null) {
                itemList.remove(index);
                if (itemList.size() <= 0) {
                    showNoContentFooter(mRequestType);
                }
                // The tab count and the user's content count are decreased for every removal,
                // whichever tab is current.
                mProfileCoverTab.setTabNum(true, false);
                userDtail.setContentsCount(userDtail.getContentsCount() - 1);
                notifyDataSetChange();
            }
            return index;
        }

        @Override
        public void deleteItem(Object item) {
            Log.d("deleteItem", "mRequestType" + mRequestType + "obj:" + item);
        }
    };

    /**
     * initSections runs before the adapter is notified so that sections match the lists. A pending
     * layout-swap scroll is applied once and then cleared. mListIntermediary only exists after
     * initAdapters.
     */
    public void notifyDataSetChange() {
        mListIntermediary.initSections();
        mCurrAdapter.notifyDataSetChanged();
        if (needScroll) {
            mRecyclerView.scrollBy(0, mScrollY);
            needScroll = false;
        }
    }

}
