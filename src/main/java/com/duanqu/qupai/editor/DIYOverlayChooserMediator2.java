/*
 * Drives the editor's overlay chooser, which has a horizontal category strip and a horizontal item
 * list kept in step with an asset repository and a download manager. Picking a category loads its
 * items through setDIYOverlayResources. After 200 ms that method sets a header view to unlock,
 * download, resume, downloading or hidden, based on the active category's isLocal. Download
 * callbacks registered per category id update the header and mark items local, but only while that
 * category is still active in the strip. Item taps open a download or unlock dialog, open a
 * special-font dialog, or pass the item to the outer listener. Repository change events rebuild
 * the strip and try to keep the earlier selection.
 */
package com.duanqu.qupai.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import com.duanqu.qupai.asset.AbstractDownloadManager;
import com.duanqu.qupai.asset.AssetGroup;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.bean.DIYOverlayCategory;
import com.duanqu.qupai.bean.ResourceItem;
import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.Tracker;
import com.duanqu.qupai.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public  class DIYOverlayChooserMediator2 implements AssetRepositoryClient.Listener {

    /**
     * Each scroll of the item list notifies completedListener, if one was given, so the timeline
     * bar can finish its edit state. The constructor adds this listener and onDestroy removes it.
     */
    RecyclerView.OnScrollListener diyOnScrollListener = new RecyclerView.OnScrollListener() {

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(null != completedListener) {
                completedListener.completedEditBar();
            }
        }
    };

    /**
     * Switches the header button between two looks. When isLock is true it shows the unlock image
     * on a transparent background. Otherwise it resolves the theme attribute
     * qupaiOverlayListDownload to a background resource and shows the download image, so the
     * background follows the current theme.
     */
    private void setCategoryHeadBg(boolean isLock) {
        ImageButton button = categoryDownload.getDownloadButton();
        if (isLock) {
            button.setImageResource(R.drawable.unlock_friend_drawable);
            button.setBackgroundResource(android.R.color.transparent);
        } else {
            TypedValue typedValue = new TypedValue();
            root.getContext().getTheme().resolveAttribute(R.attr.qupaiOverlayListDownload, typedValue, true);
            button.setBackgroundResource(typedValue.resourceId);
            button.setImageResource(R.drawable.edit_qupai_diy_download);
        }
    }

    /**
     * Returns the absolute path of the unzip directory, or null when getResourcesUnzipPath gives
     * none; that value goes straight to the download manager.
     */
    private String getDownloadDir() {
        File asset_root_dir = AssetDownloadManagerImpl.getResourcesUnzipPath(root.getContext());
        return asset_root_dir == null? null : asset_root_dir.getAbsolutePath();
    }

    /**
     * Acts on the active category only; a negative position means none is active and nothing
     * happens. Categories with isLocal 1 or recommend 2 are skipped. A locked category starts the
     * share flow instead of a download.
     */
    private void download() {
        int position = _CategoryAdapter.getActiveAdapterPosition();
        if (position >= 0) {
            DIYOverlayCategory category = _CategoryAdapter.getItem(position);
            // 下载
            if (category.isLocal != 1 && category.recommend != 2) {
                if (category.isLocked) {
                    // 去解锁
                    provider.shareToWX(root.getContext(), category.shareTitle, category.shareIcon, category.shareUrl, category.shareText, 8, category.id);
                } else {
                    // The list follows the item adapter's order, so the adapter must already hold
                    // this category's items, which setDIYOverlayResources loads. Each item's local
                    // path comes from its content URI string.
                    List<ResourceItem> list = new ArrayList<ResourceItem>();

                    for (int i = 0; i < _DIYOverlayAdatper.getItemCount(); i++) {
                        VideoEditBean veb = (VideoEditBean) _DIYOverlayAdatper.getItem(i);
                        ResourceItem o = new ResourceItem();
                        o.setId(veb.getID());
                        o.setRecommend(veb.recommend);
                        o.setCategoryId(veb.getGroupID());
                        o.setResourceUrl(veb.resourceUrl);
                        o.setLocalPath(veb.getContentURIString());
                        list.add(o);
                    }

                    // downloadListener is set again right before the batch starts, so category
                    // callbacks reach this mediator.
                    pasterCategoryDownloadManager.setListener(downloadListener);
                    pasterCategoryDownloadManager.downloadPasterCategory(list, category, root.getContext(), getDownloadDir());
                }
            }
        }
    }

    /**
     * True only when a category is active and its adapter item id equals id. Callbacks use it to
     * ignore events for categories the user has moved away from.
     */
    private boolean isCurrentCategoryDownload(long id) {
        boolean result = false;
        int position = _CategoryAdapter.getActiveAdapterPosition();
        if (position >= 0) {
            long checkId = _CategoryAdapter.getItemId(position);
            result = (checkId == id);
        }
        return result;
    }

    /**
     * Passes the active position on without checking it; callers null-check the result before
     * using it.
     */
    private DIYOverlayCategory getItemAtActivePosition() {
        return _CategoryAdapter.getItem(_CategoryAdapter.getActiveAdapterPosition());
    }

    /**
     * Header button tap records the unlock event and then calls download(), which shares for a
     * locked category and downloads otherwise.
     */
    private final View.OnClickListener downloadDIYCategoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            _Tracker.track(R.id.qupai_event_unlock_paster);
            download();
        }
    };

    /**
     * Outer item listener from the constructor; it receives a tapped item once the item is usable.
     */
    private final AssetListAdapter.OnItemClickListener listener;

    /**
     * Public and possibly unset; every use is null-checked, so font download callbacks skip the
     * loading UI when it is null.
     */
    public  LoadingSpecialFontDialog.SpecialFontLoadingController loadingController;

    /**
     * Reports progress for a category id. The header shows it only when id matches the active
     * category; it then switches to its downloading look and moves the bar to the given progress.
     */
    private final AbstractDownloadManager.ProgressListener progressListener = new AbstractDownloadManager.ProgressListener() {
        @Override
        public void onProgressUpdate(int id, int progress) {
            long checkId = _CategoryAdapter.getItemId(_CategoryAdapter.getActiveAdapterPosition());
            if (checkId == id && isCurrentCategoryDownload(id)) {
                categoryDownload.setDownloadMask(false);
                categoryDownload.setDownloadable(false);
                categoryDownload.setDownloading(true, root.getContext());
                categoryDownload.getProgressBar().setProgress(progress);
            }
        }
    };

    /**
     * Handles one item finishing inside a category download. When category matches the active one,
     * the item is found in the adapter by AssetID(8, id). On success it is flagged local and its
     * content is pointed at the downloaded path. The adapter redraws even when result is false.
     */
    private final AbstractDownloadManager.OnItemDownloadCompleted onItemDownloadCompleted = new AbstractDownloadManager.OnItemDownloadCompleted() {

        @Override
        public void onItemDownloadCompleted(ResourceItem asset, int category, boolean result) {
            DIYOverlayCategory itemAtActivePosition = getItemAtActivePosition();
            if (itemAtActivePosition != null && itemAtActivePosition.id == category && isCurrentCategoryDownload(category)) {
                int pos = _DIYOverlayAdatper.findAdapterPosition(new AssetID(8, (int) asset.getId()));
                VideoEditBean veb = (VideoEditBean) _DIYOverlayAdatper.getItem(pos);
                if(veb != null && result){
                    veb.isLocal = true;
                    veb.setContentString(asset.getLocalPath());
                }
                _DIYOverlayAdatper.notifyDataSetChanged();
            }
        }
    };

    /**
     * Callbacks for the single special-font download that downloadSpecialFontResource starts.
     * Start shows the font loading state, and both failure and completion close it.
     */
    private final AbstractDownloadManager.ResourceDownloadListener resourceDownloadListener = new AbstractDownloadManager.ResourceDownloadListener() {
        @Override
        public void onDownloadStart(ResourceItem item) {
            if (loadingController != null) {
                loadingController.showFontloading();
            }
        }

        @Override
        public void onDownloadFailed(ResourceItem item) {
            if (loadingController != null) {
                loadingController.completedLoading();
            }
        }

        @Override
        public void onDownloadCompleted(ResourceItem item) {
            if (loadingController != null) {
                loadingController.completedLoading();
            }
            // Several overlay items can share one font, so the loop marks every item whose
            // fonttype equals the downloaded id with specialFontStatus 1 and does not stop at the
            // first match.
            for (int i = 0; i < _DIYOverlayAdatper.getItemCount(); i++) {
                VideoEditBean veb = (VideoEditBean) _DIYOverlayAdatper.getItem(i);
                if (veb.fonttype == item.getId()) {
                    veb.specialFontStatus = 1;
                }
            }
            _DIYOverlayAdatper.notifyDataSetChanged();
        }
    };

    /**
     * Work from these callbacks is posted to the UI thread through the root view's Activity. The
     * root context must therefore be an Activity, or the cast throws ClassCastException.
     */
    private AbstractDownloadManager.ResourceDecompressListener resourceDecompressListener = new AbstractDownloadManager.ResourceDecompressListener() {

        @Override
        public void onResourceDecompressStart(long id) {
            if (root.getContext() != null) {
                ((Activity) root.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingController != null) {
                            loadingController.showFontDecompress();
                        }
                    }
                });

            }
        }

        @Override
        public void onResourceDecompressFailed(long id) {
            if (root.getContext() != null) {
                ((Activity) root.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }
        }

        @Override
        public void onResourceDecompressCompleted(long id) {
            if (root.getContext() != null) {
                ((Activity) root.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

            }
        }
    };

    /**
     * Category-level download events. Each handler compares specie.id with the active category
     * before it touches the header, because a download keeps running while the user looks at other
     * categories.
     */
    private final AbstractDownloadManager.DownloadCategoryListener downloadListener = new AbstractDownloadManager.DownloadCategoryListener() {
        @Override
        public void onDownloadStart(DIYOverlayCategory specie) {
            DIYOverlayCategory category = getItemAtActivePosition();
            if (category != null && category.id == specie.id && isCurrentCategoryDownload(specie.id)) {
                // The active strip item takes the manager's isLocal so later header updates read
                // the current state.
                category.isLocal = specie.isLocal;

                // 更新为下载中
                categoryDownload.setDownloadMask(false);
                categoryDownload.setDownloadable(false);
                categoryDownload.setDownloading(true, root.getContext());
                categoryDownload.setTitle(R.string.qupai_downloading);
                categoryDownload.getProgressBar().setProgress(0);
                Log.d("CATEGORY", "name : " + specie.name + " 下载开始 : " + specie.id);
                // Progress and per-item listeners are registered under this id.
                // onDownloadCompleted and onDownloadFailed remove them.
                pasterCategoryDownloadManager.registProgressListener(specie.id, progressListener);
                pasterCategoryDownloadManager.registItemCompletedListener(specie.id, onItemDownloadCompleted);
            }
        }

        @Override
        public void onDownloadCompleted(DIYOverlayCategory specie, boolean result) {
            // Toasts are skipped once the manager reports that it is stopped. On success, the
            // first completion ever shows a separate message. The
            // first_download_completed_edit_tip flag in AppGlobalSetting tracks this and is
            // cleared with commit.
            if (!pasterCategoryDownloadManager.isStopped()) {
                if (result) {
                    SharedPreferences sp = root.getContext().getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
                    boolean first = sp.getBoolean("first_download_completed_edit_tip", true);
                    if (first) {
                        sp.edit().putBoolean("first_download_completed_edit_tip", false).commit();
                        ToastUtil.showToast(root.getContext(), R.string.qupai_paster_download_first_success, Gravity.CENTER | Gravity.CENTER, 0);
                    } else {
                        ToastUtil.showToast(root.getContext(), R.string.qupai_paster_download_success, Gravity.CENTER | Gravity.CENTER, 0);
                    }

                } else {
                    ToastUtil.showToast(root.getContext(), R.string.qupai_download_failed_goon, Gravity.CENTER | Gravity.CENTER, 0);

                }
            }
            // Listeners are removed whatever the result and whichever category is active. The
            // strip's copy of the category always gets the new isLocal and isNew, so its badge is
            // correct even while another category is shown. The loop stops at the first id match.
            pasterCategoryDownloadManager.unRegistProgressListener(specie.id);
            pasterCategoryDownloadManager.unRegistItemCompletedListener(specie.id);
            for (AssetGroup group : _CategoryAdapter.getData()) {
                DIYOverlayCategory category = (DIYOverlayCategory) group;
                if (category.id == specie.id) {
                    category.isLocal = specie.isLocal;
                    category.isNew = specie.isNewRecommend;
                    _CategoryAdapter.notifyDataSetChanged();
                    break;
                }
            }

            DIYOverlayCategory dc = getItemAtActivePosition();
            // Header change only for the active category. isLocal 1 sets the header idle, hides it
            // after 100 ms and reloads the items so isCategoryCouldUse is worked out again. Any
            // other value leaves the header visible with the resume title.
            if (dc != null && dc.id == specie.id && isCurrentCategoryDownload(specie.id)) {
                dc.isLocal = specie.isLocal;

                if (specie.isLocal == 1) {
                    Log.d("CATEGORY", "name : " + specie.name + " 下载完成 : " + specie.id);
                    categoryDownload.setDownloadMask(false);
                    categoryDownload.setDownloadable(true);
                    categoryDownload.setDownloading(false, root.getContext());
                    categoryDownload.getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            categoryDownload.getView().setVisibility(View.GONE);
                        }
                    }, 100);
                    setDIYOverlayResources(dc, false);
                } else {
                    categoryDownload.setDownloadMask(false);
                    categoryDownload.setDownloadable(true);
                    categoryDownload.setDownloading(false, root.getContext());
                    categoryDownload.setTitle(R.string.qupai_download_goon);
                    Log.d("CATEGORY", "name : " + specie.name + " 下载不完全 : " + specie.id);
                }
            }
        }

        // On failure the listeners are removed. For the active category the header becomes
        // clickable again, titled for a fresh download when isLocal is 0 and for resuming
        // otherwise; for example, isLocal 3 gives qupai_download_goon.
        @Override
        public void onDownloadFailed(DIYOverlayCategory specie) {
            pasterCategoryDownloadManager.unRegistProgressListener(specie.id);
            pasterCategoryDownloadManager.unRegistItemCompletedListener(specie.id);
            DIYOverlayCategory category = getItemAtActivePosition();
            if (category != null && category.id == specie.id && isCurrentCategoryDownload(specie.id)) {
                category.isLocal = specie.isLocal;
                categoryDownload.setDownloadMask(false);
                categoryDownload.setDownloadable(true);
                categoryDownload.setDownloading(false, root.getContext());
                int i = specie.isLocal == 0 ?
                        R.string.qupai_download_diyoverlay_group : R.string.qupai_download_goon;
                categoryDownload.setTitle(i);
                Log.d("CATEGORY", "name : " + specie.name + " 下载失败 : " + specie.id);
            }
        }
    };
    private final Tracker _Tracker;
    private final RecyclerView _DIYOverlayListView;
    private final RecyclerView _DIYCategory;
    /**
     * Taken from comp.getDownloader() in the constructor and also handed to the item adapter.
     */
    private AbstractDownloadManager pasterCategoryDownloadManager;
    /**
     * Header view above the item list that shows download, unlock or progress state for the active
     * category.
     */
    private final EffectChooserItemViewMediator categoryDownload;

    /**
     * Detaches the scroll listener that the constructor added.
     */
    public void onDestroy() {
        _DIYOverlayListView.removeOnScrollListener(diyOnScrollListener);
    }

    private final View root;

    private final AssetListAdapter _DIYOverlayAdatper;

    /**
     * Category strip adapter. Position 0 opens the download page instead of selecting a category;
     * see the click listener set in initDIYOverlayGroupViewWhenHeightEnough.
     */
    private CategoryAdapter _CategoryAdapter;

    /**
     * Decides what tapping an item does. Items that are downloading or have specialFontStatus 2
     * are ignored and return false. Items that are not local and whose category is not usable show
     * a dialog, or a wait toast if the category is already downloading, and return false. Usable
     * local items that need a special font open a font dialog. All other items go to the outer
     * listener and return true.
     */
    private final AssetListAdapter.OnItemClickListener onItemClickListener = new AssetListAdapter.OnItemClickListener() {
        @Override
        public boolean onItemClick(AssetListAdapter adapter, final int position) {
            final VideoEditBean value = (VideoEditBean) adapter.getItem(position);
            boolean result = false;
            if (value._DownLoading|| value.specialFontStatus == 2) {
                return result;
            }
            if(!value.isLocal && !value.isCategoryCouldUse) {
                if(pasterCategoryDownloadManager.isCategoryDownloading(value.categoryId)) {
                    ToastUtil.showToast(root.getContext(), R.string.qupai_downloading_waiting, Gravity.CENTER | Gravity.CENTER, 0);
                } else {
                    final DIYOverlayCategory category = DIYOverlayChooserMediator2.this.getItemAtActivePosition();
                    DownloadAndUnlockPasterDialog dialog;
                    // Dialog choice: isLocal 0 and locked gives the unlock layout with no button
                    // text (-1). isLocal 0 and unlocked gives the example layout with the
                    // download-now text. Any other isLocal gives the example layout with the
                    // resume text.
                    if (category.isLocal == 0) {
                        if (category.isLocked) {
                            dialog = DownloadAndUnlockPasterDialog.newInstance(
                                    category.getExampleUrl(), -1, R.layout.qupai_layout_overlay_unlock, true, false);
                        } else {
                            dialog = DownloadAndUnlockPasterDialog.newInstance(category.getExampleUrl(), R.string.qupai_download_immediately,
                                    R.layout.qupai_layout_overlay_example, false, true);
                        }
                    } else {
                        dialog = DownloadAndUnlockPasterDialog.newInstance(category.getExampleUrl(), R.string.qupai_download_goon,
                                R.layout.qupai_layout_overlay_example, false, true);
                    }
                    dialog.setOnImmediatelyDownloadClickListener(new DownloadAndUnlockPasterDialog.OnDialogOptionClick() {
                        @Override
                        public void onEnsureButtonClick(boolean isLocked) {
                            // isLocked comes from the dialog. When true, the category's share flow
                            // runs; when false, download() runs on the active category.
                            if (isLocked) {
                                _Tracker.track(R.id.qupai_event_unlock_immediately);
                                provider.shareToWX(root.getContext(), category.shareTitle, category.shareIcon, category.shareUrl, category.shareText, 8, category.id);
                            } else {
                                _Tracker.track(R.id.qupai_event_gif_completedownload_now);
                                download();
                            }
                        }

                        @Override
                        public void onCancelButtonClick(boolean isLocked) {
                            if (isLocked) {
                                _Tracker.track(R.id.qupai_event_unlock_temporarily);
                            }
                        }
                    });
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            _Tracker.track(R.id.qupai_event_gif_completedownload_close);
                        }
                    });
                    // Shown through the platform FragmentManager of the root context's Activity
                    // under the tag "dialog".
                    dialog.show(((Activity) root.getContext()).getFragmentManager(), "dialog");
                }
                // checkedValue is updated even though the item was not applied.
                checkedValue = value;
                return result;
            }
            checkedValue = value;
            if(value.isCategoryCouldUse && value.isLocal && value.isNeedSpecialFont()) {
                // The font bean is looked up by the item's fonttype in the FONT kind, and its
                // banner and title fill the dialog.
                final VideoEditBean font = (VideoEditBean) provider.find(AssetRepository.Kind.FONT, value.fonttype);
                DownloadAndUnlockFontDialog dialog = DownloadAndUnlockFontDialog.newInstance(
                        font.getBannerURIString(), font.getTitle(),
                        R.layout.qupai_layout_overlay_font_download, false, true
                );
                dialog.setOnImmediatelyDownloadClickListener(new DownloadAndUnlockFontDialog.OnDialogOptionClick() {
                    @Override
                    public void onEnsureClick(boolean isLoacked) {
                        _Tracker.track(R.id.qupai_event_download_special_font);
                       downloadSpecialFontResource(font);
                    }

                    @Override
                    public void onCancelClick() {
                        // Cancelling applies the item without its special font, the same way as
                        // the plain path below.
                        _Tracker.track(R.id.qupai_event_cancel_special_font);
                        listener.onItemClick(_DIYOverlayAdatper, position);
                        if (provider.onAssetUsed(value)) {
                            _DIYOverlayAdatper.notifyDataSetChanged();
                        }
                    }
                });
                dialog.show(((Activity) root.getContext()).getFragmentManager(), "dialog");
            } else {
                listener.onItemClick(_DIYOverlayAdatper, position);
                // The item adapter is redrawn only when onAssetUsed returns true.
                if (provider.onAssetUsed(value)) {
                    _DIYOverlayAdatper.notifyDataSetChanged();
                }
                result = true;
            }
            return result;
    }
    };

    /**
     * Shows a loading dialog tied to this mediator through setMediator2, then builds a
     * ResourceItem of type 5 from the font bean. It asks the manager to download it into
     * getDownloadDir(), with resourceDownloadListener and resourceDecompressListener for feedback.
     * The root context must be an Activity for the dialog cast.
     */
    private void downloadSpecialFontResource(VideoEditBean resource){


        LoadingSpecialFontDialog loadingDialog = LoadingSpecialFontDialog.newInstance();
        loadingDialog.setMediator2(this);
        loadingDialog.show(((Activity) root.getContext()).getFragmentManager(), "loading");





        ResourceItem o = new ResourceItem();
        o.setName(resource.getTitle());
        o.setResourceType(5);
        o.setId(resource.getID());
        o.setRecommend(resource.recommend);
        o.setCategoryId(resource.getGroupID());
        o.setResourceUrl(resource.resourceUrl);


        pasterCategoryDownloadManager.downloadResourcesItem(root.getContext(),
                o, root,  getDownloadDir(),resourceDownloadListener,null,resourceDecompressListener);



    }




    /**
     * Editor session that supplies the asset repository and openDownloadPage.
     */
    private final EditorSession mEdit;

    /**
     * Asset repository from the editor session; it is the source of category lists, items and
     * fonts.
     */
    private AssetRepository provider;

    /**
     * Set by comp.inject(this) in the constructor, which must run before the addListener calls
     * there.
     */
    AssetRepositoryClient _Repo;

    /**
     * May be null; every call checks it first.
     */
    private TimelineBar.CompletedEditBarDelay completedListener;

    /**
     * Layout manager of the category strip only; the item list gets its own.
     */
    private final LinearLayoutManager layoutManager;

    /**
     * Order matters here. comp.inject fills _Repo. The download manager is read before the item
     * adapter is built, because the adapter takes it. _CategoryAdapter and provider must both
     * exist before initDIYOverlayGroupViewWhenHeightEnough runs. The header starts as a clickable
     * download button.
     */
    public DIYOverlayChooserMediator2(View view , View container, AssetListAdapter.OnItemClickListener l,
                                      TimelineBar.CompletedEditBarDelay completed, Tracker tracker, EditorComponent comp) {
        comp.inject(this);
        this._Tracker = tracker;
        // Used only for the load-time log below.
        long start = System.currentTimeMillis();
        root = view;
        listener = l;
        this.completedListener = completed;
        layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        _DIYOverlayListView = (RecyclerView) view.findViewById(R.id.effect_list_diyanimation_overlay);
        _DIYCategory = (RecyclerView) view.findViewById(R.id.group);
        _DIYCategory.setLayoutManager(layoutManager);
        _DIYOverlayListView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryDownload = new EffectChooserItemViewMediator(view.findViewById(R.id.change_diy_group));
        categoryDownload.setTitle(R.string.qupai_download_diyoverlay_group);
        setCategoryHeadBg(false);
        categoryDownload.setDownloadable(true);
        categoryDownload.setDownloading(false, view.getContext());
        categoryDownload.setDownloadOnClickListener(downloadDIYCategoryListener);
        pasterCategoryDownloadManager = (AbstractDownloadManager) comp.getDownloader();
        _DIYOverlayAdatper = new AssetListAdapter(R.layout.item_qupai_diyeffect_chooser, this.pasterCategoryDownloadManager);
        // When an item view reports a finished download, the matching category's isNew count drops
        // by one. A recommend of 0 is raised to 1 and flagged for refresh. The new values are then
        // saved through updateDIYCategoryRecommendNews. This loop does not break, so every entry
        // with that id is updated.
        _DIYOverlayAdatper.setOnCompletionListener(new AssetItemViewMediator.OnItemDownloadCompletion() {
            @Override
            public void onDownloadCompletion(int categoryId) {
                for (AssetGroup group : _CategoryAdapter.getData()) {
                    DIYOverlayCategory category = (DIYOverlayCategory) group;
                    if (category.id == categoryId) {
                        category.isNew -= 1;
                        boolean refreshCate = false;
                        if (category.recommend == 0) {
                            category.recommend = 1;
                            refreshCate = true;
                        }
                        provider.getEditor().updateDIYCategoryRecommendNews(categoryId, category.isNew, refreshCate);
                    }
                }
                _CategoryAdapter.notifyDataSetChanged();
            }
        });

        _CategoryAdapter = new CategoryAdapter();
        _DIYCategory.setAdapter(_CategoryAdapter);
        _DIYOverlayAdatper.setTitleVisible(false);
        mEdit = comp.getEditorSession();
        provider = mEdit.getAssetRepo();
        // Listens to the DIY, DIY_NEW and FONT_NEW kinds; onDataChange ignores DIY_NEW.
        _Repo.addListener(AssetRepository.Kind.DIY, this);
        _Repo.addListener(AssetRepository.Kind.DIY_NEW, this);
        //新增字体类型的监听
        _Repo.addListener(AssetRepository.Kind.FONT_NEW, this);
        _DIYOverlayListView.setAdapter(_DIYOverlayAdatper);
        _DIYOverlayAdatper.setOnItemClickListener(onItemClickListener);
        initDIYOverlayGroupViewWhenHeightEnough(view.getContext(),0);//默认添加
        Log.d("TIMEEDIT", "加载diy动图耗时： " + (System.currentTimeMillis() - start));
        _DIYOverlayListView.addOnScrollListener(diyOnScrollListener);
        // If the manager is null, these two registrations are skipped.
        if (pasterCategoryDownloadManager != null) {
            pasterCategoryDownloadManager.setListener(downloadListener);
            pasterCategoryDownloadManager.setResourcesListener(resourceDownloadListener);
        }



    }
    /**
     * Puts this mediator's resource listener on the download manager again, as the constructor
     * does.
     */
    public void setResourcesListener(){
        pasterCategoryDownloadManager.setResourcesListener(resourceDownloadListener);
    }

    /**
     * Last tapped item, set for both usable and unusable items; null until the first tap.
     */
    private VideoEditBean checkedValue;
 /**
  * First-time strip setup. It clears paster_category_refreash so refreshCategory does nothing
  * until the flag is set again. It also installs the strip click listener, marks adapter position
  * 1 active and loads the items of group[position]. With an empty group list, none of this runs.
  */
 private void initDIYOverlayGroupViewWhenHeightEnough(Context c, final int position){
     SharedPreferences sp = root.getContext().getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
     sp.edit().putBoolean("paster_category_refreash", false).apply();
     List<? extends AssetGroup> group = provider.getGroupList(AssetRepository.Kind.DIY);
     if (group.size() != 0) {
         _CategoryAdapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
             @Override
             public boolean onItemClick(CategoryAdapter adapter, int position) {
                 // Position 0 opens the download page and writes first_more_category 2 and
                 // paster_category_new false; it is never made active. Any other position becomes
                 // active, and for id 200 a pending new-font mark is cleared in memory and in
                 // font_category_new. Returns false in every case.
                 if (position == 0) {
                     SharedPreferences sp = _DIYCategory.getContext().getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
                     sp.edit().putInt("first_more_category", 2).putBoolean("paster_category_new", false).apply();
                     mEdit.openDownloadPage(AssetRepository.Kind.DIY);
                 } else {
                     final DIYOverlayCategory g = _CategoryAdapter.getItem(position);
                     _CategoryAdapter.setActiveDataItem(g);
                     if (g.id == 200 && g.hasNewFont) {
                         g.hasNewFont = false;
                         SharedPreferences sp = root.getContext().getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
                         sp.edit().putBoolean("font_category_new", false).apply();
                         _CategoryAdapter.notifyDataSetChanged();
                     }
                     //点击默认是false点击之后就变成true
                     setDIYOverlayResources(g, true);
                 }
                 return false;
             }
         });
         _CategoryAdapter.setData(group);
         _CategoryAdapter.setActiveAdapterItem(1);
         final DIYOverlayCategory nc = (DIYOverlayCategory) group.get(position);
         //默认false,不支持自动滚动第一个item
         setDIYOverlayResources(nc, false);
     }
 }
    /**
     * Rebuild after a data change. It keeps the earlier active category when indexOf finds it in
     * the new list, and falls back to index 1 otherwise. Items are loaded before the category is
     * marked active. This works because the header update in setDIYOverlayResources reads the
     * active item 200 ms later.
     */
    private void initDIYOverlayGroupViewWhenHeightEnough(Context c){

        SharedPreferences sp = root.getContext().getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
        sp.edit().putBoolean("paster_category_refreash", false).apply();
        List<? extends AssetGroup> group = provider.getGroupList(AssetRepository.Kind.DIY);
        if (group.size() != 0) {
            DIYOverlayCategory last = getItemAtActivePosition();
            int lastCheckedIndex = group.indexOf(last);
            if (lastCheckedIndex == -1) {
                lastCheckedIndex = 1;
            }
            _CategoryAdapter.setData(group);
            _CategoryAdapter.notifyDataSetChanged();
            final DIYOverlayCategory nc = (DIYOverlayCategory) group.get(lastCheckedIndex);
            setDIYOverlayResources(nc, false);
            _CategoryAdapter.setActiveDataItem(nc);
        }
    }
    /**
     * Public entry point for the rebuild that keeps the selection.
     */
    public void setDIYOverlayResources() {
        initDIYOverlayGroupViewWhenHeightEnough(root.getContext());
    }

    /**
     * Loads category g's items into the item list. Each item's isCategoryCouldUse is true when the
     * category id is 80 or g.isLocal is 1, and category 80 also gets isLocal set to 1. When first
     * is true and the list is not empty, the list scrolls to the start.
     */
    private void setDIYOverlayResources(final DIYOverlayCategory g, boolean first) {
        final int categoryId = g.id;
        List<? extends AssetInfo> list = provider.findGroup(AssetRepository.Kind.DIY, categoryId);

        for (AssetInfo asset : list) {
            VideoEditBean ves = (VideoEditBean) asset;
            // 默认的 diy 分类都是可以直接使用的
            ves.isCategoryCouldUse = (categoryId == 80 || g.isLocal == 1);
        }
        if(categoryId == 80) {
            g.isLocal = 1;
        }
        _DIYOverlayAdatper.setData(list);
        if(first && list.size() > 0) {
            _DIYOverlayListView.scrollToPosition(0);
        }
        if(null != completedListener) {
            completedListener.completedEditBar();
        }
        // The count is cleared right away, and the rest of the header setup waits for the delayed
        // block.
        categoryDownload.clearCount();
        // After 200 ms the header follows the active category, which may no longer be g. isLocal 0
        // shows the unlock or download look, 3 shows resume, and 1 hides the header and tracks a
        // change event.
        categoryDownload.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                DIYOverlayCategory category = getItemAtActivePosition();
                if (category != null) {
                    if (category.isLocal == 0) {
                        View v = categoryDownload.getView();
                        // 未下载或者是 下载软件退出
                        v.setVisibility(View.VISIBLE);
                        if (category.isLocked) {
                            categoryDownload.setDownloadMask(false);
                            categoryDownload.setDownloadable(true);
                            categoryDownload.setDownloading(false, root.getContext());
                            setCategoryHeadBg(true);
                            categoryDownload.setTitle(R.string.qupai_unlock_diyoverlay_group);
                        } else {
                            categoryDownload.setDownloadMask(false);
                            categoryDownload.setDownloadable(true);
                            categoryDownload.setDownloading(false, root.getContext());
                            setCategoryHeadBg(false);
                            categoryDownload.setTitle(R.string.qupai_download_diyoverlay_group);
                        }
                        Log.d("CATEGORY", "name : " + category.categoryName + " 未下载 : " + category.id);
                    } else if (category.isLocal == 3) {
                        View v = categoryDownload.getView();
                        // 未下载或者是 下载软件退出
                        v.setVisibility(View.VISIBLE);
                        categoryDownload.setDownloadMask(false);
                        categoryDownload.setDownloadable(true);
                        setCategoryHeadBg(false);
                        categoryDownload.setDownloading(false, root.getContext());
                        categoryDownload.setTitle(R.string.qupai_download_goon);
                        Log.d("CATEGORY", "name : " + category.categoryName + " 下载不完全: " + category.id);
                    } else if (category.isLocal == 1) {
                        _Tracker.track(R.id.qupai_event_gif_change);
                        categoryDownload.getView().setVisibility(View.GONE);
                        Log.d("CATEGORY", "name : " + category.categoryName + " 下载完成: " + category.id);
                    } else {
                        View v = categoryDownload.getView();
                        v.setVisibility(View.VISIBLE);
                        categoryDownload.setTitle(R.string.qupai_downloading);
                        categoryDownload.setDownloadMask(false);
                        categoryDownload.setDownloadable(false);
                        categoryDownload.setDownloading(true, root.getContext());
                        if (!pasterCategoryDownloadManager.isCategoryDownloading(category.id)) {
                            download();
                        } else {
                            pasterCategoryDownloadManager.registProgressListener(category.id, progressListener);
                            pasterCategoryDownloadManager.registItemCompletedListener(category.id, onItemDownloadCompleted);
                        }
                        Log.d("CATEGORY", "name : " + category.categoryName + " 下载中: " + category.id);
                    }
                }
            }
        }, 200);
    }

    /**
     * Last tapped item, or null if nothing has been tapped yet.
     */
    public VideoEditBean getCheckedValue() {
        return checkedValue;
    }

    /**
     * A null kind and DIY_NEW are ignored. With FONT_NEW, if no category is active or the active
     * one is not 200, category 200 in the strip gets hasNewFont. If 200 is active,
     * font_category_new is cleared and its items are reloaded instead. Any other kind rebuilds the
     * strip and keeps the selection.
     */
    @Override
    public void onDataChange(AssetRepositoryClient repo, AssetRepository.Kind cat) {
        if(cat != null && cat != AssetRepository.Kind.DIY_NEW) {
            if (cat == AssetRepository.Kind.FONT_NEW) {
                DIYOverlayCategory checkItem = getItemAtActivePosition();
                // Before the strip has an active category, the new font only marks category 200.
                if (checkItem == null || checkItem.id != 200) {
                    for (AssetGroup group : _CategoryAdapter.getData()) {
                        DIYOverlayCategory category = (DIYOverlayCategory) group;
                        if (category.id == 200) {
                            category.hasNewFont = true;
                            break;
                        }
                    }
                    _CategoryAdapter.notifyDataSetChanged();
                } else {
                    SharedPreferences sp = root.getContext().getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
                    sp.edit().putBoolean("font_category_new", false).apply();
                    setDIYOverlayResources(checkItem, false);
                }
            }else{
                initDIYOverlayGroupViewWhenHeightEnough(root.getContext());
            }

        }
    }

    /**
     * Rebuilds only when paster_category_refreash is true. The rebuild writes the flag back to
     * false, so one request gives one rebuild.
     */
    public void refreshCategory() {
        SharedPreferences sp = root.getContext().getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
        boolean isRefresh = sp.getBoolean("paster_category_refreash", false);
        if (isRefresh) {
            initDIYOverlayGroupViewWhenHeightEnough(root.getContext());
        }
    }

    /**
     * When downloading is true, it attaches the category listener again. It also registers
     * progress and item listeners for every id the manager reports as in progress, so header
     * progress and item states continue. It rebuilds the strip in either case.
     */
    public void setDIYCategoryDownload(boolean downloading) {
        if (downloading) {
            pasterCategoryDownloadManager.setListener(downloadListener);
            Set<Integer> ids = pasterCategoryDownloadManager.getDownloadCategoryIds();
            for (Integer id : ids) {
                pasterCategoryDownloadManager.registProgressListener(id, progressListener);
                pasterCategoryDownloadManager.registItemCompletedListener(id, onItemDownloadCompleted);
            }
        }
        initDIYOverlayGroupViewWhenHeightEnough(root.getContext());
    }

    /**
     * Selects the category with the given id. It reloads the strip, finds the category's position,
     * scrolls to it, loads its items from the start and marks it active after 100 ms. That mark
     * lands before the 200 ms header update in setDIYOverlayResources, so the header reflects this
     * category. The id is narrowed to int for the lookup.
     */
    public void setDIYCategoryUse(long id) {
        pasterCategoryDownloadManager.setListener(downloadListener);
        List<? extends AssetGroup> list = provider.getGroupList(AssetRepository.Kind.DIY);
        if (list.size() != 0) {
            _CategoryAdapter.setData(list);
            _CategoryAdapter.notifyDataSetChanged();
            final int position = _CategoryAdapter.findAdapterPosition((int) id);
            //选中下载的贴片标签
            final DIYOverlayCategory category = _CategoryAdapter.getItem(position);
            if (category != null) {
                // 确保选择中的是下载的贴纸
                _DIYCategory.scrollToPosition(position);
                setDIYOverlayResources(category, true);
                root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _CategoryAdapter.setActiveAdapterItem(position);
                    }
                }, 100);
            }
        }
    }


}
