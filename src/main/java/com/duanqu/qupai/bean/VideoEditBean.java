package com.duanqu.qupai.bean;

import com.duanqu.qupai.asset.AssetBundle;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;

import java.io.File;

/**
 * One editor asset (filter, music, MV, font, paster) as the asset lists show it: its id and type,
 * its title, where its content lies and its download, lock and recommend state.
 */
public class VideoEditBean implements AssetInfo, AssetBundle {

    public boolean isShow;
    public boolean isLocal;
    public int recommend;
    public int type;
    public String resourceUrl;
    public String resourceIconUrl;
    public boolean _DownLoading;
    public boolean isAutoDownload;
    public int fonttype;
    public int specialFontStatus;
    public boolean isLocked;
    public boolean isCategoryCouldUse;
    public int categoryId;
    public int mvVersion;
    public int status;
    public long videoId;
    public String shareTitle;
    public String shareIcon;
    public String shareUrl;
    public String shareText;

    private final long id;
    private String title;
    private String contentURI;
    private String remoteIconURL;
    private String remoteBannerURL;

    /**
     * @param contentURI the URI of the asset's content directory, null while not downloaded
     */
    public VideoEditBean(int type, long id, String title, String contentURI, int recommend, boolean isLocal) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.contentURI = contentURI;
        this.recommend = recommend;
        this.isLocal = isLocal;
    }

    public VideoEditBean(int type, int id, String title, String iconURL, String bannerURL, String contentURI,
                         int recommend, boolean isLocal) {
        this(type, id, title, contentURI, recommend, isLocal);
        this.remoteIconURL = iconURL;
        this.remoteBannerURL = bannerURL;
    }

    @Override
    public long getID() {
        return id;
    }

    /**
     * Type and id in one number, as AssetID gives it.
     */
    public long getUID() {
        return getAssetID().getUID();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getGroupID() {
        return categoryId;
    }

    @Override
    public AssetID getAssetID() {
        return new AssetID(type, (int) id);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getContentURIString() {
        return contentURI;
    }

    public void setContentString(String contentURI) {
        this.contentURI = contentURI;
    }

    public void setContentPath(File dir) {
        this.contentURI = dir == null ? null : "file://" + dir.getAbsolutePath();
    }

    public String getIconURIString() {
        return remoteIconURL;
    }

    public void setRemoteIconURL(String url) {
        this.remoteIconURL = url;
    }

    public String getBannerURIString() {
        return remoteBannerURL;
    }

    public void setRemoteBannerURL(String url) {
        this.remoteBannerURL = url;
    }

    /**
     * A caption style that needs a font of its own (fonttype is that font's id).
     */
    public boolean isNeedSpecialFont() {
        return fonttype > 0;
    }

    @Override
    public boolean isLocked() {
        return isLocked;
    }

    /**
     * The bean is its own content: the files of its content directory.
     */
    @Override
    public AssetBundle getContent() {
        return this;
    }

    @Override
    public String getMediaURIString(String path) {
        return contentURI + "/" + path;
    }

    @Override
    public String getMediaURIString() {
        return contentURI;
    }

    @Override
    public String getSceneURL() {
        return getMediaURIString("scene.json");
    }
}
