/*
 * Shows a full-screen splash screen for two seconds, then routes to the guide, login or home
 * screen, while starting background work and refreshing the splash image for later launches.
 * onCreate sets up the window, and init chooses which image view is visible and queues one delayed
 * message, which mHandler turns into a start of the next screen plus finish of this one. loadPic
 * asks the server for splash image metadata, and when its version is newer than the saved one,
 * WelcomeDownLoad writes the image to the same file init reads, so a new image appears only on a
 * later launch. onDestroy clears queued messages so a closed splash never navigates.
 */
package com.duanqu.qupai.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.LoadPicForm;
import com.duanqu.qupai.dao.http.loader.LoadPicLoader;
import com.duanqu.qupai.services.CopyResourcesServices;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ScanVideoTask;
import com.duanqu.qupai.utils.SerializeObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class QupaiWelcomeActivity extends Activity {

    final String TAG = QupaiWelcomeActivity.class.getSimpleName();

    /*
     * 延时任务
     */
    private static final long WELCOME_DELAY_MILLIS = 2000;


    /**
     * Message codes for mHandler; each one maps to exactly one destination screen.
     */
    private static final int GO_LOGIN = 1000;
    private static final int GO_HOMEPAGE = 1001;
    private static final int GO_GUIDE = 1002;



    private ImageView img_welcome;
    private LinearLayout layout_pic;//广告图
    private ImageView load_pic;
    /**
     * Used both as the private directory name passed to getDir and as the file name inside it.
     */
    private String welcome="welcome";
    private File dir;
    /**
     * Cached splash image file; set on both branches of init and later passed to the downloader as
     * its target, so reading and writing share one path.
     */
    private File mypath;
    private WelcomeDownLoad mWelcomeDownLoad;

    public ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Stretched to fill the view, decoded as RGB_565 to use less memory per pixel than ARGB_8888,
     * and kept out of memory and disk caches so a file replaced at the same path is read fresh; a
     * placeholder drawable shows if decoding fails.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnFail(R.drawable.bg_loading).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(false)
            .build();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏布局并保持屏幕常亮
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setAttributes(lp);
        // init runs after this because its findViewById lookups need the layout this call applies.
        FontUtil.applyFontByContentView(this, R.layout.activity_welcome);
        init();




        // The JSON string is only logged here; it is null if any lookup inside threw.
        String device_id = getDeviceInfo(this);
        Log.e("device_id", "device_id = "+device_id);

        // The video scan and the resource-copy service start on every launch, whichever screen
        // follows.
        new ScanVideoTask( QupaiWelcomeActivity.this ).execute();

        Intent in = new Intent(this, CopyResourcesServices.class);
        startService(in);

        UmengTrackingAgent.getInstance(this).sendEvent("launch");

        // Created before loadPic because the load callback calls downloadPic on it.
        mWelcomeDownLoad = new WelcomeDownLoad();
        loadPic();
    }

    /**
     * Runs on the main thread; each code starts one screen and finishes this activity, and only
     * the home route clears FLAG_FULLSCREEN.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_LOGIN:
                    startActivityAndFinish(QupaiLoginActivity.class,false);
                    break;
                case GO_HOMEPAGE:
                    goHomePage();
                    break;
                case GO_GUIDE:
                    startActivityAndFinish(GuideActivity.class,false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads saved login info and picks the splash image, then schedules exactly one delayed route
     * message.
     */
    private void init(){

        // A non-null result means saved login info exists; it decides home versus login below.
        Object obj_userloginInfo = SerializeObject.ReadSetting(new File(
                FileUtil.getDEFAULT_SAVE_USERINFO_PATH(QupaiWelcomeActivity.this)));

        img_welcome = (ImageView) findViewById(R.id.img_welcome);
        layout_pic = (LinearLayout) findViewById(R.id.layout_pic);
        load_pic=(ImageView) findViewById(R.id.load_pic);

        // Builds whose channel meta-data equals this value show a fixed bundled image and never
        // the downloaded one; others show the cached download only if its file exists. Both
        // branches set mypath because loadPic writes to it.
        if(DataUtils.getAppMetaData(QupaiWelcomeActivity.this,"UMENG_CHANNEL").equals("3_360")){
            layout_pic.setVisibility(View.GONE);
            img_welcome.setVisibility(View.VISIBLE);
            img_welcome.setImageResource(R.drawable.qupai_android_sdk_docs);
            dir = this.getDir(welcome, Context.MODE_APPEND);
            mypath = new File(dir, welcome);
        }else {
            dir = this.getDir(welcome, Context.MODE_APPEND);
            mypath = new File(dir, welcome);
            if(mypath.exists()){
                ImageLoader.getInstance().displayImage("file://" + mypath, load_pic, mOptions);
            }
            layout_pic.setVisibility(View.VISIBLE);
            img_welcome.setVisibility(View.GONE);

        }

        AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext());
        // Default is the current version minus one, so a fresh install reads a value below
        // versionCode. Example: versionCode 12 with nothing stored gives 11 < 12, so the guide
        // runs; after 12 is saved, later launches read 12 and skip it.
        int isFirstIn = sp.getIntGlobalItem("is_first_guide", FileUtil.getVersion(getApplicationContext()) - 1);
        int versionCode =FileUtil.getVersion(getApplicationContext());
        //当前版本第一次运行则跳转到引导界面，否则根据登录信息跳转到首页或登录界面
        if (isFirstIn < versionCode) {
            // 2秒后跳转到GuideActivity
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, WELCOME_DELAY_MILLIS);
            // Resets recommend_music_version to -1 and records the current version, so the guide
            // shows once per app version.
            sp.saveGlobalConfigItem("recommend_music_version", -1);
            sp.saveGlobalConfigItem("is_first_guide", FileUtil.getVersion(getApplicationContext()));
        } else {
            if (obj_userloginInfo != null) {
                // 2秒后跳转到首页
                mHandler.sendEmptyMessageDelayed(GO_HOMEPAGE, WELCOME_DELAY_MILLIS);
            } else {
                mHandler.sendEmptyMessageDelayed(GO_LOGIN, WELCOME_DELAY_MILLIS);
            }
        }
    }
    /**
     * Fetches splash metadata; load errors are ignored, so routing proceeds the same either way.
     */
    private void loadPic() {
        LoadPicLoader mLoadPicLoader = new LoadPicLoader(null);
        mLoadPicLoader.init(new LoadListenner() {
            @Override
            public void onLoadError(int errorCode, Object data, DataLoader.LoadType operation) {

            }
            @Override
            public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
                if(data!=null) {
                    LoadPicForm form=(LoadPicForm) data;
                    AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext());
                    long version = sp.getLongConfigItem("load_pic_version", -1);
                    Log.e("downloadPic.version","LoadPicversion:" +form.getVersion()+"version:"+version+"mypath"+mypath);
                    // Downloads only when the server version is newer; with nothing saved the
                    // default -1 lets any version from 0 up qualify. The stored version changes
                    // only in the download's success callback, so a failed download is retried on
                    // a later launch.
                    if ( form.getVersion()> version) {
                        mWelcomeDownLoad.downloadPic(form.getUrl(), mypath, form.getVersion(),getApplicationContext());
                    }
                }
            }
        }, null, null);
        mLoadPicLoader.loadData(DataLoader.LoadType.RELOAD);

    }
    private void startActivityAndFinish(Class<? extends Activity> activity, boolean exit_fullscreen){
        startActivityAndFinish(new Intent(this,activity), exit_fullscreen);
    }

    /**
     * overridePendingTransition is called right after startActivity and finish so the zoom
     * animation applies to this switch.
     */
    private void startActivityAndFinish(Intent intent, boolean exit_fullscreen){
        if(exit_fullscreen){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Clears only FLAG_FULLSCREEN; the layout and keep-screen-on flags set in onCreate are
            // left as they are.
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
        }

        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    private void goHomePage(){
        Intent intent = new Intent(QupaiWelcomeActivity.this, QupaiActivity.class);

        // Forwards a notification payload from the launching intent to the home screen; null or
        // empty values are dropped.
        String data = getIntent().getStringExtra("EXTRA_NOTIFY_DATA");

        if(!TextUtils.isEmpty(data)){
            intent.putExtra("EXTRA_NOTIFY_DATA", data);
        }

        startActivityAndFinish(intent,true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }



    /**
     * Back is consumed and ignored, so the splash stays until its delayed route fires.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean exitMenu = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitMenu = true;
            return exitMenu;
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
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Builds a JSON string holding the Wi-Fi MAC and a device id that falls back from the
     * telephony id to the MAC, then to Settings.Secure.ANDROID_ID, each time the earlier one is
     * empty. Any exception, such as a missing permission or a null service, makes it return null.
     */
    public static String getDeviceInfo(Context context) {
        try{
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String device_id = tm.getDeviceId();

            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

}
