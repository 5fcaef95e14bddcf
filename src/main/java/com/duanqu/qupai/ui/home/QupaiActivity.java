/*
 * Hosts the main screen: a four-tab ViewPager whose TimelineFragment, FriendsFragment,
 * MessageFragment and ProfileFragment are built on demand by HomeTabAdapter and looked up by
 * position through its tabs map, so most callbacks here fetch a fragment by index and skip the
 * work when that tab is not yet instantiated. onActivityResult routes results from recording,
 * publishing, detail and account-binding screens. A finished recording arrives as a ContentSubmit,
 * whose files CopyVideoFile copies to fresh outgoing paths in the background before handing the
 * submission to UploadService. Unread counts flow from the shared NoticeForm through
 * property-change listeners attached in onResume and removed in onPause, while location callbacks
 * store coordinates and trigger nearby-user and first timeline loads.
 */
package com.duanqu.qupai.ui.home;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.duanqu.qupai.app.PublisherComponent;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NoticeForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.http.loader.CheckAppVersionLoader;
import com.duanqu.qupai.dao.http.loader.NearNewuserLoader;
import com.duanqu.qupai.dao.upload.UploadService;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.provider.EditVideoTip;
import com.duanqu.qupai.provider.SyncRecommendResources;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.services.MsgRemiderService;
import com.duanqu.qupai.services.SyncContacts;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.friend.AddFriendsActivity;
import com.duanqu.qupai.ui.friend.AtFriendsDialogFragment;
import com.duanqu.qupai.ui.friend.FriendsFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.live.LiveContinueTask;
import com.duanqu.qupai.ui.live.LiveListFragment;
import com.duanqu.qupai.ui.message.MessageFragment;
import com.duanqu.qupai.ui.message.MessageSmsListActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.preference.bind.TencentBindEntry;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.ui.profile.ProfileFragment;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.utils.AMapLocationManager;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MD5Util;
import com.duanqu.qupai.utils.ThemeUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.ViewUtil;
import com.duanqu.qupai.utils.update.AndroidVersionModel;
import com.duanqu.qupai.utils.update.UpdateManager;
import com.duanqu.qupai.widget.PagerSlidingTabStrip;
import com.duanqu.qupai.widget.TipsTutorial;
import com.duanqu.qupai.widget.TypefaceSpan;
import com.duanqu.qupai.widget.fab.ActionButton;
import com.laiwang.sdk.openapi.ILWAPI;
import com.laiwang.sdk.openapi.LWAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements LoadListenner with empty callbacks and AMapLocationCallback, whose onLocationChanged
 * and onLocationTimeOut feed coordinates to the friends and timeline tabs.
 */
public class QupaiActivity extends BaseActivity implements LoadListenner, AMapLocationManager.AMapLocationCallback {

    /**
     * fragment index
     */
    public static final int HOMETIMELINE_FRAGMENT_NAME = 0;
    /**
     * Tab positions; 0 to 3 match the order of CONTENT built in initTabTitle and the cases of
     * initFragments, so changing one order means changing all three.
     */
    public static final int DISCOVERY_FRAGMENT_NAME = 1;
    public static final int MESSAGE_FRAGMENT_NAME = 2;
    public static final int ME_FRAGMENT_NAME = 3;
    public static final int LIVE_FRAGMENT_NAME = 4;

    /**
     * Intent action checked by startUpload; a new intent carrying it hands a finished submission
     * to the copy-then-upload path.
     */
    public static final String RELEASE_RECORD_ACTICON = "qupai_record_action";

    /**
     * Request
     */
    public static final int REQUEST_BACKFROM_HOMEPAGE = 200;
    /**
     * onActivityResult sends REQUEST_STARTTO_TAG, REQUEST_TO_FRIENDS and
     * REQUEST_TO_FRIENDS_RECOMEND results to startPublishActivity only when the result is
     * RESULT_BACKFROM_TAG_RELEASE, and handles REQUEST_BACKFROM_HOMEPAGE exactly like 65288.
     */
    public static final int REQUEST_STARTTO_TAG = 120;
    public static final int REQUEST_TO_FRIENDS = 330;
    public static final int REQUEST_TO_FRIENDS_RECOMEND = 370;
    public static final int REQUEST_BACKFROM_PRIVATE = 160;

    /**
     * result
     */
    public static final int RESULT_BACKFROM_TAG_RELEASE = 40;
    /**
     * RESULT_BACKFROM_TAG_RELEASE means the returned intent carries an edit result to publish;
     * RESULT_BACKFROM_DETAIL means it carries data for the current timeline or profile tab.
     */
    public static final int RESULT_BACKFROM_DETAIL = 20;
    public static final int RESULT_BACK_PROFILE = 300;
    public static final int RESULT_BACKFROM_TAG = 60;

    /**
     * Passed as the AsyncTask parameter at every CopyVideoFile execution.
     */
    private static final int TASK_COPY_VIDEO = 5;
    private static final String TAG = QupaiActivity.class.getSimpleName();
    /**
     * Bound to pager in onCreate; its property-change listener is attached to notice in onResume
     * so tab badges follow the counts.
     */
    private PagerSlidingTabStrip indicator;
    /**
     * Shared unread-count model registered with the message looper in registMessageLooper;
     * listeners on it drive the tab badges and unread_indicator_txt.
     */
    private NoticeForm notice = new NoticeForm();
    /**
     * Sub-index recorded by switchToSelectedPager, e.g. checkdata passes 1 for message/dialog and
     * 0 for comments; stays -1 until a switch happens.
     */
    public int showIndex = -1;
    /**
     * Public so fragments can start binding; onActivityResult offers every result to its SSO
     * handler before routing, whenever a handler exists.
     */
    public SinaBindEntry sinaBind;
    /**
     * Receives login data in onActivityResult for request 10100 when the result code is 10101.
     */
    public TencentBindEntry tencentBind;
    public LikeModel mLikeModel;

    /**
     * title index
     */
    private HomeItem[] CONTENT;

    /**
     * With the offscreen limit of 4 set in onCreate, every one of the four pages stays within
     * range of the current one, so once instantiated a tab is not destroyed while paging.
     */
    private ViewPager pager;
    private HomeTabAdapter adapter;


    private ILWAPI mILWAPI;

    private ActionBar mActionBar;
    /**
     * Theme captured in onCreate; onResume compares it with the current theme and recreates the
     * activity when they differ.
     */
    private String mCurrentTheme;
    /**
     * Last counts read by unreadListener from the NoticeForm that fired the event.
     */
    int privateNum;
    int noticeNum;

    /**
     * Submission taken from the latest recorder result or release intent; CopyVideoFile copies its
     * reference when constructed and later rewrites its file fields.
     */
    private ContentSubmit contentSub;
    private ResourceAnimFragment animFragment;
    /**
     * Source paths from the latest ContentSubmit; CopyVideoFile snapshots them at construction, so
     * they must be assigned before the task is created.
     */
    private String videoPath;
    private String thumbPath;
    private String destVideoPath;
    private String destThumbPath;
    /**
     * Set when a submission arrives; onResume clears it and plays the thumbnail animation once,
     * which works because onActivityResult and onNewIntent both run before onResume.
     */
    private boolean isAnimCanShow = false;
    /**
     * Project URI of the submission; after a successful copy CopyVideoFile removes this project
     * through _PMClient.
     */
    private Uri VideoUri;
    /**
     * Created in onCreate and released in onDestroy; startUpload waits for its connection before
     * copying, and CopyVideoFile only finishes its work while it is connected.
     */
    private ProjectManagerClient _PMClient;

