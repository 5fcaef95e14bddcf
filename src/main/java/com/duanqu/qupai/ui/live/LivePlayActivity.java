/*
 * Shows a live broadcast to a viewer: it plays the video stream on a surface, connects to the
 * broadcast's MQTT topic and lays theme overlay fragments over the video. onCreate builds the
 * views and injects the two presenters. onStart covers the video with a blurred thumbnail and
 * joins the live session, either at once or when the token client finishes binding. The presenter
 * then calls initLiveInfo, which connects MQTT, starts video playback and, on its first run only,
 * adds the overlay fragments. Player and stream callbacks feed the debug info manager, remove the
 * thumbnail and restart the stream after errors. Horizontal flings slide the overlays in and out,
 * and onStop tears down playback, MQTT, debug syncing and like drawing.
 */
package com.duanqu.qupai.ui.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.DirectionFlingDetectorListener;
import com.duanqu.qupai.app.LiveStreamingSettings;
import com.duanqu.qupai.bean.MqttConnectionForm;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.component.DaggerLivePlayComponent;
import com.duanqu.qupai.component.DaggerLiveVideoComponent;
import com.duanqu.qupai.component.DaggerMqttComponent;
import com.duanqu.qupai.component.LiveVideoComponent;
import com.duanqu.qupai.component.MqttComponent;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.http.loader.LiveDebugInfoSyncLoader;
import com.duanqu.qupai.emoji.Emojicon;
import com.duanqu.qupai.image.GaussianBitmapDisplayer;
import com.duanqu.qupai.media.CopyStream;
import com.duanqu.qupai.media.android.XAMediaPlayer;
import com.duanqu.qupai.models.LivePlayPauseModel;
import com.duanqu.qupai.modules.LiveVideoModule;
import com.duanqu.qupai.modules.ModelModule;
import com.duanqu.qupai.modules.MqttModule;
import com.duanqu.qupai.presenter.LiveVideoPresenter;
import com.duanqu.qupai.presenter.MqttPresenter;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.anim.LikeSurfaceView;
import com.duanqu.qupai.ui.detail.page.DetailPageBottom;
import com.duanqu.qupai.ui.dialog.LiveCloseDialog;
import com.duanqu.qupai.ui.emoji.EmojiGirdFragment;
import com.duanqu.qupai.ui.emoji.EmojiconsFragment;
import com.duanqu.qupai.ui.interfaces.OnItemCountChangeListener;
import com.duanqu.qupai.ui.live.camera.AspectRatioSurfaceView;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.LiveStyleKeyUtil;
import com.duanqu.qupai.utils.MobileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import javax.inject.Inject;

