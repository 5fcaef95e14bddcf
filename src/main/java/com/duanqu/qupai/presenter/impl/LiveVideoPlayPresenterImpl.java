/*
 * Drives the viewer side of a live stream. It takes a live form, either passed in or loaded by
 * joinLive, and acts on its status: it starts RTMP playback, shows an ended toast or closes the
 * live view. It also listens for close and anchor-status MQTT messages on the form's topic.
 * Buffering callbacks arm a main-looper handler that, after three seconds of buffering, shows a
 * stall view and reports the stall through the play-pause model. playBufferChange, hideInterrupt,
 * onStop and the handler share the stopInterruptProcess and isInterrupting flags. onStop must run
 * to unregister the MQTT actions and release the player.
 */
package com.duanqu.qupai.presenter.impl;

import com.duanqu.qupai.R;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttCloseLiveForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttLiveDaemonForm;
import com.duanqu.qupai.dao.http.loader.JoinLiveLoader;
import com.duanqu.qupai.dao.http.loader.LivePlayPauseLoader;
import com.duanqu.qupai.dao.mqtt.MqttMessageAction;
import com.duanqu.qupai.dao.mqtt.MqttMsgHandler;
import com.duanqu.qupai.models.LivePlayPauseModel;
import com.duanqu.qupai.presenter.LiveVideoPresenter;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.live.LivePlayHelper;
import com.duanqu.qupai.ui.live.LiveVideoView;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.SystemCalculateUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoPlayPresenterImpl implements LiveVideoPresenter {
  protected LivePlayPauseModel mLivePlayPauseModel;
  private LiveVideoView mView;
  private Context mContext;
  private NewLiveForm mLiveForm;
  private LivePlayHelper mLivePlayHelper;

  /**
   * Set by hideInterrupt and onStop, and cleared when buffering starts; the handler checks it
   * before showing the stall view.
   */
  private boolean stopInterruptProcess = false; // 停止卡顿的进程
  /**
   * True while the stall view is shown, so one buffering episode shows the view and reports the
   * stall only once.
   */
  private boolean isInterrupting = false;

  public LiveVideoPlayPresenterImpl(LiveVideoView view, LivePlayHelper livePlayHelper, Context context, LivePlayPauseModel livePlayPauseModel) {
    mView = view;
    mLivePlayHelper = livePlayHelper;
    mContext = context;
    mLivePlayPauseModel = livePlayPauseModel;
  }

  private static final int MESSAGE_SHOW_INTERRUPT = 1;

  /**
   * Bound to the main looper, so the view calls in handleMessage run on the UI thread whichever
   * thread calls playBufferChange.
   */
  private Handler mInterruptHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MESSAGE_SHOW_INTERRUPT:
          // Shows the stall only if buffering has not ended, the live status is 1 (the same status
          // onStart needs to start playback) and no stall is already displayed.
          if (!stopInterruptProcess && getLiveStatus() == 1 && !isInterrupting) {
            // 显示卡顿界面
            mView.showInterruptView();
            // 记录用户卡顿行为
            mLivePlayPauseModel.livePlayPause(generatePlayPauseBean(), null);
            isInterrupting = true;
          }
          break;
      }
    }
  };

  /**
   * Returns null when no live form is known. Otherwise it fills the report with the live id, the
   * carrier and network type parsed from the device, a fixed platform name, the current time in
   * milliseconds and the device IP.
   */
  private LivePlayPauseLoader.LivePlayPauseBean generatePlayPauseBean() {
    LivePlayPauseLoader.LivePlayPauseBean livePlayPauseBean=null;
    if(mLiveForm!=null){
      livePlayPauseBean=new LivePlayPauseLoader.LivePlayPauseBean();
      livePlayPauseBean.setLiveId(mLiveForm.getId());
      livePlayPauseBean.setCarrier(DataUtils.parseNetOperator(mContext, SystemCalculateUtil.getPhoneOperator(mContext)));
      livePlayPauseBean.setNetworkType(DataUtils.parseNetworkType(mContext, SystemCalculateUtil.getNetworkType(mContext)));
      livePlayPauseBean.setPlatform("Android");
      livePlayPauseBean.setTime(System.currentTimeMillis());
      livePlayPauseBean.setIp(SystemCalculateUtil.getIp());
    }
    return livePlayPauseBean;
  }

  private JoinLiveLoader mJoinLiveLoader;

  @Override
  public void joinLive(TokenClient tokenClient, long liveId) {
    // One loader is reused across calls and is built with the first token client passed, so later
    // tokenClient arguments go unused; the live id is the only loader argument and the result
    // arrives in joinLiveListener.
    if (mJoinLiveLoader == null) {
      mJoinLiveLoader = new JoinLiveLoader(tokenClient);
    }
    List<Object> objects = new ArrayList<>();
    objects.add(liveId);
    mJoinLiveLoader.init(joinLiveListener, null, objects);
    mJoinLiveLoader.loadData();
  }

  LoadListenner joinLiveListener = new LoadListenner() {
    @Override
    public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
      // Replaces the current live form with the loaded one and branches on its status: 3 shows the
      // ended toast, 2 closes the view with the form's like, comment and viewer counts, and any
      // other status fills the view with the form; a missing or non-form result closes with zero
      // counts.
      if(data!=null && data instanceof NewLiveForm){
        mLiveForm = (NewLiveForm) data;
        if(mLiveForm.getStatus()==3){
          mView.showToastInfo(R.string.toast_live_ended);
        } else if (mLiveForm.getStatus()==2) {
          mView.liveClose(mLiveForm.getLikeNum(),mLiveForm.getCommentNum(),mLiveForm.getViewerNum());
        } else {
          mView.initLiveInfo(mLiveForm);
        }
      } else {
        mView.liveClose(0,0,0);
      }
    }

    @Override
    public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
      // Errors are only logged; the view is neither closed nor told.
      Log.d("LiveVideo", "======== join live error ===========");
    }
  };

  @Override
  public void onStart(NewLiveForm liveForm) {
    mView.showLoading();
    mLiveForm = liveForm;
    // The form must be non-null because its topic is read here. The close action ends the view
    // with the message's counts, or zeros if the message is null, then clears any stall state and
    // stops the player.
    MqttMessageAction<MqttCloseLiveForm> userConnectMsgAction = new MqttMessageAction<MqttCloseLiveForm>(mLiveForm.getTopic(), MqttCloseLiveForm.class) {
      @Override
      public boolean onReceiveMqttMessage(MqttCloseLiveForm mqttCloseLiveForm, long l, String s) {
        if (mqttCloseLiveForm != null) {
          mView.liveClose(mqttCloseLiveForm.getLikeNum(), mqttCloseLiveForm.getCommentNum(), mqttCloseLiveForm.getViewerNum());
        } else {
          mView.liveClose(0, 0, 0);
        }
        hideInterrupt();
        mLivePlayHelper.stop();
        return true;
      }
    };
    MqttMessageAction<MqttLiveDaemonForm> endLiveMsgAction = new MqttMessageAction<MqttLiveDaemonForm>(mLiveForm.getTopic(), MqttLiveDaemonForm.class) {
      @Override
      public boolean onReceiveMqttMessage(MqttLiveDaemonForm mqttLiveDaemonForm, long l, String s) {
        if (mqttLiveDaemonForm != null) {
          mView.updateAnchorStatus(mqttLiveDaemonForm.isActive());
        }
        return true;
      }
    };
    // Registered under keys 3 and 6, which onStop unregisters by the same keys.
    MqttMsgHandler.getInstance().registerMsgAction(3, userConnectMsgAction);
    MqttMsgHandler.getInstance().registerMsgAction(6, endLiveMsgAction);

    // The player is created with the RTMP URL, then prepared, then started, and only status 1
    // starts playback.
    if (mLiveForm.getStatus() == 1) {
      mLivePlayHelper.create(mLiveForm.getPlayUrlRtmp());
      mLivePlayHelper.prepare();
      mLivePlayHelper.start();
    } else if (mLiveForm.getStatus() == 3) {
      mView.showToastInfo(R.string.toast_live_ended);
    } else {
      mView.liveClose(mLiveForm.getLikeNum(), mLiveForm.getCommentNum(), mLiveForm.getViewerNum());
    }
  }

  /**
   * Cancels any pending stall message and hides the stall view; stopInterruptProcess stays true
   * until the next buffering start.
   */
  private void hideInterrupt() {
    stopInterruptProcess = true;
    if (mInterruptHandler != null) {
      mInterruptHandler.removeMessages(MESSAGE_SHOW_INTERRUPT);
    }
    mView.hideInterruptView();
    isInterrupting = false;
  }

  @Override
  public boolean isAllowIgnorePlay() {
    return false;
  }

  @Override
  public void playBufferChange(int state) {
    // State 0 marks the start of buffering. A stall message is queued for 3000 ms only if none is
    // pending, so repeated start callbacks do not push the deadline back. Any other state ends the
    // stall at once.
    if (state == 0) { // start
      stopInterruptProcess = false;
      if (!mInterruptHandler.hasMessages(MESSAGE_SHOW_INTERRUPT)) {
        mInterruptHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_INTERRUPT, 3000);
      }
    } else {
      hideInterrupt();
    }
  }

  @Override
  public int getLiveStatus() {
    // Defaults to 2 before any form is known, which the stall check treats as not live.
    int currentStatus = 2;
    if (mLiveForm != null) {
      currentStatus = mLiveForm.getStatus();
    }
    return currentStatus;
  }

  @Override
  public void onStop() {
    // Clears the stall state, cancels a pending join request and drops both MQTT actions, then
    // stops the player before releasing it.
    if (mInterruptHandler != null) {
      mInterruptHandler.removeMessages(MESSAGE_SHOW_INTERRUPT);
      stopInterruptProcess = true;
      isInterrupting = false;
    }
    if (mJoinLiveLoader != null) {
      mJoinLiveLoader.cancel();
    }
    MqttMsgHandler.getInstance().unregisterMsgAction(3);
    MqttMsgHandler.getInstance().unregisterMsgAction(6);
    mLivePlayHelper.stop();
    mLivePlayHelper.release();
  }
  
}
