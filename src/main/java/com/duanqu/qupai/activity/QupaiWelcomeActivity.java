/*
 * Splash screen that waits two seconds and then routes the user to the guide, the home screen or
 * the login screen, while a background task loads bundled resources into the database. The
 * constructor builds the Handler. onCreate calls init, which picks the destination from stored
 * version numbers and the serialized login, then posts one delayed message that the Handler turns
 * into a start-and-finish call. Pending messages are dropped in onDestroy, and Back is swallowed,
 * so the screen leaves only through that message.
 */
package com.duanqu.qupai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.AppConfig;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.bean.SysResourceForm;
import com.duanqu.qupai.database.DBHelper;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.ui.login.GuideActivity;
import com.igexin.slavesdk.MessageManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**

 * 用于显示欢迎界面

 */
public class QupaiWelcomeActivity extends Activity {
	final String TAG = "QupaiWelcomeActivity";
	
	/**毫秒值，定义欢迎界面显示时间*/	
	private static final long WELCOME_DELAY_MILLIS = 2000L;
	/** handler消息*/
	private static final int GO_LOGIN = 1000, GO_HOMEPAGE = 1001, GO_GUIDE = 1002;
	
	/**
	 * Created in the constructor, which Android runs on the main thread, so messages are handled
	 * there; each what value maps to one destination screen.
	 */
	private Handler mHandler;

	/**
	 * Music folder paths computed once at class load: one on external storage, one under the data
	 * directory.
	 */
	public static final String AUDIO_PATH_SDCARD = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "qupai/Shop_Music";
	public static final String AUDIO_PATH_ROM = Environment.getDataDirectory()
			+ File.separator + "qupai/Shop_Music";

