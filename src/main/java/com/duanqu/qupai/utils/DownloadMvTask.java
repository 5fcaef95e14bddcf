package com.duanqu.qupai.utils;

import android.content.ContentValues;
import android.content.Context;

import com.duanqu.qupai.Interface.ResourceDownListener;
import com.duanqu.qupai.R;
import com.duanqu.qupai.assetstore.AssetStoreComponent;
import com.duanqu.qupai.bean.IMVItemForm;
import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.provider.DataProvider2;
import com.duanqu.qupai.ui.download.IMVListAdapter;

import java.io.File;

/**
 * Downloads an MV template of the store into the folder and unpacks it (see DownloadMusic), then
 * records it in the resource table and adds it to the asset repository (which also lists its
 * music). The download listener hears the states of the row's button (downloading, use, download
 * again after a failure) and the progress.
 */
public class DownloadMvTask extends DownloadMusic {

    private static final int TYPE_MV = 7;

    private final Context mContext;
    private final IMVItemForm mItem;
    private final long mCategoryId;
    private final String mCategoryName;

    private ResourceDownListener mResourceListener;
    private IMVListAdapter.DownloadListener mDownloadListener;

    public DownloadMvTask(Context context, String folder, long categoryId, String categoryName, IMVItemForm item) {
        super(null, null, item.getMvUrl(), folder, "Shop_MV_" + item.getId() + ".zip", context);
        mContext = context;
        mItem = item;
        mCategoryId = categoryId;
        mCategoryName = categoryName;
    }

    public void setResourceDownListener(ResourceDownListener listener) {
        mResourceListener = listener;
    }

    public void setDownloadListener(IMVListAdapter.DownloadListener listener) {
        mDownloadListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mDownloadListener != null) {
            mDownloadListener.downloadState(IMVListAdapter.STATE_DOWNLOADING);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mDownloadListener != null) {
            mDownloadListener.downloadProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        boolean added = result && add();
        if (mDownloadListener != null) {
            mDownloadListener.downloadState(added ? IMVListAdapter.STATE_USED : IMVListAdapter.STATE_DOWNLOAD);
        }
        if (!added) {
            ToastUtil.showToast(mContext, R.string.download_resource_failed);
        } else if (mResourceListener != null) {
            mResourceListener.downLoadSuccess(mItem.getId());
        }
    }

    /** False when the unpacked template can't be read. */
    private boolean add() {
        DataProvider2 repo = AssetStoreComponent.get(mContext).getRepository();
        File dir = DownloadMusicTask.unpacked(mContext, "Shop_MV_" + mItem.getId());
        ContentValues values = new ContentValues();
        values.put("ID", mItem.getId());
        values.put("name", mItem.getName());
        values.put("description", mItem.getDescription());
        values.put("iconUrl", mItem.getThumbnailsUrl());
        values.put("url", mItem.getMvUrl());
        values.put("mvVersion", mItem.getMvVersion());
        values.put("resourceType", TYPE_MV);
        values.put("category_id", mCategoryId);
        values.put("category_name", mCategoryName);
        values.put("recommend", 1);
        DownloadMusicTask.record(mContext, AssetStoreComponent.get(mContext).getProviderUris().MV, values, dir);

        VideoEditBean bean = new VideoEditBean(TYPE_MV, mItem.getId(), mItem.getName(), null, 1, true);
        bean.setContentPath(dir);
        bean.resourceUrl = mItem.getMvUrl();
        bean.mvVersion = mItem.getMvVersion();
        return repo.addAsset(bean);
    }
}