    /**
     * Started once a token manager exists, either at onCreate or from the availability callback,
     * and stopped in onStop.
     */
    private LiveContinueTask mLiveContinueTask;

    /**
     * Guards the homepage record tip so the timeline receives it only once; cleared when
     * handlerExit or a resultCode of 1 for request 65284 finishes the activity.
     */
    private boolean isTipShow = false;

    /**
     * Builds the four tab items in pager order; CONTENT.length drives getCount, so every item
     * added here becomes a page that initFragments must also build.
     */
    private void initTabTitle() {
        HomeItem home1 = new HomeItem(getResources().getString(R.string.newqupai_home), R.drawable.newqupai_tabbar_home);
        HomeItem friends;
        if (EditionUtils.EditionIsCommon(this)) {
            friends = new HomeItem(getResources().getString(R.string.newqupai_friends), R.drawable.newqupai_tabbar_friends);
        } else {
            friends = new HomeItem(getResources().getString(R.string.newqupai_friends), R.drawable.newqupai_tabbar_friends);
        }
        HomeItem message = new HomeItem(getResources().getString(R.string.newqupai_message), R.drawable.newqupai_tabbar_msg);
        HomeItem me = new HomeItem(getResources().getString(R.string.newqupai_me), R.drawable.newqupai_tabbar_profile);

        CONTENT = new HomeItem[4];
        CONTENT[0] = home1;
        CONTENT[1] = friends;
        CONTENT[2] = message;
        CONTENT[3] = me;
    }


    public PagerSlidingTabStrip getIndicator() {
        return indicator;
    }


    public NoticeForm getNotice() {
        return notice;
    }

    /**
     * Selects a tab and records index as showIndex; for the message tab (2) it also calls
     * flushNewData(3) on the MessageFragment when that fragment already exists. Negative positions
     * are ignored.
     */
    public void switchToSelectedPager(final int pagePosition, int index) {

        if (pagePosition < 0 || pagePosition > CONTENT.length) {

            return;
        }
        showIndex = index;
        isHaveDyn = false;
        pager.setCurrentItem(pagePosition);

        // message
        if (pagePosition == 2) {
            if (!isHaveDyn) {
                Log.d("dynLoader", "switchToSelectedPager");
                // Null when the message tab has not been instantiated yet; the refresh is then
                // skipped and only the page switch happens.
                final Fragment f = adapter.getFragment(pagePosition);

                if (f != null) {
                    Log.d("dynLoader", "switchToSelectedPager");
                    ((MessageFragment) f).flushNewData(3);
                }
            }
        }
    }

