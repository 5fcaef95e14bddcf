/*
 * Downloads one resource item through VideoLoader and hands the result to a ZIPFileProcessor aimed
 * at a directory for that item. Each stage of the download sets the item's status: 2 on start, 1
 * on success, 0 on failure or cancel. The status is then written back through the data provider.
 * Listeners registered before download() receive the start, failure and completion callbacks and a
 * percent value for progress. The item's resource type must be 1, 5, 7 or 8, because the
 * constructor builds the processor path and getAssetPackageDir throws for any other type.
 */
package com.duanqu.qupai.editor;

import com.duanqu.qupai.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.duanqu.qupai.asset.AbstractDownloadManager;
import com.duanqu.qupai.bean.ResourceItem;
import com.duanqu.qupai.cache.core.DownloadFileOptions;
import com.duanqu.qupai.cache.core.VideoLoader;
import com.duanqu.qupai.cache.core.VideoLoadingListener;
import com.duanqu.qupai.cache.core.VideoLoadingProgressListener;
import com.duanqu.qupai.cache.core.assist.FailReason;
import com.duanqu.qupai.provider.DataProvider2;
import com.duanqu.qupai.utils.ToastUtil;

import java.io.File;

/**
 * 下载资源类，QupaiEditor
 */
public class ResourceItemDownload {

    /**
     * Data provider that persists every status change and supplies the Context for preferences and
     * toasts.
     */
    private final DataProvider2 _Repo;

    private String dir;

    private ResourceItem item;

    private AbstractDownloadManager.ResourceDownloadListener listener;

    private AbstractDownloadManager.ProgressListener progressListener;

    /**
     * Post-processor passed to the download options; it also holds the decompress listener.
     */
    ZIPFileProcessor processor;



    public ResourceItemDownload(Context context, ResourceItem item, String dir, final DataProvider2 repo) {
        super();

        // dir and item must be assigned before the processor is built, because getAssetPackageDir
        // reads both fields.
        this.dir = dir;
        this.item = item;
        this.processor = new ZIPFileProcessor(getAssetPackageDir(item.getId()), item.getId());

        _Repo = repo;
    }

    /**
     * Forwards the listener to the processor, so the listener is tied to this item's unpack
     * directory.
     */
    public void setResourceDecompressListener(AbstractDownloadManager.ResourceDecompressListener l) {

        processor.setResourceDecompressListener(l);
    }

    /**
     * 设置下载监听
     * @param l
     */
    public void setDownloadListener(AbstractDownloadManager.ResourceDownloadListener l) {
        this.listener = l;
    }

    /**
     * 设置下载进度改变监听
     * @param l
     */
    public void setDownloadProgressListener(AbstractDownloadManager.ProgressListener l) {
        this.progressListener = l;
    }


    public void download(View view) {
        DownloadFileOptions options = new DownloadFileOptions.Builder().postProcessor(processor).build();
        VideoLoadingListener loadingListener = new VideoLoadingListener() {


            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The status is persisted before the listener is notified, so a listener that
                // reloads the item sees status 2.
                item.setStatus(2);
                _Repo.updateResourceItem(item);
                if (listener != null) listener.onDownloadStart(item);

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                item.setStatus(0);
                _Repo.updateResourceItem(item);
                if (listener != null) listener.onDownloadFailed(item);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, File loadedVideo) {

                // A completion with no file counts as a failure; the status is persisted once,
                // after the branch.
                if (loadedVideo == null) {
                    item.setStatus(0);
                    if (listener != null) listener.onDownloadFailed(item);
                } else {

                    item.setLocalPath(loadedVideo.getAbsolutePath());
                    item.setStatus(1);
                    if (listener != null) listener.onDownloadCompleted(item);
                    // Resource types 1 and 7 each keep a first-download flag that defaults to
                    // true. Other types leave isFirst false and always get the plain toast.
                    SharedPreferences sp = _Repo.getContext().getSharedPreferences("AppGlobalSetting",
                            Context.MODE_PRIVATE);
                    boolean isFirst = false;
                    if (item.getResourceType() == 1) {
                        isFirst = sp.getBoolean("first_download_completed_edit_tip_music", true);
                    } else if (item.getResourceType() == 7) {
                        isFirst = sp.getBoolean("first_download_completed_edit_tip_imv", true);
                    }
                    if (isFirst) {
                        ToastUtil.showToast(_Repo.getContext(), R.string.toast_download_done_first,
                                Gravity.CENTER, Toast.LENGTH_SHORT);
                        // The flag is cleared only after the first-time toast, so later downloads
                        // of the same type show toast_download_done.
                        if (item.getResourceType() == 1) {
                            sp.edit().putBoolean("first_download_completed_edit_tip_music", false).commit();
                        } else if (item.getResourceType() == 7) {
                            sp.edit().putBoolean("first_download_completed_edit_tip_imv", false).commit();
                        }
                    } else {
                        ToastUtil.showToast(_Repo.getContext(), R.string.toast_download_done, Gravity.CENTER,
                                Toast.LENGTH_SHORT);
                    }

                }

                // A single persist covers both the null-file branch and the success branch.
                _Repo.updateResourceItem(item);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancel is reported to the listener as a failure, and the status is reset to 0.
                item.setStatus(0);
                _Repo.updateResourceItem(item);
                if (listener != null) listener.onDownloadFailed(item);

            }

        };
        VideoLoadingProgressListener progressUpdateListener = new VideoLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                if (progressListener != null) {
                    // The math uses long so 100 × current cannot overflow int. For example,
                    // current 3000000 of total 4000000 gives 300000000 / 4000000 = 75. A total of
                    // zero or less reports 0.
                    progressListener.onProgressUpdate((int) item.getId(), total > 0 ? (int) (100L * current / total) : 0);

                }
            }
        };

        VideoLoader.getInstance().displayVideo(item.getResourceUrl(), view, options, loadingListener,
                progressUpdateListener);
    }

    /**
     * Builds the directory from the item's own type plus the given id. For example, type 7 and id
     * 42 give dir/Shop_MV_42.
     */
    public File getAssetPackageDir(long id) {
        File file = null;
        String fileName = "";
        switch (item.getResourceType()) {
            case 5:
                fileName = "Shop_FONT_";
                break;
            case 7:
                fileName = "Shop_MV_";
                break;
            case 8:
                fileName = "Shop_DIY_";
                break;
            case 1:
                fileName = "Shop_Music_";
                break;
            default:
                throw new IllegalArgumentException("invalid asset type: " + item.getResourceType());
        }

        file = new File(dir, fileName + String.valueOf(id));
        return file;
    }

}