	public QupaiWelcomeActivity(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GO_LOGIN:
					startActivityAndFinish(QupaiLoginActivity.class, false);
					break;
				case GO_HOMEPAGE:
					goHomePage();
					break;
				case GO_GUIDE:
					startActivityAndFinish(GuideActivity.class, false);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Keeps the screen awake and lets the window extend past the screen insets, so the splash
		// layout fills the display.
		lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		getWindow().setAttributes(lp);

		setContentView(R.layout.welcome_activity);
		MessageManager.getInstance().initialize(this);
		// init only queues a delayed message, so the resource copy starts at once and runs
		// alongside the delay; navigation does not wait for it.
		init();
		asyncTask().execute(TASK_COPY);
		try {  
			getPackageManager().getApplicationInfo(
					getPackageName(),
					PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
	}
	
	private void init() {
		Object obj = SerializeObject
				.ReadSetting(new File(AppConfig.getAppConfig()
						.getDEFAULT_SAVE_USERINFO_PATH(this)));
		AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext());
		// With no stored value the default is one below the current version, so a fresh install
		// takes the guide path: versionCode 12 gives a default of 11, and 11 < 12 sends GO_GUIDE.
		final int isFirstIn = sp.getIntGlobalItem("is_first_guide",
				FileUtil.getVersion(getApplicationContext()) - 1);
		final int versionCode = FileUtil.getVersion(getApplicationContext());

		// The guide check comes first, so a saved login is ignored on this launch; this path also
		// resets the recommended-music version to -1.
		if (isFirstIn < versionCode) {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, WELCOME_DELAY_MILLIS);
			sp.saveGlobalConfigItem("recommend_music_version", -1);
		} else if (obj != null) {
			LoginForm loginForm = (LoginForm) obj;
			UserContext.getInstance().setUserForm(loginForm.getUser());
			UserContext.getInstance().setBindList(loginForm.getBindForms());
			mHandler.sendEmptyMessageDelayed(GO_HOMEPAGE, WELCOME_DELAY_MILLIS);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_LOGIN, WELCOME_DELAY_MILLIS);
		}

	}
	
	/**
	 * 进入另外一个activity并关闭当前界面, 可选择退出全屏
	 */
	private void startActivityAndFinish(Class<? extends Activity> activity,
			boolean exit_fullscreen) {
		startActivityAndFinish(new Intent(this, activity), exit_fullscreen);
	}

	/**
	 * FLAG_FULLSCREEN is cleared only when asked. overridePendingTransition must follow
	 * startActivity and finish to replace the default animation.
	 */
	private void startActivityAndFinish(Intent intent, boolean exit_fullscreen) {
		if (exit_fullscreen) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(params);
		}
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.anim_activity_right_in,
				R.anim.anim_activity_left_out);
	}


	private void goHomePage() {
		Intent intent = new Intent(this, QupaiActivity.class);
		// The notification payload is forwarded only when non-empty, so a plain launch starts the
		// home screen without the extra.
		String notifyData = getIntent().getStringExtra("EXTRA_NOTIFY_DATA");
		if (!TextUtils.isEmpty(notifyData)) {
			intent.putExtra("EXTRA_NOTIFY_DATA", notifyData);
		}
		startActivityAndFinish(intent, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed during the splash, so the user cannot leave before the delayed message
		// fires.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Drops any queued navigation message, so a destroyed splash never starts another screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private static final int TASK_COPY = 0x02;
	private static final int TASK_UPDATE = 0x03;

	private AsyncTask<Integer, Integer, Integer> asyncTask() {
		return new AsyncTask<Integer, Integer, Integer>() {

			// Builds a map from resource name to display name using the "music" array of key/value
			// objects in the asset. A missing file or unparsable text gives an empty map. A parsed
			// object without the array or a field raises AssertionError. A repeated key keeps its
			// last value.
			private HashMap<String, String> getMusicResourceAlias() {
				HashMap<String, String> map = new HashMap<String, String>();

				String fileName = "music/music_name_json.txt";
				InputStream istream;
				try {
					istream = getAssets().open(fileName);
				} catch (IOException e) {
					return map;
				}

				StringWriter sw = new StringWriter();
				FileUtil.copy(istream, sw);

				JSONObject object;
				try {
					object = new JSONObject(sw.toString());
				} catch (JSONException e) {
					return map;
				}

				try {
					JSONArray list = object.getJSONArray("music");
					final int count = list.length();

					for (int i = 0; i < count; ++i) {
						JSONObject item = list.getJSONObject(i);
						String key = item.getString("key");
						String value = item.getString("value");
						map.put(key, value);
					}
				} catch (JSONException e) {
					throw new AssertionError(e);
				}
				return map;
			}

			@SuppressLint("SdCardPath")
			@Override
			protected Integer doInBackground(Integer... params) {

				final int type = params[0];

				if (type == TASK_COPY) {
					// 是否拷贝资源文件
					int version = FileUtil
							.getVersion(getApplicationContext());
					AppGlobalSetting sp = new AppGlobalSetting(
							getApplicationContext());
					// The copy runs when the stored version differs from the current one. The
					// default of version - 1 forces it on first run, and saving version at the end
					// lets later launches skip it.
					int copy = sp.getIntGlobalItem("copy_resources_version",
							version - 1);
					Log.d(TAG, "是否拷贝:" + copy + " version " + version);
					if (copy != version) {
						List<SysResourceForm> list = new ArrayList<SysResourceForm>();
						Set<SysResourceForm> musicAsset = FileUtil
								.getRecordMusicResourcesFromAssert(getApplicationContext());
						Set<SysResourceForm> faceAsset = FileUtil
								.getRecordFaceResourcesFromAssert(getApplicationContext());
						HashMap<String, String> music_alias = getMusicResourceAlias();

						if (musicAsset != null) {
							// Each music item takes its display name from the alias map; a name
							// missing from the map sets a null description.
							for (SysResourceForm item : musicAsset) {
								String name = music_alias.get(item
										.getResourceName());
								item.setDescription(name);
							}
							list.addAll(musicAsset);
						}
						if (faceAsset != null) {
							list.addAll(faceAsset);
						}

						DBHelper<SysResourceForm> db = new DBHelper<SysResourceForm>(
								getApplicationContext());
						// Rows with recommend = 2 are deleted before the asset resources are
						// batch-written.
						Map<String, Object> where = new HashMap<String, Object>();
						where.put("recommend", 2);
						db.delete(SysResourceForm.class, where);

						db.batchUpdateAndInsertOrDelete(SysResourceForm.class,
								list, 1);

						sp.saveGlobalConfigItem("copy_resources_version",
								version);
					}
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
			}

		};
	}

}
