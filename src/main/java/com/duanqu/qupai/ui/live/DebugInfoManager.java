/*
 * Collects debug data for a live-stream session and feeds the debug card. It holds a weak
 * reference to the host activity, whose type picks the role: LivePlayActivity means player and
 * LiveRecordActivity means pusher. Stable facts live in mStableForm and sampled figures in
 * mDynamicForm. mDebugInfoAction writes incoming values into these forms and then forwards them to
 * the DebugInfoFragment held in dialog. Log entries arrive by broadcast and go to the fragment, or
 * into mLogList when the fragment cannot take them yet.
 */
package com.duanqu.qupai.ui.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.duanqu.qupai.android.camera.Size;
import com.duanqu.qupai.app.LiveStreamingSettings;
import com.duanqu.qupai.bean.LiveConnectionStatusForm;
import com.duanqu.qupai.bean.LiveDebugDynamicForm;
import com.duanqu.qupai.bean.LiveDebugStableForm;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.LiveDebugInfoSyncLoader;
import com.duanqu.qupai.ui.interfaces.DebugInfoUpdateAction;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.SystemCalculateUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播详情数据更新者
 */
public class DebugInfoManager {


	public static final String EXTRA_LIVE_CONNECTION_INFO = "live_connection_info";
	public static final String ACTION_LIVE_DEBUG_INFO = "action_live_debug_info";
	public WeakReference<Context> mContextRef;
	private DebugInfoSyncThread mInfoSyncThread;
	private LoadListenner mSyncLoadListener;
	private LiveDebugInfoSyncLoader mSyncLoader;

	/**
	 * Uses the same string as ACTION_LIVE_DEBUG_INFO.
	 */
	IntentFilter logInfoFilter = new IntentFilter( "action_live_debug_info");
	BroadcastReceiver logInfoReceiver = new LogInfoReceiver();

	public DebugInfoManager(Context context) {
		// The weak reference does not keep the activity alive, so every access goes through
		// getContext and checks for null.
		mContextRef = new WeakReference<>(context);
		// mStableForm already exists here, because field initializers run before the constructor
		// body.
		Context con = getContext();
		if (con != null && con instanceof LivePlayActivity) {
			// 播放者角色
			mStableForm.setRole(1);
		}
	}

	public DebugInfoFragment getFragment() {
		// The same fragment is reused, but its arguments are rebuilt on each call with freshly
		// updated stable info.
		if (dialog == null) {
			dialog = new DebugInfoFragment();
		}
		updateStableInfo();
		Bundle bundle = new Bundle();
		bundle.putSerializable(DebugInfoFragment.EXTRA_STABLE_FORM, mStableForm);
		dialog.setArguments(bundle);
		return dialog;
	}

	private Context getContext(){
		return mContextRef != null ? mContextRef.get() : null;
	}

	/**
	 * 更新稳定信息
	 */
	public void updateStableInfo(){
		mStableForm.setMobileModel(SystemCalculateUtil.getPhoneModel());
		mStableForm.setSystemVersion(SystemCalculateUtil.getSystemVersion());

		Context con = getContext();
		// Values that need a context stay unchanged once the activity is gone.
		if(con != null){
			mStableForm.setNetworkType(DataUtils.parseNetworkType(con,
					SystemCalculateUtil.getNetworkType(con)));
			mStableForm.setOperator(DataUtils.parseNetOperator(con,
					SystemCalculateUtil.getPhoneOperator(con)));
			LiveStreamingSettings setting = new LiveStreamingSettings(con);
			mStableForm.setPushResolution(new Size(setting.getHardwareVideoWidth(),
					setting.getHardwareVideoHeight()));
		}
	}

	public DebugInfoFragment dialog = new DebugInfoFragment();

	public LiveDebugStableForm mStableForm = new LiveDebugStableForm();

	public LiveDebugDynamicForm mDynamicForm = new LiveDebugDynamicForm();

	public DebugInfoUpdateAction getUpdateAction() {
		return mDebugInfoAction;
	}

	public LiveDebugDynamicForm getDynamicInfo() {
		Context con = getContext();
		if (con == null) {
			// Returns null once the activity is gone, so callers must handle a missing form.
			return null;
		}
		//CPU使用率
		mDynamicForm.setCpuUtilization(SystemCalculateUtil.getProcessCpuUtilization(
				SystemCalculateUtil.getCurrentPID()));

		//PSS内存
		mDynamicForm.setMemoryUsage(
				SystemCalculateUtil.getPssMemory(SystemCalculateUtil.getCurrentPID(), con));

		// For the player, the push fields and the native delay are set to -1, which the card reads
		// as "show the pull side and the network delay".
		if (isPlayRole()) {//播放者
			LivePlayActivity activity = (LivePlayActivity)con;
			long pullTotal = activity.getFlowSize();
			mDynamicForm.setPullTotal(pullTotal);
			mDynamicForm.setPullVelocity(mCalculateUtil.calculateFlowVelocity(pullTotal, INTERVAL));
			mDynamicForm.setPushTotal(-1);
			mDynamicForm.setPushVelocity(-1);
			mDynamicForm.setNativeDelay(-1);
		} else if (con instanceof LiveRecordActivity) {//推流者
			LiveRecordActivity activity = (LiveRecordActivity)con;
			long pushTotal = activity.getFlowSize();
			mDynamicForm.setPushTotal(pushTotal);
			mDynamicForm.setPushVelocity(mCalculateUtil.calculateFlowVelocity(pushTotal, INTERVAL));
			mDynamicForm.setPullTotal(-1);
			mDynamicForm.setPullVelocity(-1);
			mDynamicForm.setNativeDelay(activity.getNativeDelay());
			// The pusher's buffer size is fixed at 0; the player's buffer size arrives through
			// updateBufferSize instead.
			mDynamicForm.setBufferSize(0);
		}

		//fps
		if(con instanceof LiveThemeActivity){
			long totalFrame = ((LiveThemeActivity)con).getFrameCount();
			mDynamicForm.setFps(mCalculateUtil.calculateFps(totalFrame, INTERVAL));
		}

		return mDynamicForm;
	}

