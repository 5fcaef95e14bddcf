package com.duanqu.qupai.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.duanqu.qupai.Interface.ResourceDownListener;
import com.duanqu.qupai.R;
import com.duanqu.qupai.assetstore.AssetStoreComponent;
import com.duanqu.qupai.bean.MusicItemForm;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Downloads a music of the store into the folder and unpacks it (see DownloadMusic); the unpacked
 * music is then recorded in the resource table (type, category), so the editor lists it and the
 * row's use button finds it. The row's use button shows in place of its download button while the
 * row still shows the item; the id is marked as downloaded and leaves the list of running downloads.
 */
public class DownloadMusicTask extends DownloadMusic {

    private final Context mContext;
    private final Button mDownloadBtn;
    private final Button mUsedBtn;
    private final MusicItemForm mItem;
    private final int mType;
    private final long mCategoryId;
    private final String mCategoryName;

    private Map<Long, Boolean> mDownList;
    private List<Long> mDownPoiList;
    private ResourceDownListener mListener;

    public DownloadMusicTask(ProgressBar progress, Button downloadBtn, Button usedBtn, MusicItemForm item,
            String folder, int type, long categoryId, String categoryName, Context context) {
        super(progress, downloadBtn, item.getMusicUrl(), folder, "Shop_Music_" + item.getId() + ".zip", context);
        mContext = context;
        mDownloadBtn = downloadBtn;
        mUsedBtn = usedBtn;
        mItem = item;
        mType = type;
        mCategoryId = categoryId;
        mCategoryName = categoryName;
    }

    public void setDownList(Map<Long, Boolean> downList) {
        mDownList = downList;
    }

    public void setDownPoiList(List<Long> downPoiList) {
        mDownPoiList = downPoiList;
    }

    public void setResourceDownListener(ResourceDownListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        long id = mItem.getId();
        if (mDownPoiList != null) {
            mDownPoiList.remove(id);
        }
        if (!result) {
            ToastUtil.showToast(mContext, R.string.download_resource_failed);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("name", mItem.getName());
        values.put("iconUrl", mItem.getIconUrl());
        values.put("url", mItem.getMusicUrl());
        values.put("resourceType", mType);
        values.put("category_id", mCategoryId);
        values.put("category_name", mCategoryName);
        values.put("recommend", 1);
        Uri uri = AssetStoreComponent.get(mContext).getProviderUris().MUSIC;
        record(mContext, uri, values, unpacked(mContext, "Shop_Music_" + id));

        if (mDownList != null) {
            mDownList.put(id, true);
        }
        if (mUsedBtn != null && isBound()) {
            mDownloadBtn.setVisibility(View.GONE);
            mUsedBtn.setVisibility(View.VISIBLE);
        }
        if (mListener != null) {
            mListener.downLoadSuccess(id);
        }
    }

    /** The folder that DownloadMusic unpacked the package NAME.zip into. */
    static File unpacked(Context context, String name) {
        return new File(FileUtil.getResourcesUnzipPath(context), name);
    }

    /**
     * Marks the resource (ID, resourceType in the values) as downloaded to the folder: its row is
     * updated, or added when the resource lists never held it.
     */
    static void record(Context context, Uri uri, ContentValues values, File dir) {
        values.put("localPath", "file://" + dir.getAbsolutePath());
        values.put("isLocal", 1);
        values.put("isNew", 0);
        values.put("isNewRecommend", 0);
        values.put("status", 0);
        values.put("downloadTime", System.currentTimeMillis());
        ContentResolver cr = context.getContentResolver();
        String[] key = {String.valueOf(values.getAsInteger("resourceType")), String.valueOf(values.getAsLong("ID"))};
        if (cr.update(uri, values, "notify", key) == 0) {
            cr.insert(uri, values);
        }
    }
}
