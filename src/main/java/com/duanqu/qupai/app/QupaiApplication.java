/*
 * The application class. It loads the native libraries when the class loads and, only in the main
 * process, sets up networking, push, crash reporting, the image and video caches, the asset store,
 * the video session client and the paster downloader. Static accessors reach the single instance
 * by casting getApplicationContext. Through them, screens share the message sender, the last
 * network type, the per-cid tanmu flags and the objects built at startup. In any other process the
 * startup-built objects stay null.
 */
package com.duanqu.qupai.app;

import android.app.Application;
import android.content.Context;

import com.duanqu.qupai.R;
import com.duanqu.qupai.android.os.ProcessUtil;
import com.duanqu.qupai.assetstore.AssetStoreComponent;
import com.duanqu.qupai.assetstore.DaggerAssetStoreComponent;
import com.duanqu.qupai.assetstore.DataProviderModule;
import com.duanqu.qupai.cache.CacheManager;
import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.cache.core.VideoLoaderConfiguration;
import com.duanqu.qupai.cache.disc.impl.FileCountLimitedDiscCache;
import com.duanqu.qupai.cache.disc.impl.UnlimitedDiscCache;
import com.duanqu.qupai.cache.disc.naming.TempFileNameGenerator;
import com.duanqu.qupai.crashmanager.CrashManager;
import com.duanqu.qupai.crashmanager.CrashManagerConstants;
import com.duanqu.qupai.dao.http.client.HttpClient;
import com.duanqu.qupai.editor.PasterCategoryDownloadManager;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.utils.AndroidDeviceManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class QupaiApplication extends Application implements com.duanqu.qupai.assetstore.AssetStoreComponentHolder{

    static {
        // Loaded one by one in array order when the class is first loaded, before onCreate. A
        // library that fails to load throws and stops startup.
        String library_names[] = new String[] {
                "FaceDynamic",
                "gnustl_shared",
                "qupai-media-thirdparty",
                "qupai-media-jni",
                "weibosdkcore"
        };
        for ( String library_name : library_names) {
            System.loadLibrary(library_name);
        }
    }

    /**
     * One sender for the whole app, reached through getMessageLooperSender.
     */
    MessageLooperSender sender = new MessageLooperSender();
    public HashMap<String, List<Object>> atFriend= new HashMap<String, List<Object>>();

    /**
     * On/off flag per cid. An entry exists only after setTanMuSetMap was called for that cid.
     */
    private HashMap<Long, Boolean> tanMuSetMap = new HashMap<Long, Boolean>();

    private PasterCategoryDownloadManager pasterDownloader;

    /**
     * Stays -1 until setCurrentNetworkType is first called.
     */
    private int networkType = -1;

    private AssetStoreComponent _AssetStore;

    VideoSessionClient _VideoSessionClient;

    /**
     * Application onCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Runs in every process of the app, unlike the setup below.
        AndroidDeviceManager.Instance().init(this);

        String process_name = ProcessUtil.getProcessName(this);
        // Only the process named after the package is the main one. Other processes skip the setup
        // below, so _AssetStore, _VideoSessionClient and pasterDownloader stay null there.
        if(getPackageName().equals(process_name)) {
            initializeMainProcess();
        }
    }
    /**
     * The order matters: one JSONSupport is shared by the data provider and the session client.
     * The asset store is built before the session client and the paster downloader, because both
     * take its repository.
     */
    private void initializeMainProcess() {
        //初始化网络栈
        HttpClient.initialize(this);

        //小米推送初始化
        initializeMiPush();

        MySystemParams.getInstance().init( getApplicationContext());

        super.onCreate();
        //初始化错误检测组件
        {
            // Constants are loaded from the context before the handler is registered.
            CrashManagerConstants.loadFromContext(this);
            CrashManager.registerHandler();
        }

        initImageLoader();
        initVideoCache();

        JSONSupport json = new JSONSupportImpl();

        DataProviderModule data_provider_module = new DataProviderModule(this, json);

        _AssetStore = DaggerAssetStoreComponent.builder().dataProviderModule(data_provider_module).build();

        _VideoSessionClient = new VideoSessionClientImpl(this, json, _AssetStore.getRepository());

        pasterDownloader = new PasterCategoryDownloadManager(_AssetStore.getRepository());

    }


    private void initializeMiPush() {


        //应用信息
        final String XIAOMI_APP_KEY = getString(R.string.application_key);
        // Both push credentials come from string resources. registerPush takes the id before the
        // key.
        final String XIAOMI_APP_ID = getString(R.string.application_id);


        MiPushClient.registerPush(this, XIAOMI_APP_ID, XIAOMI_APP_KEY);
    }



    public HashMap<Long, Boolean> getTanMuSet() {
        return tanMuSetMap;
    }

    public void setTanMuSetMap(long cid, boolean isOpen) {
        tanMuSetMap.put(cid, isOpen);
    }

    /**
     * Returns the boxed flag, which is null for a cid never set.
     */
    public Boolean getTanMuSetMap(long cid) {
        return tanMuSetMap.get(cid);
    }

    public static MessageLooperSender getMessageLooperSender(Context context){
        // The cast works only because the manifest makes this class the application; any other
        // Application type would throw ClassCastException.
        QupaiApplication application = (QupaiApplication) context.getApplicationContext();

        return application.sender;
    }

    /**
     * Sets the listener told when the device moves onto wifi; null removes it.
     */
    public static void setWifiUpload(Context context, AndroidDeviceManager.WifiNetChangeUpload listener) {
        // The context is not used; the listener is handed to the device manager singleton.
        AndroidDeviceManager.Instance().setWifiNetChangeUpload(listener);
    }

    public static int getLastNetworkType(Context context){
        QupaiApplication application = (QupaiApplication) context.getApplicationContext();
        return application.networkType;
    }

    public static void setCurrentNetworkType(Context context ,int type) {
        QupaiApplication application = (QupaiApplication) context.getApplicationContext();
        application.networkType = type;
    }

    public static JSONSupport getJSONSupport( Context context ) {

        QupaiApplication application = (QupaiApplication) context.getApplicationContext();

        // The JSONSupport created at startup, fetched back through the session client. In a
        // non-main process the client is null and this call throws.
        return application._VideoSessionClient.getJSONSupport();

    }

    /**
     * A TokenManager over the saved login; it keeps no state of its own beyond its invalidate listeners.
     */
    public static TokenManager getTokenManager(Context context) {
        // A new TokenManager is built on each call.
        return new TokenManager(context.getApplicationContext());
    }

    public static PasterCategoryDownloadManager getPasterCategoryDownloadManager(Context context) {

        QupaiApplication application = (QupaiApplication) context.getApplicationContext();

        return application.pasterDownloader;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    // Initialize ImageLoader
    private void initImageLoader() {
        // Three loader threads at priority NORM_PRIORITY - 2 (3), a 10 MB LRU memory cache, and an
        // unlimited disk cache in the external cache "image" folder with MD5 file names. Tasks run
        // first in, first out, and downloads go through AuthImageDownloader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)
                        .memoryCacheSize(10 * 1024 * 1024)
                        .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                        .diskCache(new UnlimitedDiskCache(new File(getExternalCacheDir(), "image"), new File(getExternalCacheDir(), "image"), new Md5FileNameGenerator()))
                        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new AuthImageDownloader(this))
                .tasksProcessingOrder(QueueProcessingType.FIFO).build();
        ImageLoader.getInstance().init(config); // Do it on Application start
    }

    private void initVideoCache() {
        // Two threads, a disc cache capped at 500 files in the external cache "video" folder, and
        // a temp cache in the same folder.
        VideoLoaderConfiguration config = new VideoLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(2)
                .discCache(new FileCountLimitedDiscCache(new File(getExternalCacheDir(), "video"), 500))
                .tempDiscCache(new UnlimitedDiscCache(new File(getExternalCacheDir(), "video"), new TempFileNameGenerator()))
                .tasksProcessingOrder(com.duanqu.qupai.cache.core.assist.QueueProcessingType.FIFO)
                .build();

        VideoLoader.getInstance().init(config);
        // CacheManager gets the same folder and the same 500-file limit as the disc cache above.
        CacheManager.getInstance().init(CacheManager.FILECOUNTLIMIT, new File(getExternalCacheDir(), "video"), 500);
    }

    @Override
    public AssetStoreComponent getAssetStoreComponent() {
        // Null outside the main process, since only initializeMainProcess assigns it.
        return _AssetStore;
    }
}
