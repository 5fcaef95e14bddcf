/*
 * Shows a pull-to-refresh, load-more list of downloadable paster categories: cached data first,
 * then pages from the server once the token bind completes in bindComplete. Every server answer
 * passes through the shared listener, which parses the JSON, refreshes lock and local state from
 * the database on a background task, and replaces or appends to the list that MyAdapter renders.
 * Rows start downloads through the application's category download manager, whose callbacks update
 * list entries and forward progress, completion and failure to dialogs registered by category id.
 * Unlocking writes a database record before sharing, and onResume rereads the records afterwards.
 */
package com.duanqu.qupai.ui.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.asset.AbstractDownloadManager;
import com.duanqu.qupai.assetstore.AssetStoreComponent;
import com.duanqu.qupai.bean.DIYOverlayCategory;
import com.duanqu.qupai.bean.ResourceItem;
import com.duanqu.qupai.common.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.DownloadOverlayListLoader;
import com.duanqu.qupai.dao.http.loader.DownloadPasterLoader;
import com.duanqu.qupai.dao.http.parser.DownloadPasterParser;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.editor.AssetDownloadManagerImpl;
import com.duanqu.qupai.editor.DownloadAndUnlockPasterDialog;
import com.duanqu.qupai.editor.EditorAction;
import com.duanqu.qupai.editor.PasterCategoryDownloadManager;
import com.duanqu.qupai.provider.DataProvider2;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.manager.FaceAndMusicManagerActivity;
import com.duanqu.qupai.ui.utils.ListViewOnScrollListenerHelper;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ThemeUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircleProgressBar;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreListViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * bindComplete and bindTokenFailed override base-class callbacks; the server loader mLoader exists
 * only after bindComplete has run, while cached data is shown straight from onCreate.
 */
public class DownLoadPasterActivity extends BaseActivity {

    private ListView mListView;
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * Config key, stored per user id through AppGlobalSetting, that records whether the manage
     * guide tip has been shown; it turns true the first time a download succeeds while the token
     * is bound.
     */
    public static final String GUIDE_OVERLAY_MANAGE = "com.duanqu.qupai.overlay_first_manage";

    /**
     * Row icons share these options: the placeholder covers empty, failed and loading images, and
     * icons are cached in memory and on disk and scaled exactly to the view.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.paster_image_placeholder)
            .showImageOnFail(R.drawable.paster_image_placeholder)
            .showImageOnLoading(R.drawable.paster_image_placeholder)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    private MyAdapter adapter;
    /**
     * Backing data for MyAdapter and the lookup set for download(int), unlockPaster(int) and the
     * download callbacks; it is filled from the cache, replaced on RELOAD and UP answers and
     * appended to on other answers.
     */
    private List<DIYOverlayCategory> list = new ArrayList<DIYOverlayCategory>();
    /**
     * Set by the first server answer of any kind, empty or not; until then every bindComplete
     * sends the RELOAD again. Errors leave it false.
     */
    private boolean isListLoaded;
    private HttpLoader mLoader;
    /**
     * Passed to the load-more footer on each refresh completion; cleared when the loader reports
     * the last page or when an UP or NEXT error has code 40054.
     */
    private boolean mHasMore = true;

    private FrameLayout waiting;
    private TextView waitingText;
    /**
     * Database access for local category records, used to read lock and local flags and to write
     * the record created on unlock.
     */
    DBHelper<com.duanqu.qupai.dao.bean.DIYOverlayCategory> dbhelper;

    /**
     * Request code for the manager screen; only a result of RESULT_RESOURCE_MANAGER_CODE for this
     * request schedules a refresh.
     */
    private final static int REQUEST_RESOURCE_MANAGER_CODE = 0x02;
    public final static int RESULT_RESOURCE_MANAGER_CODE = 0x03;

    /**
     * Index passed as the showCurrentFragment extra when opening the manager screen.
     */
    private final static int CURRENT_FRAGMENT_PASTER = 0;
    /**
     * Pending UP refresh, set by a pull before the loader exists or by the manager result,
     * consumed by bindComplete and cleared by any UP answer or UP/NEXT error.
     */
    private boolean isRefresh;
    PasterCategoryDownloadManager pasterCategoryDownloadManager;
    private DataProvider2 _AssetRepo;
    /**
     * Set once a share starts in unlockPaster; onResume then rereads lock state for the list and
     * clears it, but only when the list is non-empty, so with an empty list it stays set for the
     * next resume.
     */
    private boolean isShared;