	/**
	 * The same INTERVAL is passed with the running totals to both the velocity and fps
	 * calculations.
	 */
	private SystemCalculateUtil mCalculateUtil = new SystemCalculateUtil();
	//统计间隔
	private static final float INTERVAL = 0.5f;

	private LiveConnectionStatusForm mData;

	public final LiveConnectionStatusForm getLastConnectionInfo() {
		// Created on first use, so this never returns null.
		if (mData == null) {
			mData = new LiveConnectionStatusForm();
		}
		return mData;
	}

	private List<LiveConnectionStatusForm> mLogList = new ArrayList<>();

	/**
	 * 注册日志信息接收器
	 */
	public void registerReceiver(){
		Context con = getContext();
		if(con != null){
			// Must be paired with unregisterReceiver on the same context.
			con.registerReceiver(logInfoReceiver, logInfoFilter);
		}
	}

	/**
	 * 注销日志信息接收器
	 */
	public void unregisterReceiver(){
		Context con = getContext();
		if(con != null){
			con.unregisterReceiver(logInfoReceiver);
		}
	}

	public class LogInfoReceiver extends BroadcastReceiver {

		@Override public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			LiveConnectionStatusForm form = (LiveConnectionStatusForm) bundle.getSerializable(
					DebugInfoManager.EXTRA_LIVE_CONNECTION_INFO);
			// When the card refuses the entry, it is kept in mLogList, which the card's adapter
			// takes as its data when the card is set up.
			if(!dialog.addLog(form)){
				mLogList.add(form);
			}
		}
	}

	public List<LiveConnectionStatusForm> getLogList(){
		return mLogList;
	}


	public void startSyncInfo() {
		// Any previous thread is cancelled before a new one is started; the new thread shares both
		// forms and this manager.
		stopSyncInfo();
		mInfoSyncThread = new DebugInfoSyncThread(mDynamicForm, mStableForm, this);
		mInfoSyncThread.setSyncLoader(mSyncLoader, mSyncLoadListener);
		mInfoSyncThread.start();
	}

	public void stopSyncInfo() {
		if (mInfoSyncThread != null) {
			mInfoSyncThread.cancel();
		}
	}

	public void setSyncLoader(LiveDebugInfoSyncLoader loader, LoadListenner listener) {
		mSyncLoader = loader;
		mSyncLoadListener = listener;
		// The loader is kept for later threads and also passed to a thread that is already
		// running.
		if (mInfoSyncThread != null) {
			mInfoSyncThread.setSyncLoader(loader, listener);
		}
	}

	private boolean isPlayRole() {
		Context con = getContext();
		return con != null && con instanceof LivePlayActivity;
	}

	/**
	 * Each update stores its value in a form first, so later calls to getFragment or the sync
	 * thread can read it even when no card is attached. The fragment ignores the forwarded call
	 * while detached.
	 */
	public DebugInfoUpdateAction mDebugInfoAction = new DebugInfoUpdateAction() {

		@Override public void updateBatteryLevel(float percentage) {
			mDynamicForm.setPower(percentage);
			if (dialog != null) {
				dialog.updateBatteryLevel(percentage);
			}
		}

		@Override public void updateBufferSize(int size) {
			// Only stored; the card shows it with the next dynamic update.
			mDynamicForm.setBufferSize(size);
		}

		@Override public void updateLiveId(long id) {
			mStableForm.setLiveId(id);
		}

		@Override public void updateCameraResolution(int width, int height) {
			mStableForm.setCameraResolution(new Size(width, height));
			if (dialog != null) {
				dialog.updateCameraResolution(width, height);
			}
		}

		@Override public void updatePlayResolution(int width, int height) {
			mStableForm.setPlayResolution(new Size(width, height));
			if (dialog != null) {
				dialog.updatePlayResolution(width, height);
			}
		}

		@Override public void updateNetworkType(String type) {
			mStableForm.setNetworkType(type);
			if (dialog != null) {
				dialog.updateNetworkType(type);
			}
		}

		@Override public void updateUid(long uid) {
			mStableForm.setUid(uid);
		}
	};
}
