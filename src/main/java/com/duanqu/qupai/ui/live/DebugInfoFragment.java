/*
 * Shows a live-streaming debug card as a frameless dialog. Fixed device and stream facts arrive as
 * a serialized form in the arguments. Changing figures arrive through a presenter that calls
 * DebugInfoViewImpl. Network and battery broadcasts are routed through the shared
 * DebugInfoManager, which records each value and then hands it back to the update methods here.
 * Those methods write to views only while the fragment is attached and its views exist. Connection
 * log entries are appended by addLog; while the card is not built, the manager keeps them in its
 * own list, and that list becomes the adapter's data once the view is created.
 */
package com.duanqu.qupai.ui.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.android.camera.Size;
import com.duanqu.qupai.bean.LiveConnectionStatusForm;
import com.duanqu.qupai.bean.LiveDebugDynamicForm;
import com.duanqu.qupai.bean.LiveDebugStableForm;
import com.duanqu.qupai.presenter.DebugInfoPresenter;
import com.duanqu.qupai.presenter.impl.DebugInfoPresenterImpl;
import com.duanqu.qupai.ui.adapter.LiveDebugLogAdapter;
import com.duanqu.qupai.ui.dialog.BaseDialogFragment;
import com.duanqu.qupai.ui.interfaces.DebugInfoUpdateAction;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.SystemCalculateUtil;

import java.util.List;

/**
 * 直播详情Fragment
 */
public class DebugInfoFragment extends BaseDialogFragment implements DebugInfoUpdateAction {

	/**
	 * Key under which the manager puts the LiveDebugStableForm into the arguments bundle;
	 * loadStableData reads it back from there.
	 */
	public static final String EXTRA_STABLE_FORM = "extra_stable_form";
	private TextView mTvBitRate, mTvPushResolution, mTvCameraResolution;
	private TextView mTvPlayResolution, mTvNetworkType, mTvOperator;
	private TextView mTvMobileModel, mTvSysVersion, mTvPower, mTvCpuUtilization;
	private TextView mTvMemoryUsage, mTvFps, mTvStreamVelocity, mTvDelay, mTvBufferSize;
	private TextView mTvStreamTotal, mTvLiveId, mTvTime;
	private RecyclerView mLogView;
	public final static String TAG = DebugInfoFragment.class.getName();
	private DebugInfoManager mDebugInfoManager;
	private LiveDebugLogAdapter mLogAdapter;
	protected DebugInfoPresenter mDebugInfoPresenter;

	/**
	 * The two filters and receivers are registered in onStart and unregistered in onStop, so they
	 * only deliver while the card is started.
	 */
	IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	IntentFilter batterFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	BroadcastReceiver networkReceiver = new ConnectChangeReceiver();
	BroadcastReceiver batteryReceiver = new BatteryChangeReceiver();

	/**
	 * True between onAttach and onDetach. The manager may call the update methods while no card is
	 * attached, and getString needs a host activity, so every update checks this flag first.
	 */
	private boolean isAttached = false;