public class LivePlayActivity extends LiveThemeActivity implements
        SurfaceHolder.Callback, View.OnClickListener,
        EmojiGirdFragment.OnEmojiconClickedListener, OnItemCountChangeListener,
        LiveVideoView, MqttView {

    /**
     * Options for the loading cover that showLoading draws: the thumbnail is stretched to fill the
     * view exactly, drawn through a Gaussian displayer and cached in both memory and on disk.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .displayer(new GaussianBitmapDisplayer())
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Player callbacks passed to mLivePlayHelper. This field and mStreamClient must stay declared
     * above mLivePlayHelper, whose initializer reads both of them.
     */
    private XAMediaPlayer.Client mPlayerClient = new XAMediaPlayer.Client() {
        @Override
        public void onVideoStreamInfo(XAMediaPlayer player, int width, int height, int frameRate, int bitRate) {
            Log.d("LiveStreamVideo", "===== width = " + width + ", height = " + height + "======");
            mDebugInfoManager.getUpdateAction().updatePlayResolution(width, height);
            // Fits the surface to the stream's shape; a 720 by 1280 stream gives the surface a
            // 720:1280 aspect ratio.
            changeVideoViewSize(width, height);
        }

        @Override
        public void onState(int count) {
            // The presenter gets the raw count, and only the debug value is converted; for
            // example, a count of 10 becomes 10 * 188 * 8 = 15040.
            mLiveVideoPresenter.playBufferChange(count);
            // count is in TS packets of 188 bytes, reported in bits
            mDebugInfoManager.getUpdateAction().updateBufferSize(count * 188 * 8);
        }

        @Override
        public void onProgress(long progress) {
            // Any progress report means frames are arriving, so the blurred thumbnail over the
            // video is removed. Later reports only set GONE again.
            hideLoading();
        }

        @Override
        public void onError(XAMediaPlayer player, int error) {

        }
    };

    /**
     * Callbacks from the stream copier. Both onStart and onError send RTMP status 2 to the debug
     * info manager, and onError also forwards the raw error code.
     */
    private CopyStream.Client mStreamClient = new CopyStream.Client() {
        @Override
        public void onStart() {
            LiveDebugInfoSender.sendRtmpStatus(LivePlayActivity.this, 2, mDebugInfoManager);
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onError(int error) {
            Log.d(TAG, "CopyStream errorCode = " + error);
            LiveDebugInfoSender.sendRtmpStatus(LivePlayActivity.this, 2, mDebugInfoManager);
            LiveDebugInfoSender.sendStatusCode(LivePlayActivity.this, error, mDebugInfoManager);
            // Reconnects only when the presenter reports live status 1 and the network is
            // available. An error while offline is reported and nothing more.
            if (mLiveVideoPresenter.getLiveStatus() == 1
                    && MobileUtil.isNetWorkEnable(LivePlayActivity.this)) {
                reconnect();
            }
        }
    };

    private LivePlayHelper mLivePlayHelper = new LivePlayHelper(mPlayerClient, mStreamClient);
    private AspectRatioSurfaceView mSurfaceView;

    private static final String TAG = LivePlayActivity.class.getSimpleName();
    private LiveInterruptFragment mInterruptFragment;

    private LikeSurfaceView mLikeSurfaceView;

    private TextView mTvFriendLive;
    public DetailPageBottom mBottomBar;
    private ImageView mIvLoading;

    public static final String EXTRA_LIVE_FORM = "extra_live_form";
    public static final String EXTRA_LIVE_ID = "extra_live_id";

    private NewLiveForm mLiveForm;

    @Inject MqttPresenter mqttPresenter;
    @Inject LiveVideoPresenter mLiveVideoPresenter;

    private LinearLayout mCommentLayout;
    /**
     * Read from outside this class. onItemCountChange sets it back to true once the comment list
     * shrinks to COMMENT_COUNT_LIMIT_MIN or fewer items.
     */
    public boolean isAllowComment = true;

    private LiveThemeContentFragment mThemeFragment;
    private LiveThemePlayBottomFragment mBottomFragment;
    private LiveThemePlayCloseFragment mCloseFragment;

    private View mLikeClickView;

    /**
     * Stays true until the first initLiveInfo call. It makes sure the overlay fragments are added
     * only once, even when a later onStart joins the live again.
     */
    private boolean isCreate = true;


    /**
     * Only the lower bound is read in this class, in onItemCountChange.
     */
    private static final int COMMENT_COUNT_LIMIT_MIN = 5;
    private static final int COMMENT_COUNT_LIMIT_MAX = 15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These window changes come before super.onCreate and setContentView, because
        // requestWindowFeature must run before any content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Below API 16 fullscreen is set with a window flag; from 16 on it is set with the decor
        // view's system UI visibility flag.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            final View decorView = getWindow().getDecorView();
            int uiOption = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOption);
        }
        super.onCreate(savedInstanceState);

        setContentView(FontUtil.applyFontByInflate(this, R.layout.activity_liveplay_container, null, false));
        mSurfaceView = (AspectRatioSurfaceView) findViewById(R.id.videoview);
        // The form has to be loaded here, because setThemeId and the debug live id further down
        // both read it.
        mLiveForm = retrieveLiveForm();

        mLikeSurfaceView = new LikeSurfaceView(
                (SurfaceView) findViewById(R.id.sfv_like));
        mLikeClickView = findViewById(R.id.ll_like);

        mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        mCommentLayout.setVisibility(View.GONE);

        // The holder reaches the player only through surfaceCreated, so the callback is registered
        // before playback can begin.
        mSurfaceView.getHolder().addCallback(this);
        // This injects mqttPresenter and mLiveVideoPresenter. Nothing earlier in onCreate may
        // touch them.
        initComponent();
        mBottomBar = new DetailPageBottom(this, mCommentLayout, null);

        setThemeId(LiveStyleKeyUtil.getThemeId(mLiveForm.getStyleKey()));
        mGestureDetector = new GestureDetector(this, new GestureDetectorListener());
        mCommentAdapter.setOnItemCountChangeListener(this);

        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mLikeSurfaceView.setOnClickListener(this);
        // Sends a like on each ACTION_DOWN. Returning false leaves the event unconsumed, so the
        // view's own touch handling still runs.
        mLikeClickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        if (mThemeFragment != null)
                            mThemeFragment.like();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });



        // Sends RTMP status 1 to the debug info manager when the helper starts connecting. The
        // stream callbacks above later send status 2.
        mLivePlayHelper.setDebugInfoListener(new LivePlayHelper.DebugInfoListener() {
            @Override
            public void onRtmpConnectStart() {
                LiveDebugInfoSender.sendRtmpStatus(LivePlayActivity.this, 1, mDebugInfoManager);
            }
        });

        mDebugInfoManager.getUpdateAction().updateLiveId(mLiveForm.getId());
    }



    @Override
    public void onBackPressed(View view) {
        // This overload hands back handling to the close dialog when one exists; it does nothing
        // before liveClose has created it.
        if (mLiveCloseDialog != null) {
            mLiveCloseDialog.backClick();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /*
        모든 Touch  이벤트는 이곳에서 처리된다.
        Fragment 영역안에 잇는 터치 이벤트 또한 여기서 처리된다.
        부모 클래스인 Activity 에서 이 이벤트를 처리한다음 TouchDepatchEvent(ev)로
        Frament와 자식 View로 TouchEvent 를 쥐어준다.
         */
        mGestureDetector.onTouchEvent(ev);
        // The gesture detector sees every event before normal dispatch. Its result is ignored, so
        // fragments and child views still get the event.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Uses the full form from EXTRA_LIVE_FORM when present. Otherwise it builds a bare form with
     * only the id from EXTRA_LIVE_ID (0 if that is also missing) and status 1.
     */
    private NewLiveForm retrieveLiveForm() {
        Intent intent = getIntent();
        NewLiveForm liveForm = (NewLiveForm) intent.getSerializableExtra(EXTRA_LIVE_FORM);
        if (liveForm == null) {
            liveForm = new NewLiveForm();
            liveForm.setId(intent.getLongExtra(EXTRA_LIVE_ID, 0));
            liveForm.setStatus(1);
        }
        return liveForm;
    }

    private void initComponent() {
        LiveVideoComponent liveVideoComponent = DaggerLiveVideoComponent.builder()
                .liveVideoModule(new LiveVideoModule(this, mLivePlayHelper, this,
                        new LivePlayPauseModel(getTokenClient())))
                .build();

        MqttComponent mqttComponent = DaggerMqttComponent.builder()
                .mqttModule(new MqttModule(this))
                .build();

        DaggerLivePlayComponent.builder()
                .liveVideoComponent(liveVideoComponent)
                .mqttComponent(mqttComponent)
                .modelModule(new ModelModule(getTokenClient()))
                .build().inject(this);
    }


    @Override
    public void changeTheme(int themeId, String styleKey) {
        super.changeTheme(themeId, styleKey);
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        ft.remove(mThemeFragment);
        ft.remove(mBottomFragment);
        ft.remove(mCloseFragment);

        mThemeFragment = LiveThemeContentFragment.newInstance(themeId, mLiveForm);
        mBottomFragment = LiveThemePlayBottomFragment.newInstance(themeId, mLiveForm);
        mCloseFragment = LiveThemePlayCloseFragment.newInstance(themeId, mLiveForm);


        ft.add(R.id.live_theme_fragment_container, mThemeFragment, LiveThemeContentFragment.TAG);
        ft.add(R.id.fl_test, mBottomFragment, LiveThemePlayBottomFragment.TAG);
        ft.add(R.id.framelayout, mCloseFragment, LiveThemePlayCloseFragment.TAG);

        ft.commit();
        mBottomBar.setOnActionListener(mBottomFragment);
        mLiveForm.setStyleKey(styleKey);
    }


    /**
     * Parameters arrive as like, comment, viewer, but newInstance takes them as viewer, like,
     * comment. The dialog's click listener finishes the activity.
     */
    public LiveCloseDialog createLiveCloseDialog(int likeNum, int commentNum, int viewerNum) {
        LiveCloseDialog dialog = LiveCloseDialog.newInstance(viewerNum, likeNum, commentNum,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        return dialog;
    }

    @Override
    public void onBackPressed() {
        hideCommentLayout();
        if (mBottomBar != null && mBottomBar.isShowFace()) {
            mBottomBar.hideFace();
        } else if (mCloseFragment != null) {
            mCloseFragment.onClose();
        }
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public LikeSurfaceView getLikeSurfaceView() {
        return mLikeSurfaceView;
    }

    @Override
    public long getFlowSize() {
        return mLivePlayHelper.getFlowSize();
    }

    @Override
    public long getFrameCount() {
        return mLivePlayHelper.getFrameCount();
    }

    /**
     * Transaction shared by initFragment and changeTheme; each of them starts a new one before
     * using it.
     */
    FragmentTransaction ft;
    /**
     * Adds the close, content and bottom fragments built for the current theme.
     * commitAllowingStateLoss lets the commit go through even after the activity state has been
     * saved.
     */
    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        mThemeFragment = LiveThemeContentFragment.newInstance(getThemeId(), mLiveForm);
        mBottomFragment = LiveThemePlayBottomFragment.newInstance(getThemeId(), mLiveForm);
        mCloseFragment = LiveThemePlayCloseFragment.newInstance(getThemeId(), mLiveForm);

        ft.add(R.id.framelayout, mCloseFragment, LiveThemePlayCloseFragment.TAG);
        ft.add(R.id.live_theme_fragment_container, mThemeFragment, LiveThemeContentFragment.TAG);
        ft.add(R.id.fl_test, mBottomFragment, LiveThemePlayBottomFragment.TAG);

        ft.commitAllowingStateLoss();

        mBottomBar.setOnActionListener(mBottomFragment);

    }

    @Override
    public void bindComplete() {
        super.bindComplete();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(mLiveForm.getThumbnailUrl()))
            showLoading();
        // A bound token client joins at once and sets up debug syncing under the user's uid.
        // Otherwise the same steps wait in a token listener.
        if (getTokenClient().isBindCompleted()) {
            mLiveVideoPresenter.joinLive(getTokenClient(), mLiveForm.getId());

            mDebugInfoManager.setSyncLoader(new LiveDebugInfoSyncLoader(getTokenClient()), new LoadListenner() {
                @Override
                public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {

                }

                @Override
                public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

                }
            });

            mDebugInfoManager.getUpdateAction().updateUid(getTokenClient().getUid());


        } else {
            //token 이 생기을때까지 대기함
            getTokenClient().setTokenListener2(new TokenClient.TokenListener2() {
                @Override
                public void bindComplete(boolean invidate) {
                    // The listener clears itself only after a bind with invidate false. A bind
                    // with invidate true leaves it registered for the next bind.
                    if (!invidate) {
                        LivePlayActivity.this.mLiveVideoPresenter.joinLive(getTokenClient(),
                                LivePlayActivity.this.mLiveForm.getId());
                        getTokenClient().setTokenListener2(null);

                        mDebugInfoManager.setSyncLoader(new LiveDebugInfoSyncLoader(getTokenClient()), new LoadListenner() {
                            @Override
                            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {

                            }

                            @Override
                            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

                            }
                        });
                        mDebugInfoManager.getUpdateAction().updateUid(getTokenClient().getUid());
                    }
                }

            });
        }
        // Debug info is synced only when the debug setting is on; onStop always stops it.
        LiveStreamingSettings liveStreamingSettings = new LiveStreamingSettings(this);
        if(liveStreamingSettings.getShowDebugInfo())
            mDebugInfoManager.startSyncInfo();
    }


    /**
     * Connects with client id "uid:liveId", so user 42 watching live 7 uses "42:7", with a clean
     * session. Nothing happens when the token client has no user form.
     */
    private void connectMqtt(long liveId) {
        UserForm user = getTokenClient().getUserForm();
        if (user != null) {
            String clientID = user.getUid() + ":" + liveId;
            MqttConnectionForm form = new MqttConnectionForm(
                    mLiveForm.getIp(),
                    mLiveForm.getPort(),
                    clientID,
                    user.getUid() + "",
                    user.getToken());
            form.setCleanSession(true);
            mqttPresenter.mqttConnect(this, form);

            LiveDebugInfoSender.sendMqttStatus(this, 1, mDebugInfoManager);
        }
    }

    /**
     * Starts the activity with the full form, so retrieveLiveForm does not need the id fallback.
     */
    public static void show(Context ctx, NewLiveForm form) {
        Intent intent = new Intent(ctx, LivePlayActivity.class);
        intent.putExtra(EXTRA_LIVE_FORM, form);
        ctx.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBottomBar.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, " ============ LivePlayActivity onPause ========");
        super.onPause();
        mBottomBar.onPause();
    }

    @Override
    public void onStop() {
        Log.d(TAG, " ============ LivePlayActivity onStop ========");
        super.onStop();
        mLiveVideoPresenter.onStop();
        if (mqttPresenter != null)
            mqttPresenter.mqttDisconnect();
        mDebugInfoManager.stopSyncInfo();
        mLikeSurfaceView.stopDraw();
    }

    @Override
    void reconnect() {
        mLivePlayHelper.streamStop();
        mLivePlayHelper.streamStart();
        mqttPresenter.mqttReconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Opens the record screen from the record button, or sends a like when the like surface is
     * tapped.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.videorecord:
                Intent intent = new Intent(this, LiveRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.sfv_like:
                if (mThemeFragment != null)
                    mThemeFragment.like();
                break;
            default:
                break;
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mLivePlayHelper.setSurface(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "======== LivePlayActivity surfaceDetstroyed ========");
    }


    @Override
    public void changeVideoViewSize(int width, int height) {
        if (mSurfaceView != null) {
            mSurfaceView.setAspectRatio(width, height);
        }
    }



    @Override
    public void showInterruptView() {
        if (!isFinishing()) {
            mInterruptFragment = LiveInterruptFragment.newInstance(getString(R.string.interrupt));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_interrupt_container, mInterruptFragment, LiveInterruptFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void hideInterruptView() {
        // Looks the fragment up by tag instead of using mInterruptFragment, so a missing fragment
        // is simply ignored.
        Fragment interruptFragment = getSupportFragmentManager().findFragmentByTag(LiveInterruptFragment.TAG);
        if (interruptFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(interruptFragment)
                    .commit();
        }
    }

    @Override
    public void liveClose(int likeNum, int commentNum, int viewerNum) {
        if (mLiveCloseDialog == null)
            mLiveCloseDialog = createLiveCloseDialog(likeNum, commentNum, viewerNum);

        if (!mLiveCloseDialog.isShow()) {
            mLiveCloseDialog.show(getSupportFragmentManager(), LiveCloseDialog.TAG);
        }
    }

    @Override
    public void updateViewWhenStar(NewLiveForm form) {
        mLiveForm = form;
        String key = form.getStyleKey();
        int themeid = LiveStyleKeyUtil.getThemeId(key);

        if (themeid != getThemeId()) {
            changeTheme(themeid, key);
        }

    }

    @Override
    public void showLoading() {
        ImageLoader.getInstance().displayImage(mLiveForm.getThumbnailUrl(), mIvLoading, mOptions);
        mIvLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mIvLoading.setVisibility(View.GONE);
    }

    @Override
    public void initLiveInfo(NewLiveForm form) {
        mLiveForm = form;
        connectMqtt(mLiveForm.getId());
        mLiveVideoPresenter.onStart(mLiveForm);
        if (isCreate) {
            initFragment();
            if (mLiveForm.getStatus() == 2) {
                liveClose(mLiveForm.getLikeNum(), mLiveForm.getCommentNum(), mLiveForm.getViewerNum());
            }
            isCreate = false;
        }
    }

    @Override
    public void updateAnchorStatus(boolean isActive) {
        LiveDebugInfoSender.sendAnchorStatus(this, isActive ? 2 : 1, mDebugInfoManager);
    }

    public void showCommentEdit(String nickname) {
        // Opens the comment input pre-filled with the nickname and puts the cursor at its end. A
        // three-character nickname leaves the cursor at index 3.
        mCommentLayout.setVisibility(View.VISIBLE);
        mBottomBar.showCommentView("");
        mBottomBar.comment_text.setText(nickname);
        mBottomBar.comment_text.setSelection(mBottomBar.comment_text.getText().length());
    }

    @Override
    public void onConnectCreated() {
        LiveDebugInfoSender.sendMqttStatus(this, 2, mDebugInfoManager);
        mqttPresenter.mqttUnSubscribe(mLiveForm.getTopic());
        mqttPresenter.mqttSubscribe(mLiveForm.getTopic(), 0);
    }

    @Override
    public void onConnectFailed() {
        LiveDebugInfoSender.sendMqttStatus(this, 3, mDebugInfoManager);
    }


    @Override
    public void onEmojiconClicked(Emojicon e) {
        // Acts on the first code point of the emoji string: 126976 deletes one item from the
        // comment text, 126977 is ignored, and anything else is inserted.
        int first = Character.codePointAt(e.getEmoji(), 0);

        if (first == 126976) {
            EmojiconsFragment.backspace(mBottomBar.comment_text);
        } else if (first == 126977) {

        } else {
            EmojiconsFragment.input(mBottomBar.comment_text, e);

        }


    }


    public void hideCommentLayout() {
        mCommentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onItemCountChange(int currCount) {
        if (currCount <= COMMENT_COUNT_LIMIT_MIN) {
            if (mBottomFragment != null)
                mBottomFragment.cancelCommentLimit();
            isAllowComment = true;
        }
    }

    /**
     * Slides the overlay fragments and the like view in on a left fling and out on a right fling.
     */
    public class GestureDetectorListener extends DirectionFlingDetectorListener {

        @Override
        public void onLeftFling() {
            ViewPropertyAnimatorListener animInListener = new ViewPropertyAnimatorListener() {

                // The like view is made visible when the animation starts, so it can be seen
                // sliding in.
                @Override
                public void onAnimationStart(View view) {
                    mLikeSurfaceView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(View view) {

                }

                @Override
                public void onAnimationCancel(View view) {

                }
            };
            fragmentSlide(true, animInListener);

        }

        @Override
        public void onRightFling() {
            ViewPropertyAnimatorListener animOutListener = new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {

                }

                // The like view is hidden only after it has finished sliding out.
                @Override
                public void onAnimationEnd(View view) {
                    mLikeSurfaceView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(View view) {

                }
            };
            fragmentSlide(false, animOutListener);
        }

        @Override
        public void onUpFling() {

        }

        @Override
        public void onDownFling() {

        }
    }

    /**
     * Created in onCreate and fed every touch event by dispatchTouchEvent.
     */
    private GestureDetector mGestureDetector;

    /**
     * true shows and false hides the bottom and content fragments with slide animations. The like
     * surface then moves by the screen width minus its own width: on a 1080 px screen with a 200
     * px view that is 880 px left on show and 880 px right on hide. Each branch checks the current
     * visibility, so a second fling the same way does not move it again.
     */
    private void fragmentSlide(boolean bool, ViewPropertyAnimatorListener containerListener){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.slide_f_out_in_right, R.anim.slide_f_out_in_left);
        if(mBottomFragment != null){
            if(!bool) ft.hide(mBottomFragment);
            else ft.show(mBottomFragment);
        }
        if(mThemeFragment != null){
            if(!bool) ft.hide(mThemeFragment);
            else ft.show(mThemeFragment);
        }
        ft.commit();
        if(bool  && mLikeSurfaceView.getVisibility() != View.VISIBLE) {
            if(mLikeSurfaceView != null) {
                Display display = this.getWindowManager().getDefaultDisplay();
                Point size = new Point();

                display.getSize(size);

                ViewCompat.animate(mLikeSurfaceView.getSurfaceView()).
                        translationXBy(-(size.x - mLikeSurfaceView.getMeasuredWidth())).
                        setListener(containerListener).setDuration(300).start();
            }
        }else if(!bool && mLikeSurfaceView.getVisibility() != View.INVISIBLE) {

            Display display = this.getWindowManager().getDefaultDisplay();
            Point size = new Point();

            display.getSize(size);

            ViewCompat.animate(mLikeSurfaceView.getSurfaceView()).
                    translationXBy(size.x - mLikeSurfaceView.getMeasuredWidth()).
                    setListener(containerListener).setDuration(300).start();

        }
    }
}
