/*
 * Runs the broadcaster's live-stream screen. It sets up a full-screen camera preview and shows a
 * create form until a live form is ready, then swaps in themed recording fragments and connects
 * MQTT for that stream's topic. A helper built in initComponent owns the camera and recorder. Its
 * camera callback picks a preview resolution and focuses on the centre. Its feedback listener
 * reacts to recorder status codes by reporting debug status, showing an interrupt banner,
 * reconnecting and arming a one-minute close timer. The presenter holds the current live form,
 * which is saved and restored with instance state. Work needing the token manager is deferred by
 * callback when the manager is not ready yet, both in onCreate and onResume.
 */
package com.duanqu.qupai.ui.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.Size;
import com.duanqu.qupai.app.LiveStreamingSettings;
import com.duanqu.qupai.bean.MqttConnectionForm;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.component.DaggerLiveRecordComponent;
import com.duanqu.qupai.component.DaggerMqttComponent;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.LiveInterruptForm;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.http.loader.LiveDebugInfoSyncLoader;
import com.duanqu.qupai.dao.mqtt.MqttMsgHandler;
import com.duanqu.qupai.modules.LiveRecordModule;
import com.duanqu.qupai.modules.MqttModule;
import com.duanqu.qupai.presenter.LiveRecordPresenter;
import com.duanqu.qupai.presenter.MqttPresenter;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.recorder.RecorderStatisticData;
import com.duanqu.qupai.recorder.RecorderTask;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.anim.LikeSurfaceView;
import com.duanqu.qupai.ui.dialog.LiveCloseDialog;
import com.duanqu.qupai.ui.dialog.MessageSingleDialog;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.utils.LivePreviewSizeChooser;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.LiveStyleKeyUtil;
import com.duanqu.qupai.utils.MobileUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 直播录制页面
 */
public class LiveRecordActivity extends LiveThemeActivity implements LiveRecordView, MqttView {
    /**
     * Extra key for the serialized live form passed by show(); read by onCreate and onNewIntent.
     * Saved instance state uses KEY_LIVE_FORM instead.
     */
    private static final String EXTRA_LIVE_FORM = "live_form";
    private static final String EXTRA_CHECK_LIVE_CONTINUE = "check_live_continue";
    private static final String KEY_LIVE_FORM = "key_live_form";
    private static final String KEY_IS_FIRST_LIVE = "is_first_live";
    /**
     * Created together with the create fragment in showCreateView; onActivityResult forwards
     * results to its SSO handler only once this and its handler are set.
     */
    private SinaBindEntry sinaBind;
    private View mFocusView;
    private CreateLiveInfoFragment mCreateLiveInfoFragment;
    private MessageSingleDialog mWarningDialog;
    private SurfaceView mSurfaceView;
    /**
     * Holds whichever transaction was begun last; removeAllFragments and showRecordView each
     * overwrite it and commit their own.
     */
    private FragmentTransaction ft;
    protected LiveRecordPresenter mRecordPresenter;

    private LikeSurfaceView mLikeSurfaceView;
    private LiveRecordHelper mLiveRecordHelper;
    private LiveRecordSurfaceListener mSurfaceListener;

    /**
     * 监听摄像头回调
     */
    CameraClient.Callback clientCallback = new CameraClient.Callback() {
        @Override
        public void onDeviceAttach(CameraClient client) {
            // Combines the default display's current rotation with the camera characteristics so
            // the size chooser can match the preview against the helper's output size in the same
            // orientation.
            final int rotation = CameraClient.getDisplayOrientation(getScreenRotation(), client.getCharacteristics());
            final Size output_size = mLiveRecordHelper.getOutputSize();
            final Size res = (new LivePreviewSizeChooser(false)).choose(client.getCharacteristics(), output_size.width, output_size.height, rotation);
            mLiveRecordHelper.setCameraResolution(client, res.width, res.height);
            // Also pushes the chosen resolution into the debug info, so it shows the size actually
            // set on the camera.
            mDebugInfoManager.getUpdateAction().updateCameraResolution(res.width, res.height);
        }

        @Override
        public void onSessionAttach(CameraClient client) {

            // Focuses on the centre of the preview in view pixels, e.g. a 1080x1920 surface gives
            // point (540, 960) over an area of 1080x1920. Measured sizes are 0 if the view has not
            // been laid out yet.
            Point point = new Point(mSurfaceView.getMeasuredWidth() / 2, mSurfaceView.getMeasuredHeight() / 2);
            Size size = new Size(mSurfaceView.getMeasuredWidth(), mSurfaceView.getMeasuredHeight());
            mLiveRecordHelper.autoFocus(point, size);

            mLiveRecordHelper.initChooseCamera();
        }

        @Override
        public void onCaptureUpdate(CameraClient client) {
            Log.d("CaptureUpdate", "=====on Capture Update=====");
        }

        @Override
        public void onSessionDetach(CameraClient client) {
            Log.d("SessionDetach", "======on Session Detach =======");
        }

        @Override
        public void onDeviceDetach(CameraClient client) {
            Log.d("DeviceDetach", "====== on device detach =====");
        }
    };