	@Override public void onCreate(Bundle savedInstanceState) {
		// The style is set before the dialog is created, so the card appears without a frame and
		// with the debug dialog theme.
		setStyle(STYLE_NO_FRAME, R.style.LiveDebugInfoDialog);
		super.onCreate(savedInstanceState);
		// The host activity must be a LiveThemeActivity or this cast fails. The manager is shared
		// with the activity, so the card reads the same forms and log list that the activity
		// fills.
		mDebugInfoManager = ((LiveThemeActivity) getActivity()).getDebugInfoManager();
		mDebugInfoPresenter = new DebugInfoPresenterImpl(getActivity(), new DebugInfoViewImpl(),mDebugInfoManager);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_live_debug_info, container, false);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mTvBitRate = (TextView) view.findViewById(R.id.debug_card_bit_rate_tv);
		mTvPushResolution = (TextView) view.findViewById(R.id.debug_card_push_resolution_tv);
		mTvCameraResolution = (TextView) view.findViewById(R.id.debug_card_camera_resolution_tv);
		mTvPlayResolution = (TextView) view.findViewById(R.id.debug_card_play_resolution_tv);
		mTvNetworkType = (TextView) view.findViewById(R.id.debug_card_network_type);
		mTvOperator = (TextView) view.findViewById(R.id.debug_card_operator);
		mTvMobileModel = (TextView) view.findViewById(R.id.debug_card_phone_model);
		mTvSysVersion = (TextView) view.findViewById(R.id.debug_card_system_version);
		mTvPower = (TextView) view.findViewById(R.id.debug_card_power_tv);
		mTvCpuUtilization = (TextView) view.findViewById(R.id.debug_card_cpu_utilization_tv);
		mTvMemoryUsage = (TextView) view.findViewById(R.id.debug_card_memory_usage_tv);
		mTvFps = (TextView) view.findViewById(R.id.debug_card_fps_tv);
		mTvStreamVelocity = (TextView) view.findViewById(R.id.debug_card_stream_velocity_tv);
		mTvDelay = (TextView) view.findViewById(R.id.debug_card_delay_tv);
		mTvBufferSize = (TextView) view.findViewById(R.id.debug_card_buffer_size_tv);
		mTvStreamTotal = (TextView) view.findViewById(R.id.debug_card_stream_total_tv);
		mLogView = (RecyclerView) view.findViewById(R.id.debug_card_log_rv);
		mTvLiveId = (TextView) view.findViewById(R.id.debug_card_live_id_tv);
		mTvTime = (TextView) view.findViewById(R.id.debug_card_time_tv);
		// Stable data is loaded only after every view field is bound, because it writes into those
		// views.
		loadStableData();
		initRecyclerView();
	}

	/**
	 * 气泡日志框初始化数据
	 */
	private void initRecyclerView() {
		// The adapter is given the manager's log list, so entries buffered while no card existed
		// show up at once.
		mLogAdapter = new LiveDebugLogAdapter(mDebugInfoManager.getLogList());
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		// Stacking from the end keeps the newest log entries at the bottom of the visible area.
		manager.setStackFromEnd(true);
		manager.setSmoothScrollbarEnabled(true);
		mLogView.setLayoutManager(manager);
		mLogView.setAdapter(mLogAdapter);
	}

	/**
	 * 加载稳定信息
	 */
	private void loadStableData() {
		// The arguments must hold this form; DebugInfoManager.getFragment puts it there on each
		// call.
		LiveDebugStableForm form =
				(LiveDebugStableForm) getArguments().getSerializable(EXTRA_STABLE_FORM);
		mTvMobileModel.setText(form.getMobileModel());
		mTvSysVersion.setText(form.getSystemVersion());
		mTvOperator.setText(form.getOperator());
		mTvNetworkType.setText(form.getNetworkType());
		// Concatenating with an empty string turns the numeric id into text for setText.
		mTvLiveId.setText(form.getLiveId() + "");
		Size pushSize = form.getPushResolution();
		String resolutionFormat = getString(R.string.live_debug_resolution);
		// A missing push size leaves whatever text the layout already shows.
		if (pushSize != null) {
			mTvPushResolution.setText(String.format(resolutionFormat, pushSize.width, pushSize.height));
		}
		Size cameraSize = form.getCameraResolution();
		if (cameraSize != null) {
			// Camera and play resolutions go through the update methods, which add the attached
			// check.
			updateCameraResolution(cameraSize.width, cameraSize.height);
		}
		Size playSize = form.getPlayResolution();
		if (playSize != null) {
			updatePlayResolution(playSize.width, playSize.height);
		}

	}

	@Override public void updateCameraResolution(int width, int height) {
		if (mTvCameraResolution != null && isAttached) {
			mTvCameraResolution.setText(
					String.format(getString(R.string.live_debug_resolution), width, height));
		}
	}

	@Override public void updateBatteryLevel(float percentage) {
		if (mTvPower != null && isAttached) {
			// The fraction is scaled to a percentage; for example, 0.5 is shown as "50.0%".
			mTvPower.setText(percentage * 100 + "%");
		}
	}

	@Override public void updateNetworkType(String type) {
		if (mTvNetworkType != null && isAttached) {
			mTvNetworkType.setText(type);
		}
	}

	@Override public void updateBufferSize(int size) {
		if (mTvBufferSize != null && isAttached) {
			// The whole table row is hidden or shown, so the text view's parent must be a
			// TableRow.
			TableRow tableRow = (TableRow) mTvBufferSize.getParent();
			// A negative size means there is no buffer figure, and the row is hidden. For example,
			// -1 hides the row, while 0 shows it.
			if (size < 0) {
				tableRow.setVisibility(View.GONE);
			} else {
				tableRow.setVisibility(View.VISIBLE);
				mTvBufferSize.setText(SystemCalculateUtil.flowUnitTrans(size));
			}
		}
	}

	@Override public void updatePlayResolution(int width, int height) {
		if (mTvPlayResolution != null && isAttached) {
			mTvPlayResolution.setText(
					String.format(getString(R.string.live_debug_resolution), width, height));
		}
	}

	@Override public void updateLiveId(long id) {
		if (mTvLiveId != null && isAttached) {
			mTvLiveId.setText(id + "");
		}
	}

	@Override public void updateUid(long uid) {
	}

	@Override public void onStart() {
		super.onStart();
		mDebugInfoPresenter.onStart();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
		// right away and fills the power field without waiting for a change.
		getActivity().registerReceiver(networkReceiver, networkFilter);
		getActivity().registerReceiver(batteryReceiver, batterFilter);
	}

	@Override public void onStop() {
		super.onStop();
		mDebugInfoPresenter.onStop();
		// Unregistering a receiver that was never registered throws, so these calls must stay
		// paired with the registrations in onStart.
		getActivity().unregisterReceiver(networkReceiver);
		getActivity().unregisterReceiver(batteryReceiver);
	}

	/**
	 * 网络改变广播接收器
	 */
	class ConnectChangeReceiver extends BroadcastReceiver {

		@Override public void onReceive(Context context, Intent intent) {
			// The value goes through the manager so its stable form records the new type; the
			// manager then forwards it to its dialog.
			String strType = DataUtils.parseNetworkType(context, SystemCalculateUtil.getNetworkType(context));
			mDebugInfoManager.getUpdateAction().updateNetworkType(strType);
		}
	}

	/**
	 * 电池改变广播接收器
	 */
	class BatteryChangeReceiver extends BroadcastReceiver {

		@Override public void onReceive(Context context, Intent intent) {
			int currLevel = intent.getIntExtra("level", 0);
			int maxLevel = intent.getIntExtra("scale", 100);
			// Level divided by scale gives a fraction. For example, level 50 with scale 100 gives
			// 0.5.
			float currPower = (float) (currLevel) / maxLevel;
			mDebugInfoManager.getUpdateAction().updateBatteryLevel(currPower);
		}
	}

	/**
	 * View side of the presenter: receives each freshly sampled dynamic form.
	 */
	public class DebugInfoViewImpl implements DebugInfoView {

		@Override public void updateDynamicInfo(final LiveDebugDynamicForm form) {
			Activity activity = getActivity();
			if (activity != null) {
				// The views are updated on the UI thread, because they may only be touched there.
				// Nothing happens if the fragment has no activity.
				activity.runOnUiThread(new Runnable() {
					@Override public void run() {
						//CPU使用率
						if (form.getCpuUtilization() >= 0) {
							mTvCpuUtilization.setText(String.format("%.2f", form.getCpuUtilization()) + "%");
						}

						//PSS内存
						mTvMemoryUsage.setText(SystemCalculateUtil.flowUnitTrans(form.getMemoryUsage()));

						//缓存大小
						updateBufferSize(form.getBufferSize());

						//流量统计与流量速度
						long push = form.getPushTotal();
						long pull = form.getPullTotal();
						// The manager sets the push total to -1 for the player role, so a negative
						// push total selects the pull figures.
						if (push >= 0) {
							mTvStreamTotal.setText(SystemCalculateUtil.flowUnitTrans(push));
							mTvStreamVelocity.setText(SystemCalculateUtil.flowUnitTrans(form.getPushVelocity()) + "/s");
						} else {
							mTvStreamTotal.setText(SystemCalculateUtil.flowUnitTrans(pull));
							mTvStreamVelocity.setText(SystemCalculateUtil.flowUnitTrans(form.getPullVelocity()) + "/s");
						}

						//延时
						long nativeDelay = form.getNativeDelay();
						long netDelay = form.getNetDelay();
						// The player role sets the native delay to -1, so the network delay is
						// shown instead.
						if (nativeDelay >= 0) {
							mTvDelay.setText(nativeDelay + "ms");
						} else {
							mTvDelay.setText(netDelay + "ms");
						}

						//fps
						mTvFps.setText(form.getFps() + "fps");
					}
				});
			}
		}
	}

	/**
	 * Returns false while the card's adapter or recycler view is not built, so the caller can keep
	 * the entry itself.
	 */
	public boolean addLog(LiveConnectionStatusForm form) {
		if (mLogAdapter == null || mLogView == null) {
			return false;
		}
		List<LiveConnectionStatusForm> list = mLogAdapter.getDataList();
		list.add(form);
		// This is the index of the item just appended; for example, if 3 items become 4, position
		// 3 is announced and scrolled to.
		int size = mLogAdapter.getItemCount() - 1;
		mLogAdapter.notifyItemInserted(size);
		mLogView.smoothScrollToPosition(size);//滚动到当前位置
		return true;
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Enables the update methods from here until onDetach.
		isAttached = true;
	}

	@Override public void onDetach() {
		super.onDetach();
		isAttached = false;
	}
}
