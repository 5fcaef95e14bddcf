/*
 * Downloads the pasters of one DIY overlay category one at a time through VideoLoader. Each
 * paster's zip is unpacked into its own directory, and the result is written back through
 * DataProvider2. downloadPasters fills the item list and the list of pending URLs, then starts the
 * item at index current. Every finished, failed or cancelled load goes through
 * handleDownloadEvent, which updates the counters, notifies the per-item listener, and then either
 * starts the next item or reports the outcome for the whole category. stop() sets a flag that is
 * checked between items and also cancels the load in progress.
 */
package com.duanqu.qupai.editor;

import android.util.Log;
import android.view.View;

import com.duanqu.qupai.asset.AbstractDownloadManager;
import com.duanqu.qupai.bean.DIYOverlayCategory;
import com.duanqu.qupai.bean.ResourceItem;
import com.duanqu.qupai.cache.core.DownloadFileOptions;
import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.cache.core.VideoLoadingListener;
import com.duanqu.qupai.cache.core.VideoLoadingProgressListener;
import com.duanqu.qupai.cache.core.assist.FailReason;
import com.duanqu.qupai.cache.videoaware.VideoNonViewAware;
import com.duanqu.qupai.provider.DataProvider2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PasterCategoryDownload {

    private DIYOverlayCategory specie;
    /**
     * URLs not yet handled; the batch ends when this list is empty.
     */
    private List<String> downloadList = new ArrayList<String>();
    /**
     * Items in download order; current indexes into this list.
     */
    private List<ResourceItem> list = new ArrayList<ResourceItem>();

    /**
     * Latest percentage for each URL, averaged over size to give the category progress.
     */
    private Map<String, Integer> mProgress = new HashMap<String, Integer>();
    private AbstractDownloadManager.DownloadListener listener;
    private AbstractDownloadManager.ProgressListener progressListener;
    private AbstractDownloadManager.OnItemDownloadCompleted onItemDownloadCompletedListener;
    private String dir;
    private int size;
    private int current;
    private int success;
    private boolean stop;
    private String currentUrl; // 正在下载的Url
    private final DataProvider2 repo;

    public PasterCategoryDownload(String dir, DIYOverlayCategory specie, DataProvider2 repo) {
        this.repo = repo;
        this.specie = specie;
        this.dir = dir;
    }

    public void stop() {
        // Nothing in this class clears stop, so after a stop every later downloadPasters call
        // reports failure. If no load has started yet, currentUrl is still null.
        stop = true;
        VideoLoader.getInstance().cancelDisplayTask(new VideoNonViewAware(currentUrl));
    }

    public void setDownloadListener(AbstractDownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

    public void setDownloadProgressListener(AbstractDownloadManager.ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setOnItemDownloadCompletedListener(
            AbstractDownloadManager.OnItemDownloadCompleted listener) {
        this.onItemDownloadCompletedListener = listener;
    }

    private void publishDownloadProgress(String url, int categoryId, int progress) {

        mProgress.put(url, progress);
        int progressAll = 0;
        for (Integer integer : mProgress.values()) {
            progressAll += integer;
        }

        // Items that have not started count as 0. For example, with 4 items at 100, 100, 50 and
        // not started, the result is 250 / 4 = 62 by integer division.
        int pro = (progressAll / size);
        if (progressListener != null) {
            progressListener.onProgressUpdate(categoryId, pro);
        }
    }

    private void initDownloadList(List<ResourceItem> mData, int category_id, String category_name) {

        size = mData.size();
        current = 0;
        success = 0;
        for (ResourceItem diyOverlay : mData) {
            // Every item in the batch is tagged with resource type 8 before it is queued.
            diyOverlay.setResourceType(8);
            downloadList.add(diyOverlay.getResourceUrl());
        }
    }

    private void handleDownloadEvent(ResourceItem diyOverlay, int categoryId, boolean isFailure) {

        // current moves forward once per event, successful or not, so it always points at the next
        // item in list.
        current++;
        downloadList.remove(diyOverlay.getResourceUrl());

        if (isFailure) {
            if (onItemDownloadCompletedListener != null) {
                onItemDownloadCompletedListener.onItemDownloadCompleted(diyOverlay, categoryId,
                        false);
            }
        } else {
            success++;
            if (onItemDownloadCompletedListener != null) {
                onItemDownloadCompletedListener.onItemDownloadCompleted(diyOverlay, categoryId,
                        true);
            }
        }

        if (downloadList.isEmpty()) {
            // success2 is computed before size is reset. All succeeded gives completed(true), none
            // gives failed, and a partial batch gives completed(false); for example, 3 of 5
            // reports onDownloadCompleted(specie, false).
            boolean success2 = success == size;
            list.clear();
            size = 0;
            mProgress.clear();
            if (listener != null) {
                if (success == 0)
                    listener.onDownloadFailed(specie);
                else
                    listener.onDownloadCompleted(specie, success2);
            }

        } else {
            // Stopping with items still pending clears all state and reports the category as
            // completed with false instead of failed.
            if (stop) {
                list.clear();
                downloadList.clear();
                mProgress.clear();
                size = 0;
                if (listener != null) {
                    listener.onDownloadCompleted(specie, false);
                }
            } else
                download(list.get(current), categoryId);
        }
    }

    public void downloadPasters(List<ResourceItem> pasters, int categoryId, String category_name) {

        // An empty or null batch fails at once and leaves all state untouched.
        if(pasters == null || pasters.size() == 0){
            if(listener != null) {
                listener.onDownloadFailed(specie);
            }
            return;
        }
        if (stop) {
            if (listener != null) {
                listener.onDownloadFailed(specie);
            }
            return;
        }
        // The items are copied so the caller's list can change without affecting the batch.
        list.clear();
        list.addAll(pasters);
        initDownloadList(pasters, categoryId, category_name);
        download(pasters.get(current), categoryId);
    }

    private void download(final ResourceItem diyOverlay, final int categoryId) {

        // An item whose file already exists counts as a success without any network access.
        // Because handleDownloadEvent is called synchronously here, a run of local items recurses
        // straight through download.
        PasterLocalInfo info = repo.getLocalInfo(diyOverlay.getId());
        if (info != null && info.isFileExits()) {
            handleDownloadEvent(diyOverlay, categoryId, false);
        }else if (stop) {
            handleDownloadEvent(diyOverlay, categoryId, true);
        } else {
			// Each item unpacks into dir/Shop_DIY_<item id>, and ZIPFileProcessor is applied to
			// the downloaded file through the load options.
			File mDest = getAssetPackageDir(diyOverlay.getId());
            ZIPFileProcessor zipFileProcessor = new ZIPFileProcessor(mDest, diyOverlay.getId());
			DownloadFileOptions options = new DownloadFileOptions.Builder()
					.postProcessor(zipFileProcessor).build();

            VideoLoadingListener listener = new VideoLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Log.d("DOWNLOADER", "任务失败" + imageUri);
                    handleDownloadEvent(diyOverlay, categoryId, true);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, File loadedFile) {
                    Log.d("DOWNLOADER", "任务完成" + imageUri);
                    // Only a directory counts as success; any other result, including null, is
                    // treated as a failure.
                    if (loadedFile != null && loadedFile.isDirectory()) {
                        diyOverlay.setLocalPath("file://" + loadedFile.getAbsolutePath());
                        diyOverlay.setIconUrl("file://" + loadedFile.getAbsolutePath());
						diyOverlay.setStatus(1);
                        // 更新本地资源
                        repo.updateResourceItem(diyOverlay);
						// Each installed paster lowers the category's new-recommendation count by
						// one and saves it.
						specie.isNewRecommend --;
						repo.updateDIYCategoryRecommendNews(specie.id, specie.isNewRecommend, false);
                        handleDownloadEvent(diyOverlay, categoryId, false);
                    } else {
                        handleDownloadEvent(diyOverlay, categoryId, true);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    Log.d("DOWNLOADER", "任务取消" + imageUri);
                    handleDownloadEvent(diyOverlay, categoryId, true);
                }
            };
            VideoLoadingProgressListener progressListener = new VideoLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    Log.d("DOWNLOADER", "任务进度" + current);
                    // The long arithmetic keeps 100 × current from overflowing int. For example,
                    // 3,000,000 of 6,000,000 bytes gives 50. An unknown or zero total reports 0.
                    publishDownloadProgress(imageUri, categoryId, total > 0 ? (int) (100L * current / total) : 0);
                }
            };
            // The URL is kept so that stop() can cancel this particular load.
            currentUrl = diyOverlay.getResourceUrl();
            VideoLoader
                    .getInstance()
                    .loadVideo(
							currentUrl,
                            options, listener, progressListener);
        }
    }

    public File getAssetPackageDir(long categoryId) {
		// The given id is joined to this prefix to name a folder under dir.
		String name = "Shop_DIY_";
		return new File(dir, name + String.valueOf(categoryId));
    }

}