    private LiveInterruptFragment mInterruptFragment;
    /**
     * the size of the default display
     **/
    private Size displaySize;
    /**
     * Pending one-minute auto-close; null means none is armed, which the error branch checks
     * before arming a new one.
     */
    private Timer mTimer;
    /**
     * 录制反馈control
     */
    private RecorderTask.OnFeedbackListener mRecordFbListener = new RecorderTask.OnFeedbackListener() {

        @Override
        public void OnNetworkBandwidth(RecorderTask recorderTask, int i) {
        }

        @Override
        public void OnStatusChange(RecorderTask recorderTask, int status) {
            // Keeps the latest task so reconnect() can stop and restart it; before the first
            // status callback this is null and reconnect() only reconnects MQTT.
            mRecordTask = recorderTask;
            switch (status) {
                case 1:
                    // 发送直播respond
                    LiveDebugInfoSender.sendRtmpStatus(LiveRecordActivity.this, 1, mDebugInfoManager);
                    break;
                case 2:
                    // 录制成功，结束计时计时
                    hideRecordInterruptView();
                    LiveDebugInfoSender.sendRtmpStatus(LiveRecordActivity.this, 2, mDebugInfoManager);
                    // Cancelling here stops a recovered stream from being closed by an earlier
                    // error; nulling lets the next error arm a fresh timer.
                    if (null != mTimer) {
                        mTimer.cancel();
                    }
                    mTimer = null;
                    break;
                // 录制过程断网或者服务器断开等原因导致的录制中断
                case -110:
                case -101:
                case -32:
                case -22:
                case -12:
                case -5:
                    // 发送错误respond
                    showRecordInterruptView();
                    // All six listed codes share this path and are reported as debug status 3.
                    LiveDebugInfoSender.sendRtmpStatus(LiveRecordActivity.this, 3, mDebugInfoManager);
                    // The timer is only armed while none is pending, so repeated errors within the
                    // minute do not push the close back. Only status 2 clears it; onDestroy cancels it.
                    if (mTimer == null) {
                        mTimer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the Timer's background thread, so closing and
                                // fragment removal are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("Test", "Close live recording!");
                                        // Zero counts are passed, so if the close dialog was not
                                        // created earlier it shows zero likes, comments and
                                        // viewers.
                                        liveClose(0,0,0);
                                        hideRecordInterruptView();
                                    }
                                });
                            }
                        };
                        // 1000 * 60 = 60000 ms, i.e. one minute after the first error of a streak.
                        mTimer.schedule(timerTask, 1000 * 60);
                    }
                    Log.e("Test", "Restart live recording!");
                    // Reconnect is attempted only with an enabled network. Otherwise nothing
                    // restarts here, and the armed timer closes the live unless status 2 arrives
                    // first.
                    if (MobileUtil.isNetWorkEnable(LiveRecordActivity.this)) {
                        reconnect();
                    }
                    break;
            }
        }
    };

    /**
     * live连续性task
     */
    private LiveContinueTask mLiveContinueTask;
    MqttPresenter mqttPresenter;
    /**
     * 直播创建成功，开始直播录制以及相关操作
     * @param newLiveForm new live form
     */
    public void onNewLiveCreateSuccess(NewLiveForm newLiveForm,boolean isDraft) {
        // The presenter gets the new form first, so selectView and joinLive below work against it.
        mRecordPresenter.updateLiveForm(newLiveForm);
        setThemeId(LiveStyleKeyUtil.getThemeId(newLiveForm.getStyleKey()));
        // Only drafts select the view and join the live here.
        if (isDraft){
            mRecordPresenter.selectView();
            mRecordPresenter.joinLive(getTokenClient(), newLiveForm.getId());
        }
        // Once a live has been created, the continue task is stopped.
        if (mLiveContinueTask != null) {
            mLiveContinueTask.stop();
        }
        mDebugInfoManager.getUpdateAction().updateLiveId(newLiveForm.getId());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // show() sets FLAG_ACTIVITY_SINGLE_TOP, so a relaunch while this screen is on top arrives
        // here instead of creating a new instance.
        NewLiveForm newLiveForm = retrieveLiveForm(EXTRA_LIVE_FORM, intent.getExtras());
        if (newLiveForm != null) {
            mRecordPresenter.updateLiveForm(newLiveForm);
            // Calls onResume directly so preview start, view selection and presenter resume run
            // again against the new form.
            onResume();
        }
    }

    @Override
    public void showRecordInterruptView() {
        // The tag lookup keeps repeated errors from stacking several interrupt fragments.
        if (!isFinishing()) {
            final Fragment fg = getSupportFragmentManager().findFragmentByTag(LiveInterruptFragment.TAG);
            if (null == fg) {
                mInterruptFragment = LiveInterruptFragment.newInstance(getString(R.string.general_network_unavailable));
                // commitAllowingStateLoss lets this run after onSaveInstanceState without
                // throwing, at the cost of the change not being restored.
                getSupportFragmentManager().beginTransaction().add(R.id.qupai_live_interrupt, mInterruptFragment, LiveInterruptFragment.TAG).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void hideRecordInterruptView() {
        // A no-op when no interrupt fragment is attached.
        Fragment fg = getSupportFragmentManager().findFragmentByTag(LiveInterruptFragment.TAG);
        if (null != fg) {
            getSupportFragmentManager().beginTransaction().remove(fg).commitAllowingStateLoss();
        }
    }

    @Override
    public void showCreateView() {
        FragmentManager fm = getSupportFragmentManager();
        // The tag check stops a second copy being added. The fragment and its binding entry are
        // built once and reused on later calls.
        if (fm.findFragmentByTag("CreateLiveInfoFragment") == null) {
            if (mCreateLiveInfoFragment == null) {
                mCreateLiveInfoFragment = CreateLiveInfoFragment.newInstance();
                sinaBind = new SinaBindEntry();
                mCreateLiveInfoFragment.setSinaBindEntry(sinaBind);
            }
            // Added to the back stack, unlike the record fragments added in showRecordView.
            fm.beginTransaction().addToBackStack(null).add(R.id.live_content_fragment, mCreateLiveInfoFragment, "CreateLiveInfoFragment").commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when a form exists; onCreate and onRestoreInstanceState read it back under
        // the same key.
        if (mRecordPresenter.getCurrLiveForm() != null) {
            outState.putSerializable(KEY_LIVE_FORM, mRecordPresenter.getCurrLiveForm());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        NewLiveForm newLiveForm = retrieveLiveForm(KEY_LIVE_FORM, savedInstanceState);
        // onCreate has already fed the same saved form to the presenter, so this re-applies it
        // after fragment state is restored.
        if (mRecordPresenter != null && newLiveForm != null) {
            mRecordPresenter.updateLiveForm(newLiveForm);
        }
    }

    public void cancelLiveContinueTask() {
        if (mLiveContinueTask != null) {
            mLiveContinueTask.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops daemon, continue task, presenter, like drawing, MQTT and debug sync. onResume
        // restarts preview, presenter and debug sync but does not reconnect MQTT itself.
        mRecordPresenter.liveDaemon(false);
        cancelLiveContinueTask();
        mRecordPresenter.onStop();
        mLikeSurfaceView.stopDraw();
        mqttPresenter.mqttDisconnect();
        mDebugInfoManager.stopSyncInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending close so its task cannot call liveClose on a destroyed activity.
        if (null != mTimer) {
            mTimer.cancel();
        }
        mLiveRecordHelper.release();
        // Drops this screen's registration for message action 3 from the shared handler singleton.
        MqttMsgHandler.getInstance().unregisterMsgAction(3);
    }

    /**
     * Returns null for a null bundle, a missing key or a value of another type; instanceof alone
     * already rejects null.
     */
    private NewLiveForm retrieveLiveForm(String key, Bundle bundle) {
        NewLiveForm newLiveForm = null;
        if (bundle != null) {
            final Serializable object = bundle.getSerializable(key);
            if (object != null && object instanceof NewLiveForm) {
                newLiveForm = (NewLiveForm) object;
            }
        }
        return newLiveForm;
    }

    /**
     * Defaults to false when there are no extras or the key is absent.
     */
    private boolean retrieveCheckContinue() {
        boolean check = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            check = bundle.getBoolean(EXTRA_CHECK_LIVE_CONTINUE);
        }
        return check;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, which is why
        // these come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置屏幕常亮，不要锁屏
        super.onCreate(savedInstanceState);
        // Saved state wins over the launch extra, so a recreated activity keeps the form it had
        // rather than the one it was started with.
        NewLiveForm newLiveForm = retrieveLiveForm(KEY_LIVE_FORM, savedInstanceState);
        if (newLiveForm == null) {
            newLiveForm = retrieveLiveForm(EXTRA_LIVE_FORM, getIntent().getExtras());
        }
        if (newLiveForm != null) {
            mDebugInfoManager.getUpdateAction().updateLiveId(newLiveForm.getId());
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // On KitKat and later the second call replaces the first, leaving fullscreen with
            // sticky immersive mode.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        setContentView(FontUtil.applyFontByInflate(this, R.layout.live_activity_layout, null, false));
        mSurfaceView = (SurfaceView) findViewById(R.id.live_preview);
        mFocusView = findViewById(R.id.live_focus_area);
        mLikeSurfaceView = new LikeSurfaceView((SurfaceView) findViewById(R.id.live_like_view));
        // Must run before any presenter call, because injection is what fills mRecordPresenter.
        initComponent();
        mRecordPresenter.onCreate(newLiveForm);

        // tokenManager 未就绪时等其可用后再初始化
        if (getTokenClient().getTokenManager() == null) {
            registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    // Both branches do the same three steps; only their timing differs.
                    mLiveContinueTask = LiveContinueTask.newInstance(LiveRecordActivity.this, getTokenClient(), true);
                    mRecordPresenter.onCreateWithTokenClient(getTokenClient(), mLiveContinueTask, retrieveCheckContinue());
                    mDebugInfoManager.getUpdateAction().updateUid(getTokenClient().getUid());
                }
            });
        } else {
            mLiveContinueTask = LiveContinueTask.newInstance(LiveRecordActivity.this, getTokenClient(), true);
            mRecordPresenter.onCreateWithTokenClient(getTokenClient(), mLiveContinueTask, retrieveCheckContinue());
            mDebugInfoManager.getUpdateAction().updateUid(getTokenClient().getUid());
        }
        // The create form is always shown first; showRecordView later removes it along with every
        // other fragment.
        showCreateView();
        // One listener serves as both surface holder callback and touch handler, forwarding to the
        // presenter.
        mSurfaceListener = new LiveRecordSurfaceListener(mSurfaceView, mRecordPresenter);
        mSurfaceView.getHolder().addCallback(mSurfaceListener);
        mSurfaceView.setOnTouchListener(mSurfaceListener);

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        displaySize = new Size(point.x, point.y);
        mRecordPresenter.initLiveSession(displaySize,getAssets());
    }

    private void initComponent() {
        //创建摄像机
        mLiveRecordHelper = new LiveRecordHelper(this, clientCallback, mRecordFbListener);
        //注入依赖
        DaggerLiveRecordComponent.builder()
                .mqttComponent(DaggerMqttComponent.builder()
                        .mqttModule(new MqttModule(this))
                        .build())
                .liveRecordModule(new LiveRecordModule(mLiveRecordHelper,this))
                        .build()
                .inject(this);
    }

    /**
     * Starts or re-targets this screen. The form is optional, while the continue-check flag is
     * always written, so retrieveCheckContinue sees the caller's value.
     */
    public static void show(Context context, NewLiveForm newLiveForm, boolean checkLiveContinue) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, LiveRecordActivity.class);
        Bundle bundle = new Bundle();
        if (newLiveForm != null) {
            bundle.putSerializable(EXTRA_LIVE_FORM, newLiveForm);
        }
        bundle.putBoolean(EXTRA_CHECK_LIVE_CONTINUE, checkLiveContinue);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public LiveCloseDialog createLiveCloseDialog(int likeNum,int commentNum,int visitNum) {
        // The factory takes visitors first, so arguments are reordered from likes, comments,
        // visits; tapping the dialog's button finishes the activity.
        LiveCloseDialog dialog = LiveCloseDialog.newInstance(visitNum, likeNum, commentNum, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return dialog;
    }

    private void connectMqtt(UserForm newuserForm, NewLiveForm newLiveForm, Context context) {
        // A null user form skips the connection and its debug report.
        if (newuserForm != null) {
            // Client id is uid and live id joined by a colon, e.g. uid 42 and live 7 give "42:7".
            // The uid as text is the user name and the token is the password.
            String clientId = newuserForm.getUid() + ":" + newLiveForm.getId();
            MqttConnectionForm mqttConnectionForm = new MqttConnectionForm(newLiveForm.getIp(),
                    newLiveForm.getPort(), clientId, "" + newuserForm.getUid(),
                    newuserForm.getToken());
            mqttConnectionForm.setCleanSession(true);
            mqttPresenter.mqttConnect(context, mqttConnectionForm);
            // 发送mqtt连接respond
            LiveDebugInfoSender.sendMqttStatus(this, 1, mDebugInfoManager);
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
        RecorderStatisticData statisticData = mLiveRecordHelper.getRecorderStatisticData();
        return statisticData != null ? statisticData.getAudioData() + statisticData.getVideoData() : 0;
    }

    @Override
    public long getFrameCount() {
        RecorderStatisticData statisticData = mLiveRecordHelper.getRecorderStatisticData();
        return statisticData != null ? statisticData.getVideoFrameCount() : 0;
    }
    private RecorderTask mRecordTask;

    @Override
    void reconnect() {
        if (mRecordTask != null) {
            try {
                    mRecordTask.stop();
            } finally {
                mRecordTask.start();
            }
        }
        // mqtt重连
        mqttPresenter.mqttReconnect();
    }

    public long getNativeDelay() {
        // Video delay from the recorder's statistics, or 0 when none exist yet.
        RecorderStatisticData statisticData = mLiveRecordHelper.getRecorderStatisticData();
        return statisticData != null ? statisticData.getVideoDelay() : 0;
    }

    /**
     * 屏幕方向
     */
    @Override
    public int getScreenRotation() {
        // Returns the default display's Surface.ROTATION_* value, which onDeviceAttach feeds into
        // the camera orientation.
        Display d = getWindowManager().getDefaultDisplay();
        final int screenRotation = d.getRotation();
        return screenRotation;
    }

    @Override
    public View autoFocusView() {
        return mFocusView;
    }

    public LiveInterruptForm getContinueForm() {
        // Null until the continue task exists, which waits for the token manager.
        return mLiveContinueTask != null ? mLiveContinueTask.getContinueForm() : null;
    }

    private LiveThemeContentFragment mContentFragment;
    private LiveThemeRecordBottomFragment mBottomFragment;
    private LiveThemeRecordCloseFragment mCloseFragment;

    @Override
    public void showLiveCloseTip(int likeNum, int commentNum, int viewerNum) {
        liveClose(likeNum,commentNum,viewerNum);
    }

    @Override
    public void showLiveWarning() {
        // Built once and reused; its button only dismisses it.
        if (mWarningDialog == null) {
            mWarningDialog = new MessageSingleDialog.Builder()
                    .setPositiveText(getString(R.string.general_i_see))
                    .setMessage(getString(R.string.current_no_data_network))
                    .setPositiveButtonListener(new MessageSingleDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(View v, int type) {
                            mWarningDialog.dismiss();
                        }
                    }).build();
        }
        mWarningDialog.show(getSupportFragmentManager(), "MessageSingleDialog");
    }

    @Override
    public void showRecordView(final NewLiveForm newLiveForm) {
        // The theme is set before the fragments are built so getThemeId() below returns the new
        // form's theme.
        setThemeId(LiveStyleKeyUtil.getThemeId(newLiveForm.getStyleKey()));
        // Clears every fragment, including the create form and any interrupt banner, before the
        // three record fragments are added in one transaction.
        removeAllFragments();
        FragmentManager fm = getSupportFragmentManager();
        ft = fm.beginTransaction();
        mContentFragment = LiveThemeContentFragment.newInstance(getThemeId(), newLiveForm);
        mBottomFragment = LiveThemeRecordBottomFragment.newInstance(getThemeId(), newLiveForm);
        mCloseFragment = LiveThemeRecordCloseFragment.newInstance(getThemeId(), newLiveForm);
        ft.add(R.id.live_content_fragment, mContentFragment, LiveThemeContentFragment.TAG)
                .add(R.id.qupai_live_bottom, mBottomFragment, LiveThemeRecordBottomFragment.TAG)
                .add(R.id.qupai_live_close_widget, mCloseFragment, LiveThemeRecordCloseFragment.TAG).commit();

        // Connects now if binding is done. Otherwise it waits for the bind result, skips the
        // connection on an invalid bind and clears the listener after the first callback.
        if (getTokenClient().isBindCompleted()) {
            connectMqtt(getTokenClient().getUserForm(), newLiveForm, this);
        } else {
            getTokenClient().setTokenListener2(new TokenClient.TokenListener2() {
                @Override
                public void bindComplete(boolean invalid) {
                    if (!invalid) {
                        connectMqtt(getTokenClient().getUserForm(), newLiveForm, LiveRecordActivity.this);
                    }
                    getTokenClient().setTokenListener2(null);
                }
            });
        }
    }

    private void removeAllFragments() {
        // getFragments() can hold null slots for removed fragments, hence the null check. This
        // transaction is committed before showRecordView begins its own.
        List<Fragment> mFragments = getSupportFragmentManager().getFragments();
        ft = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment :
                mFragments) {
            if (fragment != null) {
                ft.remove(fragment);
            }
        }
        ft.commit();
    }

    @Override
    public void onConnectCreated() {
        // Reports debug MQTT status 2, then unsubscribes and resubscribes to the current form's
        // topic at QoS 0 (at most once delivery).
        LiveDebugInfoSender.sendMqttStatus(this, 2, mDebugInfoManager);
        mqttPresenter.mqttUnSubscribe(mRecordPresenter.getCurrLiveForm().getTopic());
        mqttPresenter.mqttSubscribe(mRecordPresenter.getCurrLiveForm().getTopic(), 0);
    }

    @Override
    public void onConnectFailed() {
        LiveDebugInfoSender.sendMqttStatus(this, 3, mDebugInfoManager);
    }


    @Override
    public void liveClose(int likeNum,int commentNum,int viewerNum) {
        // The dialog is created on the first call only, so later calls reuse the counts given
        // first. It is shown only if not already visible, while the presenter is stopped on every
        // call.
        if (mLiveCloseDialog == null) {
            mLiveCloseDialog = createLiveCloseDialog(likeNum,commentNum,viewerNum);
        }
        if (!mLiveCloseDialog.isShow()) {
            mLiveCloseDialog.show(getSupportFragmentManager(), LiveCloseDialog.TAG);
        }
        mRecordPresenter.onStop();
    }

    @Override
    public void onBackPressed() {
        // Once recording fragments exist, back goes to the close fragment's onClose instead of
        // finishing. Before that, back detaches the create form's layout observer and finishes.
        if (mCloseFragment != null) {
            mCloseFragment.onClose();
        } else {
          if (mCreateLiveInfoFragment != null) {
              mCreateLiveInfoFragment.removeViewTreeObserver();
          }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preview and view selection run on every resume. Presenter resume and debug sync loader
        // setup wait for the token manager when it is not yet available.
        mLiveRecordHelper.startPreview();
        mRecordPresenter.selectView();
        if (getTokenClient().getTokenManager() != null) {
            mRecordPresenter.onResume();
            mDebugInfoManager.setSyncLoader(new LiveDebugInfoSyncLoader(getTokenClient()), new LoadListenner() {
                @Override
                public void onLoadEnd(Object object, int status, DataLoader.LoadType loadType) {

                }

                @Override
                public void onLoadError(int error, Object object, DataLoader.LoadType loadType) {

                }
            });
        } else {
            registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    mRecordPresenter.onResume();
                    mDebugInfoManager.setSyncLoader(new LiveDebugInfoSyncLoader(getTokenClient()), new LoadListenner() {
                        @Override
                        public void onLoadEnd(Object object, int status, DataLoader.LoadType loadType) {

                        }

                        @Override
                        public void onLoadError(int error, Object object, DataLoader.LoadType loadType) {

                        }
                    });
                }
            });
        }
        LiveStreamingSettings setting = new LiveStreamingSettings(this);
        // Debug sync starts only when the setting is on, whereas onPause stops it unconditionally.
        if (setting.getShowDebugInfo()) {
            mDebugInfoManager.startSyncInfo();
        }
    }

    public void onDismiss() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the binding entry's SSO handler before the default handling.
        if (sinaBind != null && sinaBind.mSsoHandler != null)
            sinaBind.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