    /**
     * Starts the screen without the NOTIFY_HOME extra, so back does not open the home activity.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, DownLoadPasterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Dialogs showing a category's download state, keyed by category id; put replaces, so there is
     * at most one per id, and progress, completion and failure are all looked up here.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, UpdateDialogStatus> statusListener = new HashMap<Integer, UpdateDialogStatus>();

    /**
     * Receives download events for one category: progress from the row's progress listener, and
     * completion or failure from downloadListener.
     */
    public interface UpdateDialogStatus {

        void onProgress(int progress);

        void onCompleted(boolean success);

        void onFailed();
    }

    /**
     * A second registration for the same id replaces the first listener.
     */
    public void registerDialogListener(int id, UpdateDialogStatus listener) {
        statusListener.put(id, listener);
    }

    /**
     * Entries leave the map only here, so a dialog left registered keeps getting events for its
     * id.
     */
    public void unregisterDialogListener(int id) {
        statusListener.remove(id);
    }

	/**
	 * Holds the JSON of the last non-empty RELOAD or UP answer; read once in onCreate so the list
	 * can show before the server answers.
	 */
	DataCacheProvider cacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The theme is set before the layout is inflated further down so the inflated views pick
		// it up.
		int theme = ThemeUtils.getCurrentThemeById(this, 1);
		setTheme(theme);
		_AssetRepo = AssetStoreComponent.get(this).getRepository();
        pasterCategoryDownloadManager = QupaiApplication.getPasterCategoryDownloadManager(this);
        // The platform requires window features to be requested before content is added, so this
        // call must stay ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // From API 19 the decor view goes into sticky immersive full screen; the second call
        // replaces the flags set by the first.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // Inflates the layout with the app font applied; initView below finds its views in this
        // layout, so it must run after this call.
        FontUtil.applyFontByContentView(this, R.layout.activity_download_paster);
        initView();

