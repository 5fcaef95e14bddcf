/*
 * Contract for a store of editor assets grouped by category. Callers look assets up by string or
 * by category, register listeners that receive the changed category, report asset use and open a
 * download page.
 */
package com.duanqu.qupai.editor;

import android.net.Uri;

import com.duanqu.qupai.bean.VideoEditBean;

import java.util.List;

public interface AssetRepository{
    public static final int FEATURE_DOWNLOAD = 1;
    public interface Listener{
        public void onDataChange(AssetRepository self,Category category);
    }
    public enum Category{
        SOUND,FILTER,MV,DIY
    }
    public VideoEditBean resolveAsset(String string);
    public void addListener(Uri uri, Listener listener);
    public void openDownloadPage(Category category);
    public void onDestroy();
    public boolean onAssetUsed(VideoEditBean value);
    public List<VideoEditBean> find(Category category);

}
