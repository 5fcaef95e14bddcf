/*
 * Defines download status codes and the callback interfaces for fetching overlay categories and
 * single resource items, along with a base manager whose operations all do nothing or return fixed
 * values unless a subclass overrides them. Each listener is registered with a category id or a
 * resource id, and each unregister call takes only that id, so a caller must keep the same id to
 * remove a listener. The two download methods take the listeners that report start, completion,
 * failure, progress and decompression.
 */
package com.duanqu.qupai.asset;

import android.content.Context;
import android.view.View;

import com.duanqu.qupai.bean.DIYOverlayCategory;
import com.duanqu.qupai.bean.ResourceItem;

import java.util.List;
import java.util.Set;

public abstract class AbstractDownloadManager extends DownloadManager {

    /**
     * 资源包不存在
     */
    public static final int DOWNLOAD_NOT = 0;
    /**
     * 有资源包，并且完整，可以使用
     */
    public static final int DOWNLOAD_COMPLETED = 1;
    /**
     * 正在下载中
     */
    public static final int DOWNLOAD_RUNNING = 2;
    /**
     * 资源包不完整，旧资源包
     */
    public static final int DOWNLOAD_UNCOMPLETED = 3;
    /**
     * 已解锁
     */
    public static final int DOWNLOAD_UNLOCKED = 4;

    /**
     * Category outcome callbacks with no start event; DownloadCategoryListener adds
     * onDownloadStart to the same pair.
     */
    public interface DownloadListener {
        public void onDownloadCompleted(DIYOverlayCategory category, boolean isPaster);

        public void onDownloadFailed(DIYOverlayCategory category);
    }

    public interface DownloadCategoryListener {
        public void onDownloadStart(DIYOverlayCategory category);

        public void onDownloadCompleted(DIYOverlayCategory category, boolean isPaster);

        public void onDownloadFailed(DIYOverlayCategory category);
    }

    /**
     * Progress arrives as two counts, a total and a finished amount, not as a percentage.
     */
    public interface ProgressListener {
        public void onProgressUpdate(int newtotal, int finish);
    }

    public interface ResourceDownloadListener {
        public void onDownloadStart(ResourceItem item);

        public void onDownloadCompleted(ResourceItem item);

        public void onDownloadFailed(ResourceItem item);
    }

    public interface ResourceDecompressListener {
        public void onResourceDecompressStart(long resourceId);

        public void onResourceDecompressCompleted(long resourceId);

        public void onResourceDecompressFailed(long resourceId);
    }

    /**
     * Reports one item of a category, with success false when that item failed.
     */
    public interface OnItemDownloadCompleted {
        public void onItemDownloadCompleted(ResourceItem item, int category_id, boolean success);
    }

    /**
     * The base version ignores the listener, as does every register and unregister method in this
     * class.
     */
    public void setListener(DownloadCategoryListener downloadListener) {}

    public void setResourcesListener(ResourceDownloadListener downloadListener) {}

    /**
     * Returns null rather than an empty set, so code using a manager that does not override this
     * must check for null.
     */
    public Set<Integer> getDownloadCategoryIds() {
        return null;
    }

    public boolean isCategoryDownloading(int category_id) {
        return false;
    }

    /**
     * Reports stopped and nothing downloading, consistent with base download methods that start
     * nothing.
     */
    public boolean isStopped() {
        return true;
    }

    public boolean isResourceDownloading(long resourceId) {
        return false;
    }

    public void unRegistProgressListener(int category_id) {}

    public void unRegistItemCompletedListener(int resource_id) {}

    public void registResourceDownloadProgressListener(long resourceId, ProgressListener progressListener) {}

    public void unRegistResourceDownloadProgressListener(long resourceId) {}

    public void registResourceDecompressListener(long resourceId, ResourceDecompressListener progressListener) {}

    public void unRegistResourceDecompressListener(long resourceId) {}

    public void registProgressListener(int category_id, final ProgressListener progressListener) {}

    public void registItemCompletedListener(final int category_id, final OnItemDownloadCompleted onItemDownloadCompleted) {}

    public void downloadPasterCategory(List<ResourceItem> resourceItems, DIYOverlayCategory specie,
                                       Context context, String providerAuthority) {}


    public void downloadResourcesItem(Context context, ResourceItem item, View view,
                                      String uri, ResourceDownloadListener listener,
                                      final ProgressListener progressListener,
                                      ResourceDecompressListener decompressListener) {}
}