        adapter = new MyAdapter();
        dbhelper = new DBHelper<com.duanqu.qupai.dao.bean.DIYOverlayCategory>(this);
        // A 145 dp banner becomes the list header. Header views take list positions, so the click
        // handler reads the row through parent.getItemAtPosition, which yields null for the banner
        // and is skipped by the null check.
        ImageView banner = new ImageView(this);
        banner.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 145, getResources().getDisplayMetrics())));
        banner.setScaleType(ImageView.ScaleType.FIT_XY);
		banner.setImageResource(R.drawable.download_paster_banner);
        // The header is added before setAdapter, which older platform versions require for header
        // views.
        mListView.addHeaderView(banner);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a network only a toast appears; the preview needs the web page.
                if (!CommonDefine.hasNetwork(parent.getContext())) {
                    ToastUtil.showToast(parent.getContext(), R.string.toast_network_unavailable);
                } else {
                    DIYOverlayCategory specie = (DIYOverlayCategory) parent.getItemAtPosition(position);
                    if (specie != null) {
                        int flag;
                        // Status 3 entries open the preview with flag 6; all others pass their
                        // isLocal value unchanged.
                        if (specie.status == 3) {
                            flag = 6;
                        } else {
                            flag = specie.isLocal;
                        }
                        String webUrl;
                        // With a bound token the token is appended as a ?token= query, so the
                        // preview opens signed in; otherwise the bare webUrl is used.
                        if (getTokenClient().isBindCompleted()) {
                            webUrl = specie.webUrl + "?token=" + getTokenClient().getTokenManager().getToken();
                        } else {
                            webUrl = specie.webUrl;
                        }
                        // Shown through the support fragment manager, unlike the tip and unlock
                        // dialogs, which use the framework one.
                        PasterPreviewDialog dialog = PasterPreviewDialog.newInstance(webUrl, specie.name, flag, specie.id);
                        dialog.show(getSupportFragmentManager(), "dialog");
                    }
                }
            }
        });
        // The cache is read on the main thread during onCreate; the list stays empty until the
        // cache or the server fills it.
        cacheManager = new DataCacheProvider();
        cacheManager.init(this);
        loadDataFromCache();
    }

    /**
     * A null or empty cache leaves the list and views untouched, so the first server answer
     * decides what is shown.
     */
    private void loadDataFromCache() {
        List<DIYOverlayCategory> result = cacheManager.getDataFromCache();
        if (result != null && result.size() != 0) {
            hideNoDataView();
            list.clear();
            list.addAll(result);
            adapter.notifyDataSetChanged();
            // Lock and local flags from the database are then applied to these same objects on a
            // background task.
            updateCategoryStatus(result);
        }
    }

    /**
     * For each category, finds the database record with the same ID and copies its local and lock
     * flags into the object; an unlocked record forces status to 1, so a status 3 entry whose
     * record has lock 0 becomes status 1 and its row stops offering the unlock dialog. Categories
     * without a record keep the server values. The objects change off the main thread and the
     * adapter is notified in onPostExecute.
     */
    private void updateCategoryStatus(final List<DIYOverlayCategory> categories) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (DIYOverlayCategory specie : categories) {
                    Map<String, Object> where = new HashMap<String, Object>();
                    where.put("ID", specie.id);
                    com.duanqu.qupai.dao.bean.DIYOverlayCategory category = dbhelper.queryForWhere(com.duanqu.qupai.dao.bean.DIYOverlayCategory.class, where);
                    if (category != null) {
                        specie.isLocal = category.getIsLocal();
                        specie.isLocked = category.getIsLock() > 0;
                        if (!specie.isLocked) {
                            specie.status = 1;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                adapter.notifyDataSetChanged();
            }
        };
        // Runs on the thread pool, so several updates can overlap, for example one from the cache
        // and one from the first server answer.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initView() {
        ImageView backBtn = (ImageView) findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView managerBtn = (TextView) findViewById(R.id.manage);
        managerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("gif_more_manage_button");
                dismissTip();
                Intent in = new Intent();
                in.setClass(DownLoadPasterActivity.this, FaceAndMusicManagerActivity.class);
                in.putExtra("showCurrentFragment", CURRENT_FRAGMENT_PASTER);
                startActivityForResult(in, REQUEST_RESOURCE_MANAGER_CODE);
            }
        });
        mListView = (ListView) findViewById(R.id.lv_download_pasters);
        waiting = (FrameLayout) findViewById(R.id.waiting);
        waitingText = (TextView) findViewById(R.id.text);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        // The refresh header stays visible for at least 1000 ms even if the answer arrives sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulled before the token bound: bindComplete makes the loader and refreshes.
                if (mLoader == null) {
                    isRefresh = true;
                } else {
                    mLoader.loadData(DataLoader.LoadType.UP);
                }
            }
        });
        final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Requests the next page through the same loader and listener, which appends NEXT
                // answers to the list.
                mLoader.loadData(DataLoader.LoadType.NEXT);
            }
        });
        // configure pull to refresh
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                Log.d("SmsLoadMore", "complete");
                // After each refresh completes the footer learns from mHasMore whether more pages
                // exist; the RELOAD and UP branches set mHasMore before calling refreshComplete.
                loadMoreListViewContainer.loadMoreFinish(false, mHasMore, -1);
                adapter.notifyDataSetChanged();
            }
        });
        mListView.setDrawingCacheEnabled(false);
        // The helper fans scroll events out to a list of listeners, here the load-more container's
        // listener; onDestroy detaches it from the list.
        ListViewOnScrollListenerHelper helper = new ListViewOnScrollListenerHelper();
        helper.addOnScrollListener(loadMoreListViewContainer.getLoadMoreOnScrollListener());
        mListView.setOnScrollListener(helper);
    }

    /**
     * Looks up the guide tip by its "tip" tag in the framework fragment manager; called before
     * opening the manager screen and on every pause.
     */
    private void dismissTip() {
        Fragment f = getFragmentManager().findFragmentByTag("tip");
        if (f != null) {
            ((DialogFragment) f).dismiss();
        }
    }

    @Override
    protected void onPause() {
        dismissTip();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("LOCK", "download paster activity onResume");
        // Rereads lock state after the share flow returns to this screen, picking up an unlock
        // recorded while it was away.
        if (isShared) {
            if (list.size() > 0) {
                updateCategoryStatus(list);
                isShared = false;
            }
        }
    }

    @Override
    public void onStop() {
        if (mLoader != null) {
            // Stops any list request in flight while the activity is not visible; a first load
            // stopped before it answered is sent again by the next bindComplete.
            mLoader.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start makes this activity's listener the manager's listener, so download callbacks
        // reach it again after it returns from another screen.
        pasterCategoryDownloadManager.setListener(downloadListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mListView.setOnScrollListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RESOURCE_MANAGER_CODE && resultCode == RESULT_RESOURCE_MANAGER_CODE) {
            // Of the results, only the manager's own result code sets the flag. The refresh itself
            // waits for bindComplete, which needs a bound token.
            isRefresh = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Opened with NOTIFY_HOME true, the home activity is started before this one finishes.
        boolean backHome = getIntent().getBooleanExtra("NOTIFY_HOME", false);
        if (backHome) {
            QupaiActivity.startActivity(getApplicationContext());
        }
        Intent in = new Intent();
        // The result tells the caller whether any category download is still running, passed as 1
        // if so and -1 otherwise through EditorAction.downloadToDIY.
        boolean isDownloading = pasterCategoryDownloadManager.hasCategoryDownloading();
        in.setData(EditorAction.downloadToDIY(isDownloading ? 1 : -1));
        setResult(Activity.RESULT_OK, in);
        finish();
        super.onBackPressed();
    }

    /**
     * Hides the list and shows the waiting frame with the given message; hideNoDataView undoes
     * both.
     */
    private void showError(int resid) {
        showNoDataView();
        waiting.setVisibility(View.VISIBLE);
        waitingText.setVisibility(View.VISIBLE);
        waitingText.setText(resid);
    }

    /**
     * Hides only the list; the waiting frame keeps whatever visibility it had.
     */
    private void showNoDataView() {
        mListView.setVisibility(View.GONE);
    }

    private void hideNoDataView() {
        waiting.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // Raised above its siblings so the list draws over the waiting frame.
        mListView.bringToFront();
    }

    /**
     * Callbacks from the category download manager. Each finds the matching entry with
     * list.indexOf, which relies on DIYOverlayCategory equality, copies the reported isLocal into
     * it and redraws; completion and failure also go to any dialog registered for the category id.
     */
    private final AbstractDownloadManager.DownloadCategoryListener downloadListener = new AbstractDownloadManager.DownloadCategoryListener() {
        @Override
        public void onDownloadCompleted(DIYOverlayCategory specie,boolean success) {
            // A failed completion only sends a tracking event; a success schedules the one-time
            // guide tip 3000 ms later.
            if(!success){
                UmengTrackingAgent.getInstance(DownLoadPasterActivity.this).sendEvent("gif_more_GoaheadDownload_button");
            }else {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TokenClient client = getTokenClient();
                        // The tip is considered only with a bound token because its flag is stored
                        // per user id; once saved true it never shows again for that user.
                        if (client.isBindCompleted()) {
                            AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext(), client.getUid());
                            boolean guide = sp.getBooleanConfigItem(GUIDE_OVERLAY_MANAGE, false);
                            if (!guide) {
                                guide = true;
                                sp.saveConfigItem(GUIDE_OVERLAY_MANAGE, guide);
                                GuideOverlayManageTip tip = GuideOverlayManageTip.newInstance();
                                tip.show(getFragmentManager(), "tip");
                            }
                        }
                    }
                }, 3000);
            }
            // When the callback object is a different instance equal to a list entry, its isLocal
            // is copied over; when it is the list's own object the copy changes nothing but the
            // redraw still runs.
            int pos = list.indexOf(specie);
            if (pos != -1) {
                DIYOverlayCategory ds = list.get(pos);
                ds.isLocal = specie.isLocal;
                adapter.notifyDataSetChanged();
            }
            UpdateDialogStatus statusDialog = statusListener.get(specie.id);
            if (statusDialog != null) {
                statusDialog.onCompleted(success);
            }
        }

        @Override
        public void onDownloadFailed(DIYOverlayCategory specie) {
            int pos = list.indexOf(specie);
            if (pos != -1) {
                DIYOverlayCategory ds = list.get(pos);
                ds.isLocal = specie.isLocal;
                adapter.notifyDataSetChanged();
            }
            UpdateDialogStatus statusDialog = statusListener.get(specie.id);
            if (statusDialog != null) {
                statusDialog.onFailed();
            }
        }

        @Override
        public void onDownloadStart(DIYOverlayCategory specie) {
            int pos = list.indexOf(specie);
            if (pos != -1) {
                DIYOverlayCategory ds = list.get(pos);
                ds.isLocal = specie.isLocal;
                adapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * implements the data loader listener
     */
    private final LoadListenner listener = new LoadListenner() {
        // Handles every list answer; data is taken as the JSON string. The parsed list always gets
        // its lock state refreshed in the background. RELOAD and UP replace the list and cache the
        // JSON; the other type, NEXT, appends without caching. An empty or unparsable answer shows
        // the no-data view on RELOAD and leaves the list as it is otherwise.
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // Any answer, even an empty one, counts as loaded, so bindComplete stops resending
            // RELOAD.
            isListLoaded = true;
            String json = (String) data;
            List<DIYOverlayCategory> parsedList = new DownloadPasterParser().parseJSON(json);
            if (parsedList != null) {
                // The background task works on the same objects that are added to the list below,
                // and its onPostExecute redraws them.
                updateCategoryStatus(parsedList);
            }
            if (operation == DataLoader.LoadType.RELOAD) {
                if (parsedList != null && parsedList.size() != 0) {
                    // Only non-empty answers are cached, so an empty answer never overwrites the
                    // last good list.
                    cacheManager.saveDataToCache(json);
                    hideNoDataView();
                    list.clear();
                    list.addAll(parsedList);
                    adapter.notifyDataSetChanged();
                    // This branch only clears mHasMore; it never turns load-more back on.
                    if (mLoader.isLastPage()) {
                        mHasMore = false;
                    }
                    mPtrFrameLayout.refreshComplete();
                } else {
                    // An empty RELOAD hides the list without showing an error message.
                    showNoDataView();
                }
            } else if (operation == DataLoader.LoadType.UP) {
                // Clears the refresh request set by onActivityResult or by a pull before the bind,
                // so the next bindComplete does not refresh again.
                isRefresh = false;
                // UP recomputes mHasMore both ways, so a refresh can turn load-more back on after
                // the last page was reached.
                mHasMore = !mLoader.isLastPage();
                mPtrFrameLayout.refreshComplete();
                // An empty UP answer keeps the current list and cache.
                if (parsedList != null && parsedList.size() != 0) {
                    cacheManager.saveDataToCache(json);
                    hideNoDataView();
                    list.clear();
                    list.addAll(parsedList);
                    adapter.notifyDataSetChanged();
                }

            } else {
                // A NEXT page is appended after the existing entries; with 10 entries shown and a
                // 10-entry page, the list then holds 20.
                mPtrFrameLayout.refreshComplete();
                if (parsedList != null && parsedList.size() != 0) {
                    if (mLoader.isLastPage()) {
                        mHasMore = false;
                    }
                    list.addAll(parsedList);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Every error first ends the refresh animation.
        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            mPtrFrameLayout.refreshComplete();
            if (operation == DataLoader.LoadType.RELOAD) {
                // On RELOAD an error surfaces only when nothing is shown yet: code 40056 gives a
                // network toast and keeps the views, any other code replaces the list with the
                // load_no_data message. With cached data on screen the failure stays silent.
                if (list.size() == 0) {
                    if (errorCode == 40056) {
                        String content = getResources().getString(R.string.global_network_not_good);
                        ToastUtil.showToast(DownLoadPasterActivity.this, content);
                    } else {
                        showError(R.string.load_no_data);
                    }
                }
            } else if (operation == DataLoader.LoadType.UP || operation == DataLoader.LoadType.NEXT) {
                // Clears the pending refresh so bindComplete does not send it again.
                isRefresh = false;
                // Code 0 shows the network toast and code 40054 ends load-more; other codes change
                // nothing further.
                if (errorCode == 0) {
                    ToastUtil.showToast(DownLoadPasterActivity.this, getResources().getString(R.string.global_network_not_good));
                } else if (errorCode == 40054) {
                    mHasMore = false;
                    mPtrFrameLayout.refreshComplete();
                }
            }
        }
    };

    @Override
    public void bindComplete() {

        // The loader is created and the first RELOAD issued only once. Later bind callbacks issue
        // it again only if it never answered, and a refresh when the resource manager reported
        // changes or the list was pulled before the bind.
        if (mLoader == null) {
            /**
             * load all downloadable pasters category from server
             */
            mLoader = new DownloadPasterLoader(getTokenClient());
            // init hands over the shared listener with null for the other two arguments; every
            // list answer then reaches listener with its load type.
            mLoader.init(listener, null, null);
            mLoader.loadData(DataLoader.LoadType.RELOAD);
        } else if (!isListLoaded) {
            mLoader.loadData(DataLoader.LoadType.RELOAD);
        }
        if (isRefresh) {
            mLoader.loadData(DataLoader.LoadType.UP);
        }
    }

    /**
     * A failed token bind closes the screen before the base class handles the failure.
     */
    @Override
    public void bindTokenFailed() {
        finish();
        super.bindTokenFailed();
    }

    /**
     * Renders list directly; its positions exclude the banner because the ListView wraps this
     * adapter for the header.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public DIYOverlayCategory getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled: the mediator created with a new row is stored as its tag and reused,
         * and setData rebinds every view and listener for the new entry.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewMediator holder;
            if (convertView == null) {
                holder = new ItemViewMediator(parent);
                convertView = holder.getView();
            } else {
                holder = (ItemViewMediator) convertView.getTag();
            }
            holder.setData(list.get(position));
            return convertView;
        }
    }

    /**
     * Builds the database record from the category's own fields plus fixed numeric values, so
     * updateCategoryStatus and download later find a record for this id.
     */
    public void unlockPaster(DIYOverlayCategory specie) {
        com.duanqu.qupai.dao.bean.DIYOverlayCategory diyCategory = new com.duanqu.qupai.dao.bean.DIYOverlayCategory(specie.id, specie.name, specie.iconUrl,
                0, 1,
                0, specie.description, specie.status, specie.isNew, specie.getExample(),
                specie.isLocal,
                4);
        // Records the category, still locked, before the share sheet opens; only the share result
        // (WXEntryActivity) unlocks it. onResume rereads this record once the share returns.
        dbhelper.create(diyCategory);
        // The share carries the value 8 and the category id; isShared then makes onResume reread
        // the lock flags.
        _AssetRepo.shareToWX(this, specie.shareTitle, specie.shareIcon, specie.shareUrl, specie.shareText, 8, specie.id);
        isShared = true;
    }

    /**
     * Returns the chosen category id to the caller as a useDIY result and closes the screen.
     */
    public void useCategoryPaster(int id) {
        Intent in = new Intent();
        in.setData(EditorAction.useDIY(id));
        setResult(Activity.RESULT_OK, in);
        finish();
    }

    /**
     * Matches by id and starts only the first match; an id not in the list does nothing.
     */
    public void download(int id) {
        for (DIYOverlayCategory overlay : list) {
            if (id == overlay.id) {
                download(overlay);
                break;
            }
        }
    }

    /**
     * Same id lookup as download(int), leading to the unlock flow for the first match.
     */
    public void unlockPaster(int id) {
        for (DIYOverlayCategory overlay : list) {
            if (id == overlay.id) {
                unlockPaster(overlay);
                break;
            }
        }
    }

    /**
     * Holds one row's views; specie always points to the entry bound last, so the click and
     * progress listeners act on the row's current entry after recycling.
     */
    private final class ItemViewMediator {
        private DIYOverlayCategory specie;
        private final View root;
        private final ImageView image;
        private final ImageView indiator;
        private final TextView name;
        private final TextView description;
        private final TextView download;
        private final TextView use;
        private final CircleProgressBar downloadPb;

        ItemViewMediator(ViewGroup parent) {
            root = FontUtil.applyFontByInflate(parent.getContext(), R.layout.item_download_paster, parent, false);
            // The tag lets getView recover this mediator from a recycled row view.
            root.setTag(this);

            image = (ImageView) root.findViewById(R.id.image);
            indiator = (ImageView) root.findViewById(R.id.indiator);
            name = (TextView) root.findViewById(R.id.name);
            description = (TextView) root.findViewById(R.id.description);
            download = (TextView) root.findViewById(R.id.action);
            use = (TextView) root.findViewById(R.id.use);
            downloadPb = (CircleProgressBar) root.findViewById(R.id.progressBar);
        }

        public View getView() {
            return root;
        }

        /**
         * Picks one of five row states in order: status 3 first whatever isLocal is, then isLocal
         * 0, isLocal 3, isLocal 2 or 4, and anything else. For example an entry with status 1 and
         * isLocal 1 falls to the last branch and shows the use button.
         */
        public void setData(DIYOverlayCategory data) {
            specie = data;
            ImageLoader.getInstance().displayImage(data.iconUrl, image, mOptions);
            name.setText(data.name);
            description.setText(data.description);
            int isLocal = data.isLocal;
            int status = data.status;
            // Status 3 shows the download button, whose click below opens the unlock dialog
            // instead of downloading.
            if (status == 3) {
                download.setVisibility(View.VISIBLE);
                use.setVisibility(View.GONE);
                downloadPb.setVisibility(View.GONE);
                download.setText(R.string.paster_download);
            } else if (isLocal == 0) {
                download.setEnabled(true);
                download.setText(R.string.paster_download);
                download.setVisibility(View.VISIBLE);
                use.setVisibility(View.GONE);
                downloadPb.setVisibility(View.GONE);
                // Drops any progress listener for this id, since the row shows no download.
                pasterCategoryDownloadManager.unRegistProgressListener(data.id);
            } else if (isLocal == 3) {
                download.setEnabled(true);
                download.setVisibility(View.VISIBLE);
                download.setText(R.string.paster_download_again);
                use.setVisibility(View.GONE);
                downloadPb.setVisibility(View.GONE);
                pasterCategoryDownloadManager.unRegistProgressListener(data.id);
            } else if (isLocal == 2 || isLocal == 4) {
                download.setVisibility(View.GONE);
                use.setVisibility(View.GONE);
                downloadPb.setVisibility(View.VISIBLE);
                if (pasterCategoryDownloadManager.isCategoryDownloading(data.id)) {
                    download.setEnabled(false);
                } else {
                    downloadPb.setProgress(0);
                    download(specie);
                }
                // Registered per category id on every bind; the bar moves only while the reported
                // id still matches the row's current entry, while dialogs receive progress for any
                // id.
                pasterCategoryDownloadManager.registProgressListener(data.id, new AbstractDownloadManager.ProgressListener() {
                    @Override
                    public void onProgressUpdate(int id, int progress) {
                        if (id == specie.id) {
                            downloadPb.setProgress(progress);
                        }
                        UpdateDialogStatus statusDialog = statusListener.get(id);
                        if (statusDialog != null) {
                            statusDialog.onProgress(progress);
                        }
                    }
                });
            } else {
                pasterCategoryDownloadManager.unRegistProgressListener(data.id);
                download.setVisibility(View.GONE);
                use.setVisibility(View.VISIBLE);
                downloadPb.setVisibility(View.GONE);
                // Use sends the category id back to the caller and closes the screen.
                use.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("gif_more_use_button");
                        useCategoryPaster(specie.id);
                    }
                });
            }
            // Set on every bind whatever the state, so a click always acts on the current entry.
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a status other than 3 the button is hidden and the download starts with
                    // a zeroed bar, after a network check; status 3 offers unlocking instead.
                    if (specie.status != 3) {
                        if (!CommonDefine.hasNetwork(v.getContext())) {
                            ToastUtil.showToast(getApplicationContext(), R.string.toast_network_unavailable);
                        } else {
                            download.setEnabled(false);
                            download.setVisibility(View.GONE);
                            downloadPb.setVisibility(View.VISIBLE);
                            downloadPb.setProgress(0);
                            download(specie);
                        }
                    } else {
                        // Confirming leads to unlockPaster and its share flow; cancelling only
                        // sends a tracking event.
                        DownloadAndUnlockPasterDialog dialog = DownloadAndUnlockPasterDialog.newInstance(specie.getExampleUrl(), -1, R.layout.dialog_download_unlock_paster, true, false);
                        dialog.setOnImmediatelyDownloadClickListener(new DownloadAndUnlockPasterDialog.OnDialogOptionClick() {
                            @Override
                            public void onEnsureButtonClick(boolean isLocked) {
                                UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("gif_moreUnlock_Immediately");
                                unlockPaster(specie);
                            }

                            @Override
                            public void onCancelButtonClick(boolean isLocked) {
                                UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("gif_moreUnlock_Temporarily");
                            }
                        });
                        dialog.show(getFragmentManager(), "dialog");
                    }
                }
            });
            showNewIndiator(data.status, data.isNew);
        }

        /**
         * Badge precedence is status 3, then status 2, then isNew equal to 1; with none of these
         * the badge is hidden, for example status 1 with isNew 0.
         */
        public void showNewIndiator(int status, int isNew) {
            indiator.setVisibility(View.VISIBLE);
            if (status == 3) {
                indiator.setImageResource(R.drawable.paster_badge_status3);
            } else if (status == 2) {
                indiator.setImageResource(R.drawable.paster_badge_status2);
            } else if (isNew == 1) {
                indiator.setImageResource(R.drawable.paster_badge_new);
            } else {
                indiator.setVisibility(View.GONE);
            }

        }
    }

    /**
     * With a database record whose getRecommend() is not 4, the item list is read from the asset
     * repository; with no record or a value of 4 it is fetched from the server. The query runs on
     * the calling thread, which for row binding and clicks is the main thread.
     */
    public void download(DIYOverlayCategory specie) {
        DBHelper<com.duanqu.qupai.dao.bean.DIYOverlayCategory> category = new DBHelper<com.duanqu.qupai.dao.bean.DIYOverlayCategory>(getApplicationContext());
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("ID", specie.id);
        com.duanqu.qupai.dao.bean.DIYOverlayCategory local = category.queryForWhere(com.duanqu.qupai.dao.bean.DIYOverlayCategory.class, where);
        if (local != null && local.getRecommend() != 4) {
            downloadPasters(specie);
        } else {
            downloadPastersFromNet(specie);
        }
    }

    /**
     * Reads the category's items on a background task; a null or empty result falls back to the
     * network path. Each item not yet local adds one to isNewRecommend before the manager gets the
     * download, so 3 missing items out of 10 add 3.
     */
    public void downloadPasters(final DIYOverlayCategory specie) {
        AsyncTask<Void, Void, List<ResourceItem>> task = new AsyncTask<Void, Void, List<ResourceItem>>() {
            @Override
            protected List<ResourceItem> doInBackground(Void... params) {
                return _AssetRepo.getDIYOverlayListByCategory2(specie.id);
            }

            @Override
            protected void onPostExecute(List<ResourceItem> result) {
                super.onPostExecute(result);
                if (result == null || result.size() == 0) {
                    downloadPastersFromNet(specie);
                } else {
                    for (ResourceItem r : result) {
                        if (!r.isLocal()) {
                            specie.isNewRecommend++;
                        }
                    }
                    pasterCategoryDownloadManager.downloadPasterCategory(result, specie, DownLoadPasterActivity.this, getDownloadDir());
                }
            }
        };
        // execute runs on the serial executor, so this read queues behind other serially executed
        // tasks.
        task.execute();
    }

    /**
     * Fetches the category's item list from the server with the id as the only argument; a
     * non-empty answer is stored through addCategory on a background task and then handed to the
     * download manager. Empty answers and errors start no download.
     */
    public void downloadPastersFromNet(final DIYOverlayCategory specie) {
        DownloadOverlayListLoader loader = new DownloadOverlayListLoader(getTokenClient());
        List<Object> args = new ArrayList<Object>();
        args.add(specie.id);
        loader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(final Object data, int statecode, DataLoader.LoadType operation) {
                // This local list shadows the activity's list field; only the fetched items are
                // used below.
                final List<ResourceItem> list = (List<ResourceItem>) data;
                if (list != null && list.size() > 0) {
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            _AssetRepo.addCategory(specie, list);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            // Runs after addCategory has returned, so the repository holds the
                            // category before the download begins.
                            pasterCategoryDownloadManager.downloadPasterCategory(list, specie, DownLoadPasterActivity.this, getDownloadDir());
                        }
                    };
                    task.execute();
                }
            }

            @Override
            public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

            }
        }, null, args);
        loader.loadData();
    }

    /**
     * Unzip directory from the asset download manager; a null directory is passed on as a null
     * path.
     */
    private String getDownloadDir() {
        File asset_root_dir = AssetDownloadManagerImpl.getResourcesUnzipPath(this);
        return asset_root_dir == null ? null : asset_root_dir.getAbsolutePath();
    }
}