    /**
     * Launches the home screen as the root of a fresh task: CLEAR_TASK together with NEW_TASK
     * removes any activities already in the task, and NEW_TASK also lets a non-activity context
     * start it.
     */
    public static void startActivity(Context context) {
        Intent in = new Intent();
        in.setClass(context, QupaiActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(in);
    }

    /**
     * Record type 0 selects the video request.
     */
    private void startRecordActivity(Intent data) {
        startRecordActivity(data, 0);
    }

    /**
     * for recording or taking picture
     *
     * @param data
     * @param recordType 0. record, 1. take a picture
     */
    private void startRecordActivity(Intent data, int recordType) {
        // A null intent, as from the record button or auto-record in bindComplete, starts a new
        // session with no project URI.
        Uri vi_jian_uri = null;
        if (data == null) {
            vi_jian_uri = null;
        } else {
            vi_jian_uri = data.getData();
        }
        if (getTokenClient().isBindCompleted()) {
            TokenManager tm = getTokenClient().getTokenManager();
            UserForm uf = tm.getUserForm();
            if (uf != null) {
                uf.getUid();
            }
        }
        Intent intent = new Intent(this, QupaiReleaseActivity.class);
        if (recordType == 0) {
            // Both branches chain QupaiReleaseActivity as the next intent and use request code
            // 65288, whose result onActivityResult turns into a copy and upload.
            VideoSessionRequests.videoRequest().setProjectUri(vi_jian_uri).setNextIntent(intent)
                    .startForResult(this, 65288);
        } else {
            VideoSessionRequests.photoRequest().setProjectUri(vi_jian_uri).setNextIntent(intent)
                    .startForResult(this, 65288);
        }
        // Starts a recommended-resource update only when SyncRecommendResources decides one is
        // needed.
        SyncRecommendResources srr = new SyncRecommendResources(this);
        srr.startUpdateTaskIfNecessary();
    }

    /**
     * Forwards an edit result to QupaiReleaseActivity: the qupai.edit.result bundle becomes the
     * new intent's extras, the LABLE_KEY tag and the data URI are carried over, and the result
     * returns under request 65285. A null intent does nothing.
     */
    public void startPublishActivity(Intent data) {
        if (data != null) {
            Bundle dataBundle = data.getBundleExtra("qupai.edit.result");
            String tag = data.getStringExtra("LABLE_KEY");

            Intent in = new Intent(QupaiActivity.this, QupaiReleaseActivity.class);
            in.putExtras(dataBundle).putExtra("LABLE_KEY", tag)
                    .setData(data.getData());

            QupaiActivity.this.startActivityForResult(in, 65285);
        }
    }


    /**
     * Every result is offered to the Sina SSO handler first, then routed by request code; super
     * runs after the routing.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (sinaBind != null) {
            // SSO 授权回调
            if (sinaBind.mSsoHandler != null)
                sinaBind.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        switch (requestCode) {
            // At-friends result: the selection, thumbnail URL, description, content id and type
            // from the returned intent open AtFriendsDialogFragment; its listener shows a distinct
            // toast for state 30001 and a general one for other failures.
            case 10:
                if (resultCode == RESULT_OK) {
                    ArrayList<SubscriberForm> atSelectList =
                            (ArrayList<SubscriberForm>) data.getSerializableExtra("at_friend_select_list");
                    String video_thumbnail_url = data.getStringExtra("video_url");
                    String video_desc = data.getStringExtra("video_desc");
                    long mCid = data.getLongExtra("mCid", -1L);
                    int type = data.getIntExtra("contentType", 0);
                    AtFriendsDialogFragment dialog = AtFriendsDialogFragment.newInstance(video_thumbnail_url,
                            video_desc, type, atSelectList, mCid);
                    dialog.setmAtFriendsListener(new AtFriendsDialogFragment.AtFriendsListener() {
                        @Override
                        public void onAtloadFailed(int stateCode) {
                            if (stateCode == 30001) {
                                ToastUtil.showToast(QupaiActivity.this, getResources().getString(R.string.nofriend_cannot_atlist));
                            } else {
                                ToastUtil.showToast(QupaiActivity.this, getResources().getString(R.string.toast_at_failed));
                            }
                        }

                        @Override
                        public void onAtCompleted(int stateCode) {
                            ToastUtil.showToast(QupaiActivity.this, getResources().getString(R.string.toast_at_success));
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
                break;
            // A tag release goes to publishing and breaks out early; a detail return is passed,
            // when data is present, to whichever of the timeline (0) or profile (3) tab is
            // current.
            case 15:
                if (resultCode == RESULT_BACKFROM_TAG_RELEASE) {
                    startPublishActivity(data);
                    break;
                }
                if (resultCode == RESULT_BACKFROM_DETAIL) {
                    /**
                     * 视频详情页返回
                     */
                    mForm = 15;
                    Log.d(TAG, "----------------------充视频详情页返回 -----------------------------");
                    if (mCurrentFragmentName == 0) {
                        TimelineFragment tf = (TimelineFragment) adapter.getFragment(0);
                        if (tf != null) {
                            if (data != null) {
                                tf.handlerBackFromDetailPage(data);
                            }
                        }
                    }
                    if (mCurrentFragmentName == 3) {
                        ProfileFragment pf = (ProfileFragment) adapter.getFragment(3);
                        if (pf != null) {
                            if (data != null) {
                                pf.handlerBackFromDetailPage(data);
                            }
                        }
                    }
                }
                break;
            // Calls hasNewNearUser with null on the friends tab, only when that tab is
            // instantiated.
            case 100:
                if (adapter.getFragment(1) != null)
                    ((FriendsFragment) adapter.getFragment(1)).hasNewNearUser(null);
                break;
            // Only RESULT_BACKFROM_TAG_RELEASE leads to publishing; RESULT_BACKFROM_TAG and other
            // codes just record mForm.
            case REQUEST_STARTTO_TAG:
                mForm = REQUEST_STARTTO_TAG;
                if (RESULT_BACKFROM_TAG != resultCode) {
                    if (RESULT_BACKFROM_TAG_RELEASE == resultCode) {
                        startPublishActivity(data);
                    }
                }
                break;
            // Recorder results (65288 from startRecordActivity) and REQUEST_BACKFROM_HOMEPAGE
            // share this path: on success the guide view is set, the timeline shown, the
            // submission captured and CopyVideoFile started on the thread pool. Unlike startUpload
            // it does not wait for _PMClient; onPostExecute uploads only if the client is
            // connected by then.
            case REQUEST_BACKFROM_HOMEPAGE:
            case 65288:
                mForm = 65285;
                // 各类录制页面滑入首页投稿
                if (resultCode == RESULT_OK || resultCode == RESULT_BACKFROM_TAG_RELEASE) {
                    setGuideView();
                    pager.setCurrentItem(0);
                    if (data != null) {
                        //处理投稿
                        contentSub = (ContentSubmit) data.getSerializableExtra("contentSubForm");
                        if (contentSub != null) {
                            contentSub.setUpload(-1);
                            videoPath = contentSub.getVideoStr();
                            thumbPath = contentSub.getThumbnailsStr();
                            VideoUri = data.getData();
                        }
                        // Consumed by onResume, which runs after this result and plays the
                        // thumbnail animation.
                        isAnimCanShow = true;

                        // The 2G flag is read now and the task copies the submission fields in its
                        // constructor, so a later submission cannot change this task's inputs.
                        new CopyVideoFile(data.getBooleanExtra("twoG_is_not_upload", false)).executeOnExecutor
                                (AsyncTask.THREAD_POOL_EXECUTOR, TASK_COPY_VIDEO);
                    }
                }
                break;
            case REQUEST_TO_FRIENDS:
                if (RESULT_BACKFROM_TAG_RELEASE == resultCode) {
                    startPublishActivity(data);
                }
                break;
            case REQUEST_TO_FRIENDS_RECOMEND:
                if (RESULT_BACKFROM_TAG_RELEASE == resultCode) {
                    startPublishActivity(data);
                }
                break;
            // Refreshes the profile tab after a successful result, if that tab exists.
            case 800:
                if (resultCode == RESULT_OK) {
                    Fragment mFragment = adapter.getFragment(3);
                    if (mFragment != null) {
                        ((ProfileFragment) mFragment).refreshAll();
                    }
                }
                break;
            // Publishes regardless of resultCode; startPublishActivity ignores a null intent.
            case 900:
                startPublishActivity(data);
                break;
            case 10100:
                if (resultCode == 10101) {
                    tencentBind.handleLoginData(data);
                }
                break;
            // A resultCode of 1 finishes this activity after resetting isTipShow; other codes only
            // log.
            case 65284:
                Log.d(TAG, "----------------------从设置返回 -----------------------------" + (resultCode == 1));
                if (resultCode == 1) {
                    isTipShow = false;
                    this.finish();
                }
                break;
            // Records mForm, then publishes only on RESULT_OK.
            case 65287:
                mForm = 65287;
                if (RESULT_OK == resultCode) {
                    startPublishActivity(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * No-op when the timeline tab is not instantiated.
     */
    private void setGuideView() {
        TimelineFragment tFragment = (TimelineFragment) adapter.getFragment(0);
        if (tFragment != null) {
            tFragment.setGuideView();
        }
    }

    /**
     * anim
     *
     * @param thumbUrl
     */
    private void startResAnimation(String thumbUrl) {
        // Shows ResourceAnimFragment as a dialog with the thumbnail path, the status-bar height
        // and, when the timeline exists, whether it has follows; when the animation ends its
        // listener tells the timeline to show the image. The height is the top of the window's
        // visible frame, e.g. a frame starting at y=72 passes 72.
        TimelineFragment tFragment = (TimelineFragment) adapter.getFragment(0);
        animFragment = new ResourceAnimFragment();
        animFragment.setListener(new ResourceAnimFragment.ThumbListener() {
            @Override
            public void displayThumb() {
                TimelineFragment tFragment = (TimelineFragment) adapter.getFragment(0);
                if (tFragment != null) {
                    tFragment.showImageAfterAnimation();
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("ResAnimaThumbPath", thumbUrl);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        bundle.putInt("ResAnimaStatusHeight", statusBarHeight);
        if (tFragment != null) {
            boolean isHasFollows = tFragment.getIsHasFollows();
            bundle.putBoolean("ResAnimaIsHasFollows", isHasFollows);
        }
        animFragment.setArguments(bundle);
        animFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Order matters: the theme must be set before FontUtil inflates the content view, and
        // initTabTitle must build CONTENT before the adapter is attached, because getCount reads
        // CONTENT.length.
        super.onCreate(savedInstanceState);
        _PMClient = new ProjectManagerClient(this, null);

        // These four device models get the light theme; Build.MODEL must match one of them
        // exactly.
        String mx4_pro = "MX4 Pro";
        String mx4 = "MX4";
        String m355 = "M355";
        String m460a = "M460A";
        if (Build.MODEL.equals(mx4_pro) || Build.MODEL.equals(mx4)
                || Build.MODEL.equals(m355) || Build.MODEL.equals(m460a)) {
            setTheme(R.style.AppThemeLight);
        }
        mCurrentTheme = ThemeUtils.getCurrentTheme(this);
        // handlerExit may call finish here, but onCreate still runs to its end.
        handlerExit(this.getIntent());
        FontUtil.applyFontByContentView(this, R.layout.home_tabs_viewpager);
        initActionBar(0);
        initTabTitle();
        mLikeModel = LikeModel.newInstance();
        sinaBind = new SinaBindEntry();
        tencentBind = TencentBindEntry.getInstance();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOffscreenPageLimit(4);
        adapter = new HomeTabAdapter(getSupportFragmentManager()
                );
        pager.setAdapter(adapter);
        indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        indicator.setShouldExpand(true);
        indicator.setIndicatorColor(getResources().getColor(R.color.theme_color));
        indicator.setViewPager(pager);
        // A tap on the tab that is already selected calls setSelectSigleTop on it, while the
        // profile tab receives the call on any tap; the timeline is also told whether the message
        // looper reports a home-page count above zero.
        indicator.setTabClickListener(new PagerSlidingTabStrip.TabClickListener() {

            @Override
            public void onTabClickListener(final int position) {
                switch (position) {
                    case 0:
                        if (pager.getCurrentItem() == 0) {
                            int num = QupaiApplication.getMessageLooperSender(getApplicationContext()).getMessageNotice(QupaiActivity.this).getHomePageNum();
                            ((TimelineFragment) adapter.getFragment(position)).setSelectSigleTop(num > 0);
                        }
                        break;
                    case 1:
                        if (pager.getCurrentItem() == 1) {
                            if (EditionUtils.EditionIsCommon(QupaiActivity.this)) {
                                ((FriendsFragment) adapter.getFragment(position)).setSelectSigleTop();
                            } else
                                ((FriendsFragment) adapter.getFragment(position)).setSelectSigleTop();
                        }
                        break;
                    case 2:
                        if (pager.getCurrentItem() == 2) {
                            ((MessageFragment) adapter.getFragment(position)).setSelectSigleTop();
                        }
                        break;
                    case 3:
                        ((ProfileFragment) adapter.getFragment(position)).setSelectSigleTop();
                        break;

                }
            }

            // Only the timeline reacts to a double tap.
            @Override
            public void onTabDoubleClickListener(int position) {
                Log.d("setSelectImmediate", "" + position);
                switch (position) {
                    case 0:
                        ((TimelineFragment) adapter.getFragment(position)).setSelectImmediate(position);
                        break;
                    default:
                        break;

                }
            }
        });
        // The live task needs a token manager; when none exists yet, start is deferred to the
        // availability callback.
        mLiveContinueTask = LiveContinueTask.newInstance(this, getTokenClient(), false);
        if (getTokenClient().getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    mLiveContinueTask.start();
                }
            });
        } else {
            mLiveContinueTask.start();
        }

        // Keeps mCurrentFragmentName in step with the pager, which onActivityResult and
        // onSaveInstanceState read, sends an analytics event per tab and refreshes the tab being
        // shown.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {

                mCurrentFragmentName = position;
                showActionButton();
                // message
                if (position == MESSAGE_FRAGMENT_NAME) {
                    UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("nav_message");
                    int newActionNum = getNotice().getNewActionsNum();
                    final Fragment f = adapter.getFragment(position);
                    if (f != null) {
                        // With new actions pending the message tab gets flushNewData(3) and
                        // isHaveDyn is set; otherwise it gets flushNewData(1).
                        if (newActionNum > 0) {
                            Log.d("dynLoader", "onPageSelected");
                            isHaveDyn = true;
                            ((MessageFragment) f).flushNewData(3);
                        } else {
                            ((MessageFragment) f).flushNewData(1);
                        }
                    }
                }

                if (position == ME_FRAGMENT_NAME) {
                    UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("nav_me");
                    final Fragment f = adapter.getFragment(position);
                    if (f != null) {
                        // isComplete, loaded in bindComplete, is passed to the profile once and
                        // then cleared, while flushNewData runs on every selection.
                        if (isComplete) {
                            isComplete = false;
                            ((ProfileFragment) adapter.getFragment(position)).isComplete();
                        }
                        ((ProfileFragment) adapter.getFragment(position)).flushNewData();
                    }
                }

                if (position == HOMETIMELINE_FRAGMENT_NAME) {
                    UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("nav_home");
                    QupaiApplication.getMessageLooperSender(getApplicationContext()).getMessageNotice(QupaiActivity.this).getHomePageNum();
                    // refreshTimeline, set in bindComplete when the friends-only setting changed,
                    // causes one reload the next time the timeline is selected.
                    if (refreshTimeline) {
                        ((TimelineFragment) adapter.getFragment(position)).flushNewData();
                        refreshTimeline = false;
                    }
                }

                if (DISCOVERY_FRAGMENT_NAME == position) {
                    UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("nav_friend");
                }
                initActionBar(position);
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }

        });
        // A notification payload in EXTRA_NOTIFY_DATA takes precedence over restoring the saved
        // tab index from CurrentFragment.
        Intent intent1 = getIntent();
        String comp = intent1.getStringExtra("EXTRA_NOTIFY_DATA");
        if (!TextUtils.isEmpty(comp)) {
            Log.d(TAG, comp);
            checkdata(comp);
        } else {
            if (savedInstanceState != null) {
                int index = savedInstanceState.getInt("CurrentFragment");
                pager.setCurrentItem(index);
            }
        }

        String app_id = getResources().getString(R.string.app_id);
        String app_key = getResources().getString(R.string.app_key);
        // Creates the Laiwang SDK client from the app id and key resources and registers a
        // callback that defers to the default answer.
        mILWAPI = LWAPIFactory.createLWAPI(this, app_id, app_key, 538181889, "com.duanqu.qupai", "趣拍");
        mILWAPI.registCallback(new ILWAPI.IILaiwangApiCallback() {
            @Override
            public int onResponceAnswer(int ret) {
                return super.onResponceAnswer(ret);
            }
        });

        initActionButton();
        // Publishes straight away when the launching intent carries the video-completion action.
        handleVideoCompletion(intent1);

        //初始化高德地图
        mAMapLocationManager = new AMapLocationManager(this);

        // A tip is set on the timeline only when its text is non-empty, isTipShow is clear and the
        // timeline tab exists.
        SyncRecommendResources srr = new SyncRecommendResources(this);
        srr.setOnHomepageRecordHasTipListener(new SyncRecommendResources.OnHomepageRecordHasTip() {
            @Override
            public void onHomepageRecordHasTip(EditVideoTip info) {
                if (TextUtils.isEmpty(info.tip)) return;
                if (isTipShow) return;
                TimelineFragment tFragment = (TimelineFragment) adapter.getFragment(0);
                if (tFragment != null) {
                    isTipShow = true;
                    tFragment.setResTipView(info.bgImg, info.tip);
                }
            }
        });
        srr.startUpdateTaskIfNecessary();
    }

