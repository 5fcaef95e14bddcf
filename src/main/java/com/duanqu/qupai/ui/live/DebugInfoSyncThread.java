package com.duanqu.qupai.ui.live;

import android.os.Handler;
import android.os.Looper;

import com.duanqu.qupai.bean.LiveDebugDynamicForm;
import com.duanqu.qupai.bean.LiveDebugStableForm;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.LiveDebugInfoSyncLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 直播详情数据同步线程: refreshes the dynamic figures of the live through the manager every few
 * seconds and posts them with the stable ones to the debug status interface. The request is sent
 * from the main thread, where the loader was made. It ends on cancel or once the live screen is
 * gone.
 */
public class DebugInfoSyncThread extends Thread {

	/** 同步间隔 (ms) */
	private static final long SYNC_SPACE = 5000;

	private final LiveDebugDynamicForm mDynamicForm;
	private final LiveDebugStableForm mStableForm;
	private final DebugInfoManager mManager;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private volatile LiveDebugInfoSyncLoader mSyncLoader;
	private volatile LoadListenner mSyncListener;
	private volatile boolean isRunning = true;

	public DebugInfoSyncThread(LiveDebugDynamicForm dynamicForm, LiveDebugStableForm stableForm,
			DebugInfoManager manager) {
		mDynamicForm = dynamicForm;
		mStableForm = stableForm;
		mManager = manager;
	}

	/**
	 * Without a loader the figures are still refreshed but nothing is sent.
	 */
	public void setSyncLoader(LiveDebugInfoSyncLoader loader, LoadListenner listener) {
		mSyncLoader = loader;
		mSyncListener = listener;
	}

	public void cancel() {
		isRunning = false;
		interrupt();
	}

	@Override
	public void run() {
		while (isRunning) {
			if (mManager.getDynamicInfo() == null) {
				break;
			}
			final LiveDebugInfoSyncLoader loader = mSyncLoader;
			if (loader != null) {
				final List<NameValuePair> nvps = buildParams();
				final LoadListenner listener = mSyncListener;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						loader.initRequest(listener, null, nvps);
						loader.loadData();
					}
				});
			}
			try {
				Thread.sleep(SYNC_SPACE);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private List<NameValuePair> buildParams() {
		List<NameValuePair> nvps = new ArrayList<>();
		add(nvps, LiveDebugInfoSyncLoader.UID, mStableForm.getUid());
		add(nvps, LiveDebugInfoSyncLoader.LIVE_ID, mStableForm.getLiveId());
		add(nvps, LiveDebugInfoSyncLoader.ROLE, mStableForm.getRole());
		add(nvps, LiveDebugInfoSyncLoader.PLATFORM, "android");
		add(nvps, LiveDebugInfoSyncLoader.DEVICE_MODEL, mStableForm.getMobileModel());
		add(nvps, LiveDebugInfoSyncLoader.SYSTEM_VERSION, mStableForm.getSystemVersion());
		add(nvps, LiveDebugInfoSyncLoader.NETWORK_TYPE, mStableForm.getNetworkType());
		add(nvps, LiveDebugInfoSyncLoader.OPERATOR, mStableForm.getOperator());
		add(nvps, LiveDebugInfoSyncLoader.TAKE_RESOLUTION, mStableForm.getCameraResolution());
		add(nvps, LiveDebugInfoSyncLoader.PUSH_RESOLUTION, mStableForm.getPushResolution());
		add(nvps, LiveDebugInfoSyncLoader.PLAY_RESOLUTION, mStableForm.getPlayResolution());
		add(nvps, LiveDebugInfoSyncLoader.BATTERY_STATUS, mDynamicForm.getPower());
		add(nvps, LiveDebugInfoSyncLoader.CPU_STATUS, mDynamicForm.getCpuUtilization());
		add(nvps, LiveDebugInfoSyncLoader.RAM_STATUS, mDynamicForm.getMemoryUsage());
		add(nvps, LiveDebugInfoSyncLoader.FRAME_RATE, mDynamicForm.getFps());
		add(nvps, LiveDebugInfoSyncLoader.BUFFER, mDynamicForm.getBufferSize());
		add(nvps, LiveDebugInfoSyncLoader.DELAY, mDynamicForm.getNativeDelay());
		// -1 marks the figures of the other role: they are left out.
		if (mDynamicForm.getPushTotal() >= 0) {
			add(nvps, LiveDebugInfoSyncLoader.PUSH_COUNT, mDynamicForm.getPushTotal());
			add(nvps, LiveDebugInfoSyncLoader.PUSH_SPEED, mDynamicForm.getPushVelocity());
		}
		if (mDynamicForm.getPullTotal() >= 0) {
			add(nvps, LiveDebugInfoSyncLoader.PLAY_COUNT, mDynamicForm.getPullTotal());
			add(nvps, LiveDebugInfoSyncLoader.PLAY_SPEED, mDynamicForm.getPullVelocity());
		}
		return nvps;
	}

	private static void add(List<NameValuePair> nvps, String name, Object value) {
		if (value == null) {
			return;
		}
		nvps.add(new BasicNameValuePair(name, String.valueOf(value)));
	}
}