    @Override
    protected void initActionButton() {
        // The floating button sends an analytics event and starts a fresh video recording with no
        // project URI.
        recorder = (ActionButton) findViewById(R.id.fab);
        recorder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("nav_record");
                startRecordActivity(null);
            }
        });
    }


    /**
     * 加载附近的新用户数据
     */
    public void loadNearNewUser() {
        // At most one load runs at a time: mNewuserLoader is non-null while a request is in flight
        // and both callbacks reset it. Coordinates are sent as [longitude, latitude], so
        // onLocationChanged sets them before calling this.
        if (getTokenClient() != null) {
            if (mNewuserLoader == null) {
                mNewuserLoader = new NearNewuserLoader(getTokenClient());
                List<Object> listParam = new ArrayList<Object>();
                listParam.add(longitude);
                listParam.add(latitude);
                mNewuserLoader.init(new LoadListenner() {
                                        @Override
                                        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
                                            mNewuserLoader = null;
                                        }

                                        @Override
                                        public void onLoadEnd(Object o, int statecode, DataLoader.LoadType operation) {
                                            mNewuserLoader = null;
                                            // A non-null result is passed to the friends tab; a
                                            // null result only frees the loader slot.
                                            if (o != null) {
                                                ((FriendsFragment) adapter.getFragment(DISCOVERY_FRAGMENT_NAME)).hasNewNearUser(o);
                                            }
                                        }
                                    },
                        null, listParam
                );
                mNewuserLoader.loadData(DataLoader.LoadType.RELOAD);
            }
        }
    }

    //加载趣同学信息数据
    private void LoadFunnyUserLoader() {
        // Delegates to the friends tab whenever a token client exists.
        if (getTokenClient() != null) {
            ((FriendsFragment) adapter.getFragment(DISCOVERY_FRAGMENT_NAME)).loadFunnyPeople();
        }
    }

    private void initActionBar(final int position) {
        // Resolves the ab_bg_bottom attribute of the current theme to a drawable for the
        // background and sets the app name as title in a custom font at 23 dip.
        mActionBar = getActionBar();

        mActionBar.setDisplayUseLogoEnabled(true);

        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.ab_bg_bottom, value, true);
        int background = value.resourceId;

        SpannableString titleString = new SpannableString(getResources().getText(R.string.app_name));
        TypefaceSpan ts = new TypefaceSpan(this, "fonts/ShiShangZhongHeiJianTi.ttf");
        titleString.setSpan(ts, 0, titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleString.setSpan(new AbsoluteSizeSpan(23, true), 0, titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mActionBar.setTitle(titleString);

        ViewUtil.setBackgroundDrawable(mActionBar, getResources().getDrawable(background));
    }

    private void startUpload(final Intent intent) {
        // Handles the release action delivered through onNewIntent: the same capture as the 65288
        // result, but the copy runs on the serial executor and, if _PMClient is not yet connected,
        // waits for its connected listener. That listener keeps the intent, so a later connection
        // still reads its 2G flag.
        if (intent != null) {
            String action = intent.getAction();
            if (RELEASE_RECORD_ACTICON.equals(action)) {
                mForm = 65285;
                setGuideView();
                pager.setCurrentItem(0);
                //处理投稿
                contentSub = (ContentSubmit) intent.getSerializableExtra("contentSubForm");
                if (contentSub != null) {
                    contentSub.setUpload(-1);
                    videoPath = contentSub.getVideoStr();
                    thumbPath = contentSub.getThumbnailsStr();
                    VideoUri = intent.getData();
                }
                isAnimCanShow = true;
                if (_PMClient.isConnected()) {
                    new CopyVideoFile(intent.getBooleanExtra("twoG_is_not_upload", false)).executeOnExecutor
                            (AsyncTask.SERIAL_EXECUTOR, TASK_COPY_VIDEO);
                } else {
                    _PMClient.setOnConnectedListener(new ProjectManagerClient.ConnectedListener() {
                        @Override
                        public void onConnected() {
                            new CopyVideoFile(intent.getBooleanExtra("twoG_is_not_upload", false)).executeOnExecutor
                                    (AsyncTask.SERIAL_EXECUTOR, TASK_COPY_VIDEO);
                        }
                    });
                }

            }
        }
    }

    /**
     * Copies a submission's video and thumbnail to fresh outgoing paths, registers the copies with
     * the media scanner, then in onPostExecute points the ContentSubmit at the copies, sets an MD5
     * and starts UploadService.
     */
    class CopyVideoFile extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * Passed unchanged to UploadService.start together with the submission.
         */
        boolean twoGNetIsNotUpload;
        private final ContentSubmit contentSub = QupaiActivity.this.contentSub;
        private final String videoPath = QupaiActivity.this.videoPath;
        private final String thumbPath = QupaiActivity.this.thumbPath;
        private final Uri VideoUri = QupaiActivity.this.VideoUri;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
         * visible to onPostExecute.
         */
        private String destVideoPath;
        private String destThumbPath;

        public CopyVideoFile(boolean twoGNetIsNotUpload) {
            super();
            this.twoGNetIsNotUpload = twoGNetIsNotUpload;
        }

        /**
         * Reads contentSub, videoPath and thumbPath from the activity, so these must be set before
         * the task is created. Only the TASK_COPY_VIDEO code does any work; any other code returns
         * false.
         */
        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean res = false;
            if (params[0] == TASK_COPY_VIDEO) {
                // A submission of type 1 (isFlagPhoto) can succeed on the thumbnail copy alone,
                // without a video copy.
                boolean isFlagPhoto = contentSub.getType() == 1;
                boolean isFlagVideoPhoto = false;
                boolean isFlagThumb = false;
                destVideoPath = PublisherComponent.newOutgoingFilePath();
                // The thumbnail copy sits beside the video copy with .jpeg appended, e.g. a
                // destination path P gives P.jpeg.
                destThumbPath = destVideoPath + ".jpeg";
                if (!TextUtils.isEmpty(videoPath) && FileUtil.copyFile(
                        videoPath, destVideoPath)) {
                    isFlagVideoPhoto = true;
                }
                if (!TextUtils.isEmpty(thumbPath) && FileUtil.copyFile(thumbPath, destThumbPath)) {
                    isFlagThumb = true;
                }
                // The copied video is scanned only for non-photo types; the thumbnail is scanned
                // whenever its copy succeeded.
                if (!isFlagPhoto && isFlagVideoPhoto) {
                    final File file = new File(destVideoPath);
                    FileUtil.scanFile(QupaiActivity.this.getApplicationContext(), file);
                }
                if (isFlagThumb) {
                    final File file = new File(destThumbPath);
                    FileUtil.scanFile(QupaiActivity.this.getApplicationContext(), file);
                }
                // Success needs the thumbnail copy plus either a photo type or a copied video: a
                // photo with its thumbnail gives true, a copied video whose thumbnail failed gives
                // false.
                res = (isFlagPhoto || isFlagVideoPhoto) & isFlagThumb;
                return res;
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Nothing happens unless the copy succeeded, the project URI is known and _PMClient is
            // connected; only then is the source project removed and the upload started.
            if (result && VideoUri != null && _PMClient.isConnected()) {
                _PMClient.removeProject(VideoUri);
                File thumFile = new File(destThumbPath);
                contentSub.setThumbnails(thumFile);
                contentSub.setThumbnailsStr(destThumbPath);
                // The MD5 is taken from the copied video when a source video path exists,
                // otherwise from the thumbnail copy; an IOException leaves setMd5 uncalled, but
                // the upload still starts.
                if (!TextUtils.isEmpty(videoPath)) {
                    File videoFile = new File(destVideoPath);
                    try {
                        contentSub.setMd5(MD5Util.getFileMD5String(videoFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    contentSub.setVideo(videoFile);
                    contentSub.setVideoStr(destVideoPath);
                } else {
                    try {
                        contentSub.setMd5(MD5Util.getFileMD5String(thumFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                UploadService uploadService = UploadService.getInstance();
                uploadService.start(contentSub, twoGNetIsNotUpload);
                super.onPostExecute(result);
            }
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Order: a matching exit intent finishes first, then completion, notification payload and
        // release upload are handled for the new intent; setIntent makes later getIntent calls
        // return it.
        super.onNewIntent(intent);
        handlerExit(intent);
        handleVideoCompletion(intent);
        setIntent(intent);
        String comp = intent.getStringExtra("EXTRA_NOTIFY_DATA");
        checkdata(comp);
        startUpload(intent);

    }

    private void handlerExit(final Intent intent) {
        // Matches only when the flags are exactly NEW_TASK|CLEAR_TOP; any extra flag makes the
        // comparison fail and the activity stays.
        if (intent.getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
            isTipShow = false;
            setIntent(intent);
            this.finish();

        }
    }

    private void handleVideoCompletion(final Intent intent) {
        // Publishes when the intent carries the video-completion action; any other action, or
        // none, is ignored.
        if ("com.duanqu.qupai.VideoActivity.ACTION_COMPLETION".equals(intent.getAction())) {
            startPublishActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the project client, stops contact sync, detaches upload progress listeners and
        // cancels any nearby-user load still in flight.
        super.onDestroy();
        _PMClient.release();
        Intent service = new Intent(QupaiActivity.this, SyncContacts.class);
        this.getApplicationContext().stopService(service);
        UploadService uploadService = UploadService.getInstance();
        uploadService.clearProgressListener();
        if (mNewuserLoader != null)
            mNewuserLoader.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //启动地图定位
        mAMapLocationManager.init(this);
        QupaiApplication.getPasterCategoryDownloadManager(this).stop();
    }

    /**
     * 返回键事件
     */
    @Override
    public void onBackPressed() {
        // Back never finishes directly; it opens a confirmation dialog whose positive button
        // finishes and whose negative one dismisses.
        showDialogViewOnShowListener();
    }

    private void showDialogViewOnShowListener() {
        MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.newqupai_warning, ""
                , R.string.newqupai_quit, -1, R.string.newqupai_cancel
                , null, true);
        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                QupaiActivity.this.finish();
            }
        });
        dialog.setNegativeClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }


    /**
     * Callback for touch events that reach the activity itself; registered listeners see each
     * event before the default handling.
     */
    public interface MyOnTouchListener {
        void onTouchEvent(MotionEvent event);
    }

    @Override
    public void onPause() {
        // Mirrors onResume by removing every property binding, including those onResume adds for
        // only one edition; removing an absent listener does nothing. It also stops the reminder
        // service and cancels a pending version check.
        super.onPause();
        NoticeForm nf = getNotice();
        nf.removePropertyChangeListener("timeline", indicator.getPropertyChangeListener());
        nf.removePropertyChangeListener("comment", indicator.getPropertyChangeListener());
        nf.removePropertyChangeListener("message", unreadListener);
        nf.removePropertyChangeListener("notice", unreadListener);
        nf.removePropertyChangeListener("friend", indicator.getPropertyChangeListener());
        nf.removePropertyChangeListener("addsinafriends", indicator.getPropertyChangeListener());
        nf.removePropertyChangeListener("addtencentfriends", indicator.getPropertyChangeListener());
        nf.removePropertyChangeListener("funnynew", indicator.getPropertyChangeListener());
        nf.removePropertyChangeListener("fans", indicator.getPropertyChangeListener());
        nf.removePropertyChangeListener("topicnew", indicator.getPropertyChangeListener());

        Log.d("MessageRemindService", "QupaiActivity : onPause");
        Intent mirIntent = new Intent(this, MsgRemiderService.class);
        this.stopService(mirIntent);
        if (versionLoader != null) {
            versionLoader.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart()");

    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // A theme change since onCreate recreates the screen by finishing and starting a new
        // instance; the rest of this method still runs on the old one.
        String currentTheme = ThemeUtils.getCurrentTheme(this);
        if (!mCurrentTheme.equals(currentTheme)) {
            finish();
            startActivity(new Intent(this, getClass()));
        }
        NoticeForm nf = getNotice();
        nf.addPropertyChangeListener("comment", indicator.getPropertyChangeListener());
        nf.addPropertyChangeListener("message", unreadListener);
        nf.addPropertyChangeListener("notice", unreadListener);
        // The common edition badges timeline, friend, topic and related counts, while the other
        // edition badges only fans; comment, message and notice are bound in both.
        if (EditionUtils.EditionIsCommon(this)) {
            nf.addPropertyChangeListener("timeline", indicator.getPropertyChangeListener());
            nf.addPropertyChangeListener("friend", indicator.getPropertyChangeListener());
            nf.addPropertyChangeListener("addsinafriends", indicator.getPropertyChangeListener());
            nf.addPropertyChangeListener("addtencentfriends", indicator.getPropertyChangeListener());
            nf.addPropertyChangeListener("funnynew", indicator.getPropertyChangeListener());
            nf.addPropertyChangeListener("topicnew", indicator.getPropertyChangeListener());
        } else {
            nf.addPropertyChangeListener("fans", indicator.getPropertyChangeListener());
        }
        super.onResume();
        Log.d(TAG, "onResume()");
        Log.d("MessageRemindService", "QupaiActivity : onResume");
        // Starts the reminder service with type 1 and a time extra of 10 seconds (10 * 1000 ms);
        // onPause stops it.
        Intent remiderIntent = new Intent(this, MsgRemiderService.class);
        remiderIntent.putExtra("type", 1);
        remiderIntent.putExtra("time", 10 * 1000L);
        this.startService(remiderIntent);

        MobclickAgent.onResume(this);
        if (isForcedUpdate) {
        }

        // Plays the submission animation once after a recorder result or release intent, using the
        // thumbnail path captured then.
        if (isAnimCanShow) {
            isAnimCanShow = false;
            startResAnimation(thumbPath);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Activity 被回收时关闭该对话框
        DialogFragment f = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag("ChannelMoreDialogFragment");
        if (f != null) {
            f.dismiss();
        }
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState()");
        // 保存当前页面的状态
        outState.putInt("CurrentFragment", mCurrentFragmentName);
    }

    @Override
    protected void registMessageLooper() {
        // Connects notice to the app's message looper so counts pushed there update this form and
        // its listeners.
        QupaiApplication.getMessageLooperSender(getApplicationContext()).registerMessageNotice(this, notice);
    }

    @Override
    protected void unregisterMessageLopper() {
        QupaiApplication.getMessageLooperSender(getApplicationContext()).unregisterMessageNotice(this);
    }

    /**
     * Records which flow last returned here; set in onActivityResult and startUpload.
     */
    public int mForm;
    ImageView menuSms;
    ImageView menuAdd;
    /**
     * Set by the private-message button just before MessageSmsListActivity opens.
     */
    boolean hasPrivate;

    @Override
    public void onStop() {
        // Caches the friends-only setting so bindComplete can detect a change made while away; it
        // also persists the upload list and stops the live task and location updates.
        if (getTokenClient().isBindCompleted()) {
            AppGlobalSetting mGlobalsetting = new AppGlobalSetting(this);
            isSeeOnlyFriends = mGlobalsetting.getBooleanConfigItem("onlyFriendSetting", true, getTokenClient().getUid());
        }
        final UploadService uploadService = UploadService.getInstance();
        uploadService.saveUploadList();
        if (mLiveContinueTask != null) {
            mLiveContinueTask.stop();
        }
        if (mAMapLocationManager != null) {
            mAMapLocationManager.stopLocation();
        }
        super.onStop();
        Log.d(TAG, "onStop()");
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Forwards each touch event to every registered listener, then returns the default result.
        for (final MyOnTouchListener listener : onTouchListeners) {
            listener.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    public void registerMyOnTouchListener(final MyOnTouchListener listener) {
        onTouchListeners.add(listener);
    }

    /**
     * Only registerMyOnTouchListener adds to this list, and nothing here removes entries, so each
     * registration lasts for the activity's life.
     */
    private final ArrayList<MyOnTouchListener> onTouchListeners =
            new ArrayList<MyOnTouchListener>(10);

    /**
     * Set when the message tab is selected with new actions pending; switchToSelectedPager clears
     * it before checking.
     */
    public boolean isHaveDyn = false;

    @Override
    public void onLoadEnd(Object o, final int statecode, final DataLoader.LoadType operation) {
    }

    @Override
    public void onLoadError(final int errorCode, final Object obj, final DataLoader.LoadType operation) {
    }

    public void checkdata(final String data) {
        // Maps notification payloads to tabs: message/dialog gives messages with index 1,
        // message/comments or message/at give messages with index 0, and index gives the timeline;
        // null or any other value changes nothing.
        if ("message/dialog".equals(data)) {
            switchToSelectedPager(2, 1);
        } else if ("message/comments".equals(data) || "message/at".equals(data)) {
            switchToSelectedPager(2, 0);
        } else if ("index".equals(data)) {
            switchToSelectedPager(0, 0);
        }
    }

    /**
     * isFirst becomes true on the first bindComplete with a user, so a friends-only change sets
     * refreshTimeline only on later binds.
     */
    private boolean refreshTimeline;
    private boolean isFirst;
    private boolean isSeeOnlyFriends;
    private boolean isFirstLoadData = true;

    private void checkNewVersion() {
        // Replaces any earlier loader; onPause cancels the current one.
        versionLoader = new CheckAppVersionLoader(getTokenClient());
        versionLoader.init(versionListener, null, null);
        versionLoader.reload();
    }

    private Fragment initFragments(final int pagePosition) {
        // Builds a fresh fragment for a tab; it is called only from getItem, so
        // FragmentPagerAdapter creates each tab once and reuses it by tag afterwards. An unknown
        // position returns null.
        Fragment f = null;
        Log.d(TAG, "实例化fragment：" + pagePosition);
        switch (pagePosition) {
            case HOMETIMELINE_FRAGMENT_NAME:
                f = TimelineFragment.newInstance();
                break;
            case DISCOVERY_FRAGMENT_NAME:
                if (EditionUtils.EditionIsCommon(this))
                    f = FriendsFragment.newInstance();
                else
                    f = FriendsFragment.newInstance();
                break;
            case MESSAGE_FRAGMENT_NAME:
                f = MessageFragment.newInstance();
                break;
            case ME_FRAGMENT_NAME:
                f = ProfileFragment.newInstance(null, true);
                break;
            case LIVE_FRAGMENT_NAME:
                f = LiveListFragment.newInstance();
                break;
        }
        return f;
    }

    private CheckAppVersionLoader versionLoader;

    /**
     * On status 200, compares the server version id with the installed version code: server 57
     * against installed 56 with isForce 1 sets isForcedUpdate and passes false to
     * showNoticeDialog, while isForce 0 passes true; an equal or lower id, or an id that does not
     * parse, shows nothing.
     */
    private LoadListenner versionListener = new LoadListenner() {
        @Override
        public void onLoadError(final int errorCode, final Object obj, final DataLoader.LoadType operation) {

        }

        @Override
        public void onLoadEnd(final Object o, final int statecode, final DataLoader.LoadType operation) {
            if (statecode == 200) {
                // An inflated view that is never shown holds the explanation text; only its string
                // is passed on.
                TextView tv_msg = (TextView) FontUtil
                        .applyFontByInflate(QupaiActivity.this,
                                R.layout.dialog_update, null, false)
                        .findViewById(R.id.update_msg);
                if (o != null) {
                    AndroidVersionModel versionModel = (AndroidVersionModel) o;
                    int isForce = versionModel.getIsForce();
                    int newVersionId = 0;
                    try {
                        newVersionId = Integer.parseInt(versionModel
                                .getVersionId());
                    } catch (Exception e) {
                        return;
                    }
                    int versionId = DataUtils
                            .getVersionCode(getApplicationContext());
                    tv_msg.setText(versionModel.getVersionExplain());
                    if (newVersionId > versionId && isForce == 1) {
                        isForcedUpdate = true;
                        UpdateManager.getUpdateManager().showNoticeDialog(
                                QupaiActivity.this, tv_msg.getText().toString(), versionModel, false);
                    } else if (newVersionId > versionId && isForce == 0) {
                        UpdateManager.getUpdateManager().showNoticeDialog(
                                QupaiActivity.this, tv_msg.getText().toString(), versionModel, true);
                    }
                }
            }
        }
    };

    private boolean isForcedUpdate = false;
    /**
     * Written by the location callbacks; both are set to 999.0 when a location fails or times out
     * before the first load.
     */
    public float longitude;
    public float latitude;
    public AMapLocationManager mAMapLocationManager;
    /**
     * Current tab position, updated in onPageSelected and saved in onSaveInstanceState.
     */
    private int mCurrentFragmentName = 0;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onDetachedFromWindow() {
        // Lets the timeline's tutorial detach before the window goes away.
        Fragment tFragment = adapter.getFragment(0);
        TipsTutorial tutorial = ((TimelineFragment) tFragment).getTutorial();
        if (tutorial != null)
            tutorial.onDetachedFromWindow(this);
        super.onDetachedFromWindow();

    }

    /**
     * Label and icon resource for one tab; only the name is read here, through getPageTitle.
     */
    class HomeItem {
        public String name;
        public int resId;

        public HomeItem(String name, int resId) {
            super();
            this.name = name;
            this.resId = resId;
        }

    }

    /**
     * tabs maps position to live fragment so the activity can reach tabs: instantiateItem fills
     * it, destroyItem trims it, and getFragment returns null for positions not currently
     * instantiated.
     */
    class HomeTabAdapter extends FragmentPagerAdapter {

        public HomeTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @SuppressLint("UseSparseArrays")
        private Map<Integer, Object> tabs = new HashMap<Integer, Object>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            tabs.put(position, fragment);
            Log.d(TAG, "tabs 加入fragment：" + position + ":" + tabs.size());
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo maps any position into the CONTENT range; with getCount equal to
            // CONTENT.length, positions arrive already in range, e.g. 2 % 4 = 2.
            position = position % CONTENT.length;
            Fragment f = initFragments(position);
            return f;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int pos = position % CONTENT.length;
            tabs.remove(pos);
            Log.d(TAG, "tabs 移除fragment：" + pos + ":" + tabs.size());
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

        /**
         * FragmentPagerAdapter builds the fragment tag from this id, so a recreated activity finds
         * the same fragment for each position.
         */
        @Override
        public long getItemId(int position) {
            return position % CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position % CONTENT.length].name;
        }

        public Fragment getFragment(int position) {
            Log.d(TAG, "tabs getfragment size：" + tabs.size());
            return (Fragment) tabs.get(position);
        }
    }

    @Override
    public void bindComplete() {
        // Runs when account binding completes: initialises uploads for the user, auto-starts
        // recording if the per-user autoRecord preference is set, flags a timeline refresh when
        // the friends-only setting differs from the value cached in onStop, checks for updates
        // once per instance and loads the IsCompleteTag flag for the profile tab.
        UserForm userForm = getTokenClient().getTokenManager().getUserForm();
        if (userForm != null) {
            UploadService uploadService = UploadService.getInstance();
            uploadService.init(getApplicationContext(), getTokenClient().getTokenManager().getUserForm().getUid());
            // Preferences are stored per user in a file named after the uid, opened in mode 0
            // (private).
            SharedPreferences settings = getSharedPreferences(userForm.getUid() + "", 0);
            boolean isAutoRe = settings.getBoolean("autoRecord", false);
            if (isAutoRe) {
                startRecordActivity(null);
            }
            AppGlobalSetting mGlobalsetting = new AppGlobalSetting(this);
            boolean isOnlyFriends = mGlobalsetting.getBooleanConfigItem("onlyFriendSetting", true, userForm.getUid());
            if (isSeeOnlyFriends != isOnlyFriends) {
                if (isFirst) {
                    refreshTimeline = true;
                }
                isSeeOnlyFriends = isOnlyFriends;
            }
            if (!isFirst) {
                isFirst = true;
            }
        }
        // isCheckVersion starts true, so only the first bind in this instance checks for a new
        // version.
        if (isCheckVersion) {
            isCheckVersion = false;
            checkNewVersion();
        }
        if (userForm != null) {
            AppGlobalSetting mGlobalsetting = new AppGlobalSetting(getApplicationContext());
            isComplete = mGlobalsetting.getBooleanConfigItem("IsCompleteTag", true, userForm.getUid());
        }
        super.bindComplete();
    }

    public boolean isCheckVersion = true;
    private boolean isComplete;
    TextView unread_indicator_txt;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Wires the action view's private-message and add-friends buttons and sets the unread
        // badge as unreadListener does: a total of 0 hides it, 1 to 9 shows the sum on one
        // background, 10 to 98 shows the number on another, and 99 or more shows 99+; e.g. 3
        // private plus 8 notices shows 11.
        getMenuInflater().inflate(R.menu.activity_qupai, menu);
        MenuItem menuItemSms = menu.findItem(R.id.visible_container);

        View actionView = menuItemSms.getActionView();
        menuSms = (ImageView) actionView.findViewById(R.id.option_action_private);
        menuAdd = (ImageView) actionView.findViewById(R.id.option_action_addfriends);
        unread_indicator_txt = (TextView) actionView.findViewById(R.id.unread_indicator_txt);
        menuSms.setOnClickListener(onClick);
        menuAdd.setOnClickListener(onClick);

        notice.addPropertyChangeListener("message", unreadListener);
        notice.addPropertyChangeListener("notice", unreadListener);
        int privateNum = notice.getMessageNum();
        int noticeNum = notice.getSystemNoticeNum();
        if (privateNum + noticeNum > 0) {
            if (privateNum + noticeNum >= 10) {
                if (privateNum + noticeNum >= 99) {
                    unread_indicator_txt.setText("99+");
                } else {
                    int num3 = privateNum + noticeNum;
                    unread_indicator_txt.setText(num3 + "");
                }
                unread_indicator_txt.setBackgroundResource(R.drawable.newqupai_unread_indicator);
            } else {
                unread_indicator_txt.setText(getNotice().getMessageNum()
                        + getNotice().getSystemNoticeNum() + "");
                unread_indicator_txt.setBackgroundResource(R.drawable.kuajingrongqi);
            }
            unread_indicator_txt.setVisibility(View.VISIBLE);
        } else {
            unread_indicator_txt.setVisibility(View.GONE);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The private-message button opens the list with hasPrivate true when there are private
     * messages or no system notices; e.g. 0 private with 2 notices gives false, 0 with 0 gives
     * true.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.option_action_addfriends:
                    AddFriendsActivity.show(QupaiActivity.this);
                    break;
                case R.id.option_action_private:
                    UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("message_tab_chat");
                    NoticeForm nf = getNotice();
                    int num1 = nf.getMessageNum();
                    int num2 = nf.getSystemNoticeNum();
                    if ((num1 > 0) || (num2 == 0)) {
                        hasPrivate = true;
                    } else {
                        hasPrivate = false;
                    }
                    MessageSmsListActivity.show(QupaiActivity.this, hasPrivate);
                    break;
            }
        }
    };

    /**
     * Reads both counts from the NoticeForm that fired rather than from the event values, and does
     * nothing until onCreateOptionsMenu has created unread_indicator_txt.
     */
    private final PropertyChangeListener unreadListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            Log.d("MsgnoticeNum", "noticeNum1");
            privateNum = ((NoticeForm) event.getSource()).getMessageNum();
            noticeNum = ((NoticeForm) event.getSource()).getSystemNoticeNum();
            if (null != unread_indicator_txt) {
                if (privateNum + noticeNum > 0) {
                    if (privateNum + noticeNum >= 10) {
                        if (privateNum + noticeNum >= 99) {
                            unread_indicator_txt.setText("99+");
                        } else {
                            int num3 = privateNum + noticeNum;
                            unread_indicator_txt.setText(num3 + "");
                        }
                        unread_indicator_txt.setBackgroundResource(R.drawable.newqupai_unread_indicator);
                    } else {
                        unread_indicator_txt.setText(getNotice().getMessageNum()
                                + getNotice().getSystemNoticeNum() + "");
                        unread_indicator_txt.setBackgroundResource(R.drawable.kuajingrongqi);
                    }
                    unread_indicator_txt.setVisibility(View.VISIBLE);
                } else {
                    unread_indicator_txt.setVisibility(View.GONE);
                }
            }
        }
    };


    public float getLongitude() {
        return this.longitude;
    }

    public float getLatitude() {
        return this.latitude;
    }

    @Override
    public void onLocationChanged(AMapLocation mAMapLocation) {
        // A location with error code 0 is stored by converting its coordinates to float through
        // their string form; any other outcome stores 999.0 for both. Nearby-user and funny-people
        // loads then start, and the timeline either performs its first load, once and only with a
        // network, or just receives the new location.
        if (mAMapLocation != null
                && mAMapLocation.getErrorCode() == 0) {
            longitude = Float
                    .parseFloat(mAMapLocation.getLongitude() + "");// 获取经度
            latitude = Float
                    .parseFloat(mAMapLocation.getLatitude() + "");// 获取纬度
        } else {
            longitude = Float.parseFloat("999.0");
            latitude = Float.parseFloat("999.0");
        }
        loadNearNewUser();
        LoadFunnyUserLoader();
        TimelineFragment fragment = (TimelineFragment) adapter.getFragment(0);
        if (fragment != null) {
            if (fragment.isFirstLoadData() && CommonDefine.hasNetwork(this)) {
                fragment.setFirstLoadData(false);
                fragment.firstLoadData(longitude, latitude);
            } else {
                fragment.setLocationData(longitude, latitude);
            }
        }
    }

    @Override
    public void onLocationTimeOut() {
        // Only matters before the timeline's first load: with a network it loads with 999.0 for
        // both coordinates; otherwise a timeout changes nothing.
        TimelineFragment fragment = (TimelineFragment) adapter.getFragment(0);
        if (fragment != null) {
            if (fragment.isFirstLoadData() && CommonDefine.hasNetwork(this)) {
                fragment.setFirstLoadData(false);
                longitude = Float.parseFloat("999.0");
                latitude = Float.parseFloat("999.0");
                fragment.firstLoadData(longitude, latitude);
            }
        }
    }

    /**
     * Non-null only while a nearby-user request is in flight; loadNearNewUser skips starting
     * another, and onDestroy cancels it.
     */
    public NearNewuserLoader mNewuserLoader = null;


}
