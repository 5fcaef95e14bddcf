/*
 * Serves the editor's assets (paster items and their categories, fonts, MV templates, music and
 * filters) by querying a content provider and mapping cursor rows into beans. It writes download,
 * lock, new-mark and deletion state back through the same provider, or through ORM DAOs and
 * DBHelper. Read results are cached in fields: per-category paster lists, the category list, and
 * the music, MV and filter lists. A content observer registered in the constructor maps each
 * change URI to a Kind, clears the matching caches and forwards the Kind to the attached client,
 * queueing it while no client is attached and replaying the queue on attach. findGroup,
 * getGroupList and find(Kind) first ask the sync helper to start an update, and onDestroy must be
 * called to unregister the observer.
 */
package com.duanqu.qupai.provider;

import com.duanqu.qupai.R;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.asset.AssetBundle;
import com.duanqu.qupai.asset.AssetGroup;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.asset.RepositoryEditor;
import com.duanqu.qupai.bean.DIYOverlayCategory;
import com.duanqu.qupai.bean.ResourceItem;
import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.dao.bean.VideoEditResources;
import com.duanqu.qupai.dao.local.client.WhereNode;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.dao.local.database.SQLiteHelperOrm;
import com.duanqu.qupai.editor.FontManager;
import com.duanqu.qupai.editor.PasterCategoryDownloadManager;
import com.duanqu.qupai.editor.PasterLocalInfo;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.share.ShareLauncherFactory;
import com.duanqu.qupai.share.ShareModel;
import com.duanqu.qupai.share.WeChatEntity;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;
import com.duanqu.qupai.stage.resource.MVTemplate;
import com.duanqu.qupai.ui.preference.manager.DIYOverlayManage;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the repository and as its own editor, since getEditor returns this, so reads and
 * writes share the same caches and the same column-index map.
 */
public class DataProvider2 extends AssetRepository implements RepositoryEditor {

    /**
     * Prefix for built-in images; getImage appends the caller's default name to it whenever no
     * downloaded copy is found in the image cache.
     */
    public final static String BUILTIN_IMAGE_ROOT = "assets://Qupai/Image/";

    public static final String KEY_AVATAR_URL = "avatarURL";

    /**
     * Name of the preferences file that holds "localNewTime", the music new-mark time last stored
     * by clearNew and compared by hasNewInCategory.
     */
    static final String GETLOCALNEWTIME = "getLocalNewTime";

    /**
     * Opens the private store that getParameter and getImage read; because it is static, it
     * reaches the same file without needing a repository instance.
     */
    public static SharedPreferences getParameterDataStore(final Context context) {
        return context.getSharedPreferences("qupai.asset.params", Context.MODE_PRIVATE);
    }

    public DataProvider2(final Context context,
                         final ProviderUris uris,
                         final JSONSupport json) {

        this.context = context;
        this.syncProvider = new SyncRecommendResources(context);

        this._JSON = json;
        this._Uris = uris;
        // One observer instance serves every registration below; the same instance has to be
        // passed to unregisterContentObserver in onDestroy.
        this.observer = new MyContentObserver();
        this.fontManager = new FontManager(context);

        final ContentResolver cr = context.getContentResolver();

        // Every registration passes notifyForDescendants true, so changes on child URIs, such as a
        // category URI with an id appended, also reach the observer. The registrations last until
        // onDestroy.
        cr.registerContentObserver(_Uris.DIY, true, observer);
        cr.registerContentObserver(_Uris.FONT, true, observer);
        cr.registerContentObserver(_Uris.MV, true, observer);
        cr.registerContentObserver(_Uris.MUSIC, true, observer);
        cr.registerContentObserver(_Uris.DIY_ID, true, observer);
        cr.registerContentObserver(_Uris.DIY_CATEGORY, true, observer);
        cr.registerContentObserver(_Uris.PASTER_NEW, true, observer);
        cr.registerContentObserver(_Uris.FONT_NEW, true, observer);
        cr.registerContentObserver(_Uris.DIY_LOCK, true, observer);
        cr.registerContentObserver(_Uris.FONT_LOCK, true, observer);

        _ParameterStore = getParameterDataStore(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Caches column positions under the table tag plus the column name; for example,
     * "videoEditResource" and "ID" give the key "videoEditResourceID". The cache is shared by
     * every query that uses the same tag, so all cursors read under one tag must have the same
     * column order. A column missing from the first cursor is stored as -1, which
     * Cursor.getColumnIndex returns for unknown names, and that -1 is reused afterwards.
     */
    private int getColumnIndex(Cursor c, String name, String table) {
        int index = 0;
        String key = table + name;
        if (columnIndexs.containsKey(key)) {
            index = columnIndexs.get(key);
        } else {
            index = c.getColumnIndex(name);
            columnIndexs.put(key, index);
        }
        return index;
    }

    /**
     * Unregisters the observer from all ten URIs and empties the column cache, so a later cursor
     * layout would be read fresh; callers must invoke it when the repository is discarded.
     */
    public void onDestroy() {
        context.getContentResolver().unregisterContentObserver(observer);
        columnIndexs.clear();
    }

    /**
     * Builds lightweight ResourceItem entries for one paster category from the DIY_CONTENT query.
     * A query that throws is only logged, and it or a null cursor yields an empty list, never
     * null.
     */
    public List<ResourceItem> getDIYOverlayListByCategory2(int categoryId) {
        List<ResourceItem> vidicatns = null;
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            // The selection is null and the category id is the only selection argument, so the
            // provider behind DIY_CONTENT decides how that argument filters the rows.
            c = cr.query(_Uris.DIY_CONTENT, null, null, new String[]{String.valueOf(categoryId)}, null);
        } catch (Throwable tr) {
            Log.e("DIYOverlayDataProvider", "getDataFromCursor", tr);
        }
        if (c != null) {
            vidicatns = new ArrayList<ResourceItem>();
            while (c.moveToNext()) {
                // ID is read as a long and narrowed to int, so values outside the int range do not
                // survive the cast.
                int id = (int) c.getLong(getColumnIndex(c, "ID", "videoEditResource"));
                String name = c.getString(getColumnIndex(c, "name", "videoEditResource"));
                String resourceUrl = c.getString(getColumnIndex(c, "url", "videoEditResource"));
                // Here any positive isLocal counts as local, so the values 2 and 4, which
                // getPaster marks as downloading, are reported as local by this method.
                boolean isNew = c.getInt(getColumnIndex(c, "isLocal", "videoEditResource")) > 0 ? true : false;
                int recommend = c.getInt(getColumnIndex(c, "recommend", "videoEditResource"));
                ResourceItem ves = new ResourceItem();
                ves.setName(name);
                ves.setId(id);
                ves.setRecommend(recommend);
                ves.setIsLocal(isNew);
                ves.setResourceUrl(resourceUrl);
                vidicatns.add(ves);
            }
            c.close();
        } else {
            vidicatns = new ArrayList<ResourceItem>();
        }
        return vidicatns;
    }

    /////////////////////////////
    // class MaterialRepository
    /////////////////////////////

    @Override
    public List<? extends AssetInfo> findGroup(final Kind kind, final int uid) {
        // The kind is not consulted: every call returns the paster list for uid, used as a
        // category id, after asking the sync helper whether an update should start.
        startUpdateTaskIfNecessary();
        List<? extends AssetInfo> ares = null;
        ares = findPasterGroup(uid);
        return ares;
    }

    /**
     * The sync helper decides on its own whether an update task is needed; this wrapper is called
     * at the top of each bulk read.
     */
    private void startUpdateTaskIfNecessary() {
        syncProvider.startUpdateTaskIfNecessary();
    }

    /**
     * Per-category cache of paster lists keyed by category id and filled lazily by
     * findPasterGroup. dispatchDataChange removes entry 200 on FONT changes, removes a single
     * entry on DIY_CATEGORY changes that carry an id, and clears everything on DIY changes.
     */
    private Map<Integer, List<VideoEditBean>> overlays = new HashMap<Integer, List<VideoEditBean>>();

    /**
     * Returns the cached list when the key is present, even an empty one, and otherwise queries
     * and stores the result. The same list instance is handed to every caller, so a caller that
     * modifies it changes what later callers see.
     */
    private List<VideoEditBean> findPasterGroup(final int categoryId) {
        List<VideoEditBean> ret = null;
        if (overlays.containsKey(categoryId)) {
            ret = overlays.get(categoryId);
        } else {
            ret = getPaster(categoryId);
            overlays.put(categoryId, ret);
        }
        return ret;
    }

    /**
     * Reads every paster of one category from DIY_CONTENT and builds VideoEditBeans. For
     * categories other than 200, an ORM helper is opened so that each row's font_type can be
     * checked against the font rows; that helper is closed after the cursor loop.
     */
    private List<VideoEditBean> getPaster(int categoryId) {
        List<VideoEditBean> vidicatns = null;
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(_Uris.DIY_CONTENT, null, null, new String[]{String.valueOf(categoryId)}, null);
        } catch (Throwable tr) {
            Log.e("DIYOverlayDataProvider", "getDataFromCursor", tr);
        }
        if (c != null) {
            SQLiteHelperOrm mOpenHelper = null;
            Dao<VideoEditResources, String> veFontDao = null;
            // Category 200 is the one find(Kind.FONT) loads, so its rows skip the per-row font
            // lookup and keep specialFontStatus at its default.
            if (categoryId != 200) {
                mOpenHelper = new SQLiteHelperOrm(context);
                try {
                    veFontDao = mOpenHelper.getDao(VideoEditResources.class);
                } catch (java.sql.SQLException e) {
                    mOpenHelper.close();
                    e.printStackTrace();
                }
            }
            vidicatns = new ArrayList<VideoEditBean>();
            while (c.moveToNext()) {
                int id = (int) c.getLong(getColumnIndex(c, "ID", "videoEditResource"));
                String name = c.getString(getColumnIndex(c, "name", "videoEditResource"));
                String resourceUrl = c.getString(getColumnIndex(c, "url", "videoEditResource"));
                String url = c.getString(getColumnIndex(c, "localPath", "videoEditResource"));
                String resourceBannerUrl = c.getString(getColumnIndex(c, "bannerUrl", "videoEditResource"));
                String resourceIconUrl = c.getString(getColumnIndex(c, "iconUrl", "videoEditResource"));
                boolean isShow = c.getInt(getColumnIndex(c, "isNew", "videoEditResource")) > 0 ? true : false;
                int _IsLocal = c.getInt(getColumnIndex(c, "isLocal", "videoEditResource"));
                boolean isLocal = _IsLocal == 1 ? true : false;
                int recommend = c.getInt(getColumnIndex(c, "recommend", "videoEditResource"));
                int type = c.getInt(getColumnIndex(c, "resourceType", "videoEditResource"));
                int fontType = c.getInt(getColumnIndex(c, "font_type", "videoEditResource"));
                // Stays 1 when the row names no font, when the DAO is unavailable, or when no
                // matching font row exists; otherwise it takes the isLocal value of that font row.
                int specialFontStatus = 1;
                if ((fontType > 0) && (veFontDao != null)) {
                    // Matches the row whose ID equals font_type and whose resourceType is 5, the
                    // type this class also queries for fonts in getFontDownload; only the first
                    // result is used.
                    Map<String, Object> quaryparam = new HashMap<String, Object>();
                    quaryparam.put("ID", fontType);
                    quaryparam.put("resourceType", 5);
                    try {
                        List<VideoEditResources> fontList = veFontDao.queryForFieldValues(quaryparam);
                        if (fontList != null && fontList.size() > 0) {
                            VideoEditResources vef = fontList.get(0);
                            specialFontStatus = vef.getIsLocal();
                        }
                    } catch (java.sql.SQLException e) {
                        e.printStackTrace();
                    }
                }
                boolean isLocked = false;
                String shareIcon = null;
                String shareTitle = null;
                String shareText = null;
                String shareUrl = null;
                // Lock state and share fields are read only in the common edition; in other
                // editions every item stays unlocked with null share data. Within the common
                // edition, the share columns are read only for locked rows.
                if (EditionUtils.EditionIsCommon(context)) {
                    isLocked = c.getInt(getColumnIndex(c, "lock", "videoEditResource")) > 0 ? true : false;
                    // 未解锁时获取分享信息
                    if (isLocked) {
                        shareIcon = c.getString(getColumnIndex(c, "share_icon", "videoEditResource"));
                        shareTitle = c.getString(getColumnIndex(c, "share_title", "videoEditResource"));
                        shareText = c.getString(getColumnIndex(c, "share_desc", "videoEditResource"));
                        shareUrl = c.getString(getColumnIndex(c, "share_url", "videoEditResource"));
                    }
                }
                VideoEditBean ve = new VideoEditBean(type, id, name, null, recommend, isLocal);
                ve.setRemoteIconURL(resourceIconUrl);
                ve.setRemoteBannerURL(resourceBannerUrl);
                ve.setContentString(url);
                ve.isShow = isShow;
                // isLocal is a status code here: 1 means local, 2 or 4 set the downloading flag,
                // and 4 additionally sets automatic download.
                ve._DownLoading = _IsLocal == 2 || _IsLocal == 4;
                ve.isAutoDownload = _IsLocal == 4;
                ve.resourceUrl = resourceUrl;
                ve.categoryId = categoryId;
                ve.fonttype = fontType;
                ve.specialFontStatus = specialFontStatus;

                // 常规版社交信息
                ve.isLocked = isLocked;
                ve.shareIcon = shareIcon;
                ve.shareTitle = shareTitle;
                ve.shareText = shareText;
                ve.shareUrl = shareUrl;

                // Outside category 1, rows whose local path contains "text_sample" are inserted at
                // index 0 and the rest are appended. With several such rows, the last one read
                // ends up first; for example, sample rows read as A then B give the order B, A,
                // followed by the other rows.
                if (categoryId != 1
                        && !TextUtils.isEmpty(url) && url.contains("text_sample")) {
                    vidicatns.add(0, ve);
                } else {
                    vidicatns.add(ve);
                }
            }
            c.close();
            // mOpenHelper is null for category 200, so only a helper that was actually opened
            // above gets closed here.
            if (mOpenHelper != null) {
                mOpenHelper.close();
            }
        } else {
            vidicatns = new ArrayList<VideoEditBean>();
        }
        return vidicatns;
    }

    /**
     * Cached category list returned by getGroupList; DIY and DIY_CATEGORY changes reset it to null
     * so that the next call queries again.
     */
    private List<DIYOverlayCategory> groups;

    @Override
    public List<? extends AssetGroup> getGroupList(final Kind kind) {
        // The sync check runs on every call, even when the cached list is returned, and the kind
        // argument does not select anything.
        startUpdateTaskIfNecessary();
        if (groups != null) {
            return groups;
        }
        groups = getPasterGroupList();
        return groups;
    }

    /**
     * Maps every diy_category row into a DIYOverlayCategory. Unlike getGroupList, it neither reads
     * nor fills the cache, so each call runs a new query.
     */
    public List<DIYOverlayCategory> getPasterGroupList() {
        List<DIYOverlayCategory> categories = null;
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(_Uris.DIY_CATEGORY, null, null, null, null);
        } catch (Throwable tr) {
            Log.e("DIYOverlayDataProvider", "getDataFromCursor", tr);
        }
        if (c != null) {
            categories = new ArrayList<DIYOverlayCategory>();
            while (c.moveToNext()) {
                int categoryId = c.getInt(getColumnIndex(c, "ID", "diy_category"));
                String categoryName = c.getString(getColumnIndex(c, "name", "diy_category"));
                boolean isLocked = false;
                String shareIcon = null;
                String shareTitle = null;
                String shareText = null;
                String shareUrl = null;
                // Follows the same edition rule as the paster items, but the lock flag column on
                // category rows is named "isLocked" instead of "lock".
                if (EditionUtils.EditionIsCommon(context)) {
                    isLocked = c.getInt(getColumnIndex(c, "isLocked", "diy_category")) > 0 ? true : false;
                    // 未解锁时获取分享信息
                    if (isLocked) {
                        shareIcon = c.getString(getColumnIndex(c, "share_icon", "diy_category"));
                        shareTitle = c.getString(getColumnIndex(c, "share_title", "diy_category"));
                        shareText = c.getString(getColumnIndex(c, "share_desc", "diy_category"));
                        shareUrl = c.getString(getColumnIndex(c, "share_url", "diy_category"));
                    }
                }
                int isLocal = c.getInt(getColumnIndex(c, "isLocal", "diy_category"));
                int recommend = c.getInt(getColumnIndex(c, "recommend", "diy_category"));
                int isNewRecommend = c.getInt(getColumnIndex(c, "isNew", "diy_category"));
                String example = c.getString(getColumnIndex(c, "example", "diy_category"));

                DIYOverlayCategory vdc = new DIYOverlayCategory();
                vdc.id = categoryId;
                vdc.categoryName = categoryName;
                vdc.isNewRecommend = isNewRecommend;
                vdc.isLocked = isLocked;
                vdc.isLocal = isLocal;
                vdc.setExample(example);
                vdc.recommend = recommend;
                vdc.shareIcon = shareIcon;
                vdc.shareTitle = shareTitle;
                vdc.shareText = shareText;
                vdc.shareUrl = shareUrl;

                // 如果这张角标是推荐过来的，不显示new标识
                if (recommend == 3) {
                    isNewRecommend = 0;
                }

                // Only category 200 gets hasNewFont, taken from the "font_category_new" flag in
                // AppGlobalSetting, which defaults to false when unset.
                if (categoryId == 200) {
                    SharedPreferences prefs = context.getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
                    vdc.hasNewFont = prefs.getBoolean("font_category_new", false);
                }
                // vdc.isNewRecommend was set from the raw column above, so the reset for recommend
                // 3 affects only isNew; for example, a row with isNew 1 and recommend 3 gives
                // isNewRecommend 1 and isNew 0.
                vdc.isNew = isNewRecommend;
                categories.add(vdc);
            }
            c.close();
        } else {
            categories = new ArrayList<DIYOverlayCategory>();
        }
        return categories;
    }

    /**
     * Filter cache; dispatchDataChange has no FILTER case, so once it is loaded it lasts for the
     * life of this object.
     */
    private List<VideoEditBean> _FilterList;

    private List<VideoEditBean> getFilterList() {
        List<VideoEditBean> filterList;
        if (_FilterList != null) {
            return _FilterList;
        }
        filterList = getDataFromCursor(_Uris.FILTER_LOCAL);
        // The result is copied into a fixed-size Arrays.asList view: add and remove throw, while
        // changes to the elements themselves stay visible to later callers.
        _FilterList = Arrays.asList(filterList.toArray(new VideoEditBean[0]));
        return _FilterList;
    }

    private List<VideoEditBean> _MVList;

    private List<VideoEditBean> getMVList() {

        List<? extends AssetInfo> mvList;

        // Same lazy pattern as the filter list, except that SOUND and MV notifications reset their
        // caches to null so the next call queries again.
        if (_MVList != null) {
            return _MVList;
        }
        mvList = getDataFromCursor(_Uris.MV);
        _MVList = Arrays.asList(mvList.toArray(new VideoEditBean[0]));
        return _MVList;
    }

    private List<VideoEditBean> getFontList() {
        List<VideoEditBean> veList = null;
        veList = getDataFromCursor(_Uris.FONT);
        return veList;
    }

    /**
     * Shared row mapper for the filter, MV, music, font and DIY queries. Every URI is read under
     * the "videoEditResource" cache tag, so these cursors must share one column order. A query
     * that throws, or a null cursor, gives an empty list, never null.
     */
    private List<VideoEditBean> getDataFromCursor(Uri uri) {
        List<VideoEditBean> vidicatns;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, null, null, null, null);
        } catch (Throwable tr) {
            Log.e("DataProvider", "getDataFromCursor", tr);
        }
        if (c != null) {
            vidicatns = new ArrayList<VideoEditBean>();
            while (c.moveToNext()) {
                int id = (int) c.getLong(getColumnIndex(c, "ID", "videoEditResource"));
                String name = c.getString(getColumnIndex(c, "name", "videoEditResource"));
                String iconUrl = c.getString(getColumnIndex(c, "iconUrl", "videoEditResource"));
                String bannerUrl = c.getString(getColumnIndex(c, "bannerUrl", "videoEditResource"));
                String localPath = c.getString(getColumnIndex(c, "localPath", "videoEditResource"));
                String resourceUrl = c.getString(getColumnIndex(c, "url", "videoEditResource"));
                int mvVersion = c.getInt(getColumnIndex(c, "mvVersion", "videoEditResource"));
                int status = c.getInt(getColumnIndex(c, "status", "videoEditResource"));
                boolean isNewRecommend = c.getInt(getColumnIndex(c, "isNewRecommend", "videoEditResource")) > 0 ? true : false;
                int isLocalInt = c.getInt(getColumnIndex(c, "isLocal", "videoEditResource"));
                // Only status 1 counts as local; the values 2 and 4 set the downloading flags
                // further down instead.
                boolean isLocal = (isLocalInt == 1) ? true : false;
                int recommend = c.getInt(getColumnIndex(c, "recommend", "videoEditResource"));
                int type = c.getInt(getColumnIndex(c, "resourceType", "videoEditResource"));
                int fontType = c.getInt(getColumnIndex(c, "font_type", "videoEditResource"));
                boolean isLocked = false;
                String shareIcon = null;
                String shareTitle = null;
                String shareText = null;
                String shareUrl = null;
                // Locked state and share fields follow the same common-edition rule as in
                // getPaster.
                if (EditionUtils.EditionIsCommon(context)) {
                    isLocked = c.getInt(getColumnIndex(c, "lock", "videoEditResource")) > 0 ? true : false;
                    // 未解锁时获取分享信息
                    if (isLocked) {
                        shareIcon = c.getString(getColumnIndex(c, "share_icon", "videoEditResource"));
                        shareTitle = c.getString(getColumnIndex(c, "share_title", "videoEditResource"));
                        shareText = c.getString(getColumnIndex(c, "share_desc", "videoEditResource"));
                        shareUrl = c.getString(getColumnIndex(c, "share_url", "videoEditResource"));
                    }
                }
                int categoryId = c.getInt(getColumnIndex(c, "category_id", "videoEditResource"));
                VideoEditBean veb = new VideoEditBean(type, id, name, localPath, recommend, isLocal);
                veb.isShow = isNewRecommend;
                veb._DownLoading = isLocalInt == 2 || isLocalInt == 4;
                veb.isAutoDownload = isLocalInt == 4;
                veb.setRemoteIconURL(iconUrl);
                veb.setRemoteBannerURL(bannerUrl);
                veb.resourceUrl = resourceUrl;
                veb.isLocked = isLocked;
                veb.mvVersion = mvVersion;
                veb.categoryId = categoryId;
                veb.status = status;
                veb.fonttype = fontType;
                veb.shareIcon = shareIcon;
                veb.shareTitle = shareTitle;
                veb.shareText = shareText;
                veb.shareUrl = shareUrl;
                // The content string comes from localPath, the same value that was already passed
                // to the constructor.
                veb.setContentString(localPath);
                vidicatns.add(veb);
            }
            c.close();
        } else {
            vidicatns = new ArrayList<VideoEditBean>();
        }
        return vidicatns;
    }

    /**
     * Linear search by UID that returns the first match or null, so duplicate UIDs always resolve
     * to the earliest entry in the list.
     */
    private static VideoEditBean find(final List<VideoEditBean> list,
                                      final long uid) {

        for (VideoEditBean e : list) {
            if (e.getUID() == uid)
                return e;
        }
        return null;
    }

    private List<VideoEditBean> _SoundList;

    private List<VideoEditBean> getMusicResources() {
        List<VideoEditBean> soundListCursor;
        // Same lazy, fixed-size caching as the filter list; a SOUND change clears it.
        if (_SoundList != null) {
            return _SoundList;
        }
        soundListCursor = getDataFromCursor(_Uris.MUSIC);
        _SoundList = Arrays.asList(soundListCursor.toArray(new VideoEditBean[0]));
        return _SoundList;
    }

    @Override
    public boolean onAssetUsed(final AssetInfo item) {

        // The cast is unchecked, so every AssetInfo passed here must be a VideoEditBean.
        final VideoEditBean value = (VideoEditBean) item;
        // Only a local item with recommend 0 that still shows its new mark is processed. isShow is
        // cleared in memory at once, so a second call returns false even before the background
        // write runs. Returns true only when that write was scheduled.
        if (value != null && value.recommend == 0) {
            if (value.isLocal && value.isShow) {
                final long video_id = value.getID();
                final int resourceType = value.type;
                value.isShow = false;
                // The provider row, addressed by type and id through the "notify" selection, gets
                // isNew 0 and isLocal 1 on an AsyncTask thread; nothing observes the result.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        ContentResolver cr = context.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("isNew", 0);
                        values.put("isLocal", 1);
                        cr.update(_Uris.AUTHORITY_URI, values,
                                "notify",
                                new String[]{String.valueOf(resourceType), String.valueOf(video_id)});
                        return null;
                    }
                }.execute();
                return true;
            }
        }
        return false;
    }

    @Override
    public void clearNew(final Kind category) {

        long newTime = 0L;
        // Only SOUND is handled: the current "newMUsicFlag" time, -1 when unset, is copied into
        // localNewTime, after which hasNewInCategory reports false until the flag moves past it,
        // unless the copied value is 0.
        switch (category) {
            case SOUND:
                SharedPreferences sharedP = context.getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
                newTime = sharedP.getLong("newMUsicFlag", -1l);

                SharedPreferences nsharedP = context.getSharedPreferences(GETLOCALNEWTIME, Context.MODE_PRIVATE);
                // commit writes synchronously on the calling thread before clearNew returns.
                nsharedP.edit().putLong("localNewTime", newTime).commit();
                break;

            default:
                break;
        }
    }

    @Override
    public void updateDIYCategoryRecommendNews(final int categoryId, final int isNew, final boolean isMove) {

        // Runs on an AsyncTask thread: isNew is set as given, and when isMove is true the category
        // also gets recommend 1 and the current time as downloadTime. The selection "notify" and
        // the category id go to the provider unchanged.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Uri uri = _Uris.DIY_CATEGORY;
                ContentValues values = new ContentValues();
                values.put("isNew", isNew);
                if (isMove) {
                    values.put("recommend", 1);
                    values.put("downloadTime", System.currentTimeMillis());
                }
                context.getContentResolver().update(uri, values, "notify", new String[]{String.valueOf(categoryId)});
                return null;
            }
        }.execute();
    }

    /**
     * The query runs and its cursor is closed unread; the value returned comes from the
     * "newMUsicFlag" preference, -1 when absent.
     */
    private long getNewTimeFromCursor(Uri uri) {
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            c.close();
        }
        SharedPreferences sharedP = context.getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
        long newTime = sharedP.getLong("newMUsicFlag", -1l);
        return newTime;
    }

    /**
     * Only SOUND can report something new. With no localNewTime stored (0) the result is true
     * whatever the flag holds; after clearNew stored 5000, a flag of 5000 gives false and a flag
     * of 6000 gives true.
     */
    public boolean hasNewInCategory(Kind category) {
        boolean hasNewInCategory = false;
       /*
        * 音乐是否有最新数据
        */
        if (category == Kind.SOUND) {

            SharedPreferences sharedP = context.getSharedPreferences(GETLOCALNEWTIME, Context.MODE_PRIVATE);
            long localNewTime = sharedP.getLong("localNewTime", 0L);
            long newTime = getNewTimeFromCursor(_Uris.MUSIC_NEW);
            if (newTime > localNewTime || localNewTime == 0L) {
                return true;
            }
        }
        return hasNewInCategory;
    }

    @Override
    public List<VideoEditBean> find(final Kind category) {
        // After the sync check, FILTER, SOUND and MV are served from their caches and FONT from
        // paster category 200; any other kind returns null.
        startUpdateTaskIfNecessary();

        switch (category) {
            case FILTER:
                return getFilterList();

            case SOUND:
                return getMusicResources();

            case MV:
                return getMVList();

            case FONT:
                return findPasterGroup(200);

            default:
                break;
        }
        return null;
    }

    @Override
    public void attachClient(final AssetRepositoryClient client) {
        // _Client is set before the replay so that each replayed change reaches the client instead
        // of being queued again. Queued kinds replay in arrival order with id -1, so a
        // DIY_CATEGORY replay resets the category list but removes no paster entry, and a kind
        // queued twice is replayed twice.
        _Client = client;
        if (kinds.size() > 0) {
            for (AssetRepository.Kind kind : kinds) {
                dispatchDataChange(kind, -1);
            }
        }
        kinds.clear();
    }

    @Override
    public void detachClient(final AssetRepositoryClient client) {

        // After detaching, dispatchDataChange queues every change in kinds until the next
        // attachClient.
        _Client = null;
        kinds.clear();
    }

    //// private methods


    List<AssetRepository.Kind> kinds = new ArrayList<AssetRepository.Kind>();

    /**
     * Invalidates the caches tied to the changed kind, then notifies the client or queues the
     * kind. Kind.ALL and null match no case, so they clear no cache but are still forwarded. Only
     * DIY_CATEGORY uses id: any value other than -1 drops that single category's paster list.
     */
    private void dispatchDataChange(final Kind kind, int id) {

       /*
        * 清除备份数据
        */
        if (kind != null) {

            switch (kind) {

                case SOUND:
                    _SoundList = null;
                    break;

                case MV:
                    _MVList = null;
                    break;

                case FONT:
                    // The FONT list is cached as paster category 200, so only that entry is
                    // dropped.
                    overlays.remove(200);
                    break;
                case DIY:
                    if (groups != null) {
                        groups = null;
                    }
                    // A DIY change drops the group list and every cached paster list, including
                    // category 200.
                    overlays.clear();
                    break;
                case DIY_CATEGORY:
                    if (groups != null) {
                        groups = null;
                    }
                    if (id != -1) {
                        overlays.remove(id);
                    }
                    break;
                default:
                    break;
            }
        }
        // Queued kinds may include null and duplicates; attachClient replays all of them.
        if (_Client != null) {
            _Client.onDataChange(kind);
        } else {
            kinds.add(kind);
        }


    }

    @Override
    public VideoEditBean resolveAsset(final AssetID asset_id) {

        // Types map to cached lists: 1 and 9 to music, 6 to filters and 7 to MVs; every other
        // type, including 5 and 8, resolves to null.
        final long uid = asset_id.getUID();

        switch (asset_id.type) {
            case 1:
            case 9:
                return find(getMusicResources(), uid);

            case 6:
                return find(getFilterList(), uid);

            case 7:
                return find(getMVList(), uid);

            default:
                break;
        }
        return null;
    }


    @Override
    public VideoEditBean find(final Kind category, final long id) {

        // This lookup bypasses the caches: it queries FONT or DIY with the id appended and returns
        // the first mapped row, or null when no row comes back or the kind is neither.
        VideoEditBean video_edit_bean = null;

        switch (category) {

            case FONT:
                Uri uri = ContentUris.withAppendedId(_Uris.FONT, id);
                List<VideoEditBean> list = getDataFromCursor(uri);
                if (list != null && list.size() != 0)
                    video_edit_bean = list.get(0);
                break;

            case DIY:
                uri = ContentUris.withAppendedId(_Uris.DIY, id);
                list = getDataFromCursor(uri);
                if (list.size() != 0)
                    video_edit_bean = list.get(0);
                break;

            default:
                break;
        }
        return video_edit_bean;
    }

    /////////////////////////////
    // class RepositoryEditor
    /////////////////////////////
    private final SharedPreferences _ParameterStore;

    /**
     * The single attached client; while it is null, dispatchDataChange queues kinds instead of
     * notifying.
     */
    private AssetRepositoryClient _Client;

    /**
     * Started through startUpdateTaskIfNecessary from the bulk read entry points.
     */
    private final SyncRecommendResources syncProvider;

    private final Context context;

    private final ProviderUris _Uris;

    /**
     * Column-index cache used by getColumnIndex, keyed by table tag plus column name; onDestroy
     * empties it.
     */
    private Map<String, Integer> columnIndexs = new HashMap<String, Integer>();

    @Override
    public String getParameter(String key, String def_val) {
        // Reads the store opened by getParameterDataStore and returns def_val when the key is
        // absent.
        return _ParameterStore.getString(key, def_val);
    }

    @Override
    public String getImage(String key, String def_val) {
        String uri = _ParameterStore.getString(key, null);
        if (uri != null) {
            File file = ImageLoader.getInstance().getDiscCache().get(uri);
            if(file != null && file.exists()){
                return Uri.fromFile(file).toString();
            }
		}
		return BUILTIN_IMAGE_ROOT + def_val;
    }

    /**
     * JSON support handed to the scene factory client when addAsset reads an MV template.
     */
    private final JSONSupport _JSON;

    @Override
    public boolean addAsset(AssetInfo item) {
        // Marks a downloaded asset as local in the provider, keyed by its type and id. For type 7,
        // the MV template at the content URI is read first: if it cannot be read, false is
        // returned and nothing is written; otherwise a resourceType 9 row built from the
        // template's music name is inserted into MUSIC before the common update.
        boolean ret = false;
        VideoEditBean asset = (VideoEditBean) item;
        ContentResolver cr = context.getContentResolver();
        if (asset.type == 7) {//加入背景音乐数据库
            SceneFactoryClientImpl scene_client = new SceneFactoryClientImpl(context, _JSON);
            MVTemplate mv = scene_client.readShaderMV(asset.getContentURIString());
            if (mv != null) {
                asset.setTitle(mv.name);
            } else {
                return ret;
            }
            ContentValues values = new ContentValues();
            values.put("ID", asset.getID());
            // Single quotes are doubled, so "it's" is stored as "it''s"; the title written below
            // is treated the same way.
            values.put("name", mv.musicName.replaceAll("'", "''"));
            values.put("iconUrl", asset.getContentURIString());
            values.put("url", asset.resourceUrl);
            values.put("description", asset.getTitle());
            values.put("isNewRecommend", 0);
            values.put("isNew", 0);
            values.put("lock", 0);
            values.put("localPath", asset.getContentURIString());
            values.put("resourceType", 9);
            values.put("isLocal", 1);
            values.put("status", 0);
            values.put("mvVersion", asset.mvVersion);
            values.put("recommend", 1);
            values.put("downloadTime", System.currentTimeMillis());
            values.put("category_id", 0);
            values.put("category_name", "");
            values.put("group_id", 0);
            cr.insert(_Uris.MUSIC, values);
        }

        ContentValues values = new ContentValues();
        values.put("name", asset.getTitle().replaceAll("'", "''"));
        values.put("isLocal", 1);
        values.put("ID", asset.getID());
        values.put("localPath", asset.getContentURIString());
        values.put("downloadTime", System.currentTimeMillis());
        values.put("isNewRecommend", 0);
        // Type 5 rows keep their isNew value, while all other types have it reset to 0.
        if (asset.type != 5) {
            values.put("isNew", 0);
        }
        values.put("status", 0);
        cr.update(_Uris.AUTHORITY_URI, values,
                "notify",
                new String[]{String.valueOf(asset.type),
                        String.valueOf(asset.getID())});
        // Returns true once the update is issued, whatever row count the provider reports.
        return true;

    }

    /**
     * MV unlocks pass no selection arguments, FONT and DIY unlocks pass the given sid, and any
     * other kind does nothing.
     */
    public void unlockKind(Kind kind, String sid) {
        ContentResolver cr = context.getContentResolver();
        switch (kind) {
            case MV:
                cr.update(_Uris.MV_LOCK, null, null, null);
                break;
            case FONT:
                cr.update(_Uris.FONT_LOCK, null, null, new String[]{sid});
                break;
            case DIY:
                cr.update(_Uris.DIY_LOCK, null, null, new String[]{sid});
                break;
        }
    }

    /**
     * Stores a category and its items through ORM DAOs; obj must be a DIYOverlayCategory. If
     * either DAO cannot be obtained, nothing is written and the helper is just closed.
     */
    public void addCategory(Object obj, List<ResourceItem> resources) {
        SQLiteHelperOrm mOpenHelper = new SQLiteHelperOrm(context);

        Dao<com.duanqu.qupai.dao.bean.DIYOverlayCategory, Integer> diyOverlayCategoryDao = null;
        Dao<VideoEditResources, Long> veResourcesDao = null;

        try {
            diyOverlayCategoryDao = mOpenHelper.getDao(com.duanqu.qupai.dao.bean.DIYOverlayCategory.class);
            veResourcesDao = mOpenHelper.getDao(VideoEditResources.class);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        if ((veResourcesDao != null) && (diyOverlayCategoryDao != null)) {
            DIYOverlayCategory specie = (DIYOverlayCategory) obj;
            com.duanqu.qupai.dao.bean.DIYOverlayCategory dc = new com.duanqu.qupai.dao.bean.DIYOverlayCategory(specie.id,
                    specie.name,
                    specie.iconUrl,
                    0,
                    0,
                    0,
                    specie.description,
                    specie.status,
                    specie.isNew,
                    specie.getExample(),
                    specie.isLocal,
                    1);
            dc.setDownloadTime(System.currentTimeMillis());
            try {
                // createOrUpdate inserts or replaces the category row by id, and DIY_CATEGORY
                // observers are notified afterwards; if this write fails, the items below are
                // still written.
                diyOverlayCategoryDao.createOrUpdate(dc);
                context.getContentResolver().notifyChange(_Uris.DIY_CATEGORY, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Each item becomes a resourceType 8 row tied to this category's id and name. Any
            // existing type 8 row with the same ID is deleted first, so repeating the call
            // replaces the row instead of adding another.
            for (ResourceItem overlay : resources) {
                DeleteBuilder<VideoEditResources, Long> deleteBuilder = veResourcesDao.deleteBuilder();
                // clear() resets the builder before the new where clause is filled in.
                deleteBuilder.clear();
                WhereNode where = new WhereNode.WhereBuilder().eq("resourceType", 8).eq("ID", overlay.getId()).build();
                try {
                    DBHelper.fillWhere(deleteBuilder.where(), where);
                    veResourcesDao.delete(deleteBuilder.prepare());
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                VideoEditResources res = new VideoEditResources(overlay.getId(),
                        overlay.getName(), overlay.getIconUrl(), overlay.getResourceUrl(), " ", 0, 0, 0, 0, " ", 0,
                        8, 0, 1, 0L, specie.id, specie.name, 0);
                try {
                    veResourcesDao.create(res);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // The helper is closed on both branches once the DAO work is done.
            mOpenHelper.close();
        } else {
            mOpenHelper.close();
        }
    }

    /**
     * Sets priority on the category row named by the only selection argument and returns the
     * provider's updated-row count.
     */
    public int setCategoryPriority(Kind kind, int id, int priority) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("priority", priority);
        int count = cr.update(_Uris.DIY_CATEGORY, values, null, new String[]{String.valueOf(id)});
        return count;
    }

    /**
     * Lists the categories returned by DIY_CATEGORY_DOWNLOAD, each labelled with the localized
     * category status string; the result is empty when the query returns null.
     */
    public List<DIYOverlayManage> getDIYOverlayDownloadCategory() {
        List<DIYOverlayManage> diy_managerList = null;
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(_Uris.DIY_CATEGORY_DOWNLOAD, null, null, null, null);
        if (c != null) {
            diy_managerList = new ArrayList<DIYOverlayManage>();
            while (c.moveToNext()) {
                int categoryId = c.getInt(getColumnIndex(c, "ID", "diy_category"));
                String categoryName = c.getString(getColumnIndex(c, "name", "diy_category"));
                String icon = c.getString(getColumnIndex(c, "iconUrl", "diy_category"));
                String description = c.getString(getColumnIndex(c, "description", "diy_category"));
                int priority = c.getInt(getColumnIndex(c, "priority", "diy_category"));
                int recommend = c.getInt(getColumnIndex(c, "recommend", "diy_category"));
                diy_managerList.add(new DIYOverlayManage(categoryId, categoryName, description, icon,
                        priority, 0, recommend, context.getResources().getString(R.string.diy_category_local_state)));
            }
            c.close();
        } else {
            diy_managerList = new ArrayList<DIYOverlayManage>();
        }
        return diy_managerList;
    }

    /**
     * Lists downloaded items from DIY_DOWNLOAD; rows must carry a non-null localPath because it is
     * tested for a prefix.
     */
    public List<DIYOverlayManage> getDIYOverlayDownload() {
        List<DIYOverlayManage> diy_managerList = null;
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(_Uris.DIY_DOWNLOAD, null, null, null, null);
        if (c != null) {
            diy_managerList = new ArrayList<DIYOverlayManage>();
            while (c.moveToNext()) {
                long id = c.getLong(getColumnIndex(c, "ID", "videoEditResource"));
                String resourceName = c.getString(getColumnIndex(c, "name", "videoEditResource"));
                int categoryId = c.getInt(getColumnIndex(c, "category_id", "videoEditResource"));
                String iconUrl = c.getString(getColumnIndex(c, "iconUrl", "videoEditResource"));
                String categroyName = c.getString(getColumnIndex(c, "category_name", "videoEditResource"));
                String localPath = c.getString(getColumnIndex(c, "localPath", "videoEditResource"));
                int recommend = c.getInt(getColumnIndex(c, "recommend", "videoEditResource"));
                if (localPath.startsWith("file://"))
                    localPath = localPath.substring("file://".length());
                // These entries get type 1, while getFontDownload uses type 2;
                // deleteCategory(DIYOverlayManage) branches on that value.
                diy_managerList.add(new DIYOverlayManage(id, categoryId, resourceName, categroyName,
                        iconUrl, localPath, 1, recommend, context.getResources().getString(R.string.diy_overlay_local_state)));
            }
            c.close();
        } else {
            diy_managerList = new ArrayList<DIYOverlayManage>();
        }
        return diy_managerList;
    }

    /**
     * Reads font rows straight from the database instead of the provider: isLocal 1, resourceType
     * 5 and recommend other than 2. Each row becomes a type 2 entry with category id 0 and its
     * description copied over.
     */
    public List<DIYOverlayManage> getFontDownload() {
        final List<DIYOverlayManage> list = new ArrayList<DIYOverlayManage>();
        DBHelper<VideoEditResources> dbhelper = new DBHelper<VideoEditResources>(context);

        WhereNode w = new WhereNode.WhereBuilder()
                .ne("recommend", 2)
                .eq("isLocal", 1)
                .eq("resourceType", 5)
                .build();

        List<VideoEditResources> veFontList = dbhelper.query(VideoEditResources.class, null, w,
                null, null, null, null, null, false);

        if (veFontList != null && veFontList.size() != 0) {
            for (VideoEditResources ves : veFontList) {
                String localPath = ves.getLocalPath();
                if (localPath.startsWith("file://"))
                    localPath = localPath.substring("file://".length());
                DIYOverlayManage dm = new DIYOverlayManage(ves.getId(), 0, ves.getName(),
                        ves.getCategoryName(), ves.getIconUrl(), localPath, 2, 0,
                        context.getResources().getString(R.string.diy_overlay_downloaded_state));
                dm.setDescription(ves.getDescription());
                list.add(dm);
            }
        }
        return list;
    }

    public void deleteCategory(Kind diy, long id, int recommend) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(_Uris.DIY_CATEGORY_ALL, null, null, new String[]{String.valueOf(id)}, null);
        if (c != null) {
            List<String> localPaths = new ArrayList<String>();
            while (c.moveToNext()) {
                String localPath = c.getString(getColumnIndex(c, "localPath", "videoEditResource"));
                if (!TextUtils.isEmpty(localPath)) {
                    if (localPath.startsWith("file://"))
                        localPath = localPath.substring("file://".length());
                    localPaths.add(localPath);
                }
            }
            c.close();
            for (String localPath : localPaths) {
                FileUtil.deleteFD(localPath);
            }
        }
        ContentValues values = new ContentValues();
        values.put("isLocal", 0);
        values.put("recommend", 4);
        cr.update(_Uris.DIY_CATEGORY, values, null, new String[]{String.valueOf(id)});
        cr.delete(_Uris.DIY_CATEGORY, null, new String[]{String.valueOf(id)});

    }

    /**
     * Chooses among three cases. An entry of any type other than 2 with a non-zero recommend has
     * its DIY row deleted. Otherwise the row type is 8, or 5 for a type 2 font entry, and a font
     * whose row has recommend 1 is deleted from FONT outright. All remaining cases keep the row
     * but reset isLocal and downloadTime to 0 and common to -1. Local files are deleted in every
     * case.
     */
    public void deleteCategory(DIYOverlayManage del) {
        ContentResolver cr = context.getContentResolver();
        if (del.getType() != 2 && del.getRecommend() != 0) {
            cr.delete(_Uris.DIY, null, new String[]{String.valueOf(del.getId())});
        } else {
            int type = 8;
            if (del.getType() == 2) {
                type = 5;
            }
            VideoEditBean veb = null;
            if (type == 5) {
                Uri uri = ContentUris.withAppendedId(_Uris.FONT, del.getId());
                List<VideoEditBean> list = getDataFromCursor(uri);
                if (list != null && list.size() > 0) {
                    veb = list.get(0);
                }
                if (veb != null && veb.recommend == 1) {
                    cr.delete(_Uris.FONT, null, new String[]{String.valueOf(del.getId())});
                    FileUtil.deleteFD(del.getLocalPath());
                    return;
                }
            }
            ContentValues values = new ContentValues();
            values.put("isLocal", 0);
            values.put("downloadTime", 0);
            values.put("common", -1);
            cr.update(_Uris.DIY, values, null, new String[]{String.valueOf(type),
                    String.valueOf(del.getId())});
        }
        FileUtil.deleteFD(del.getLocalPath());
    }

    /**
     * Items with status 1 and resource type 1 or 7 go to addAsset, which updates the provider and,
     * for type 7, also adds a music row. All other items are upserted through DBHelper, keyed by
     * resourceType and ID.
     */
    public void updateResourceItem(ResourceItem overlay) {
        if (overlay.getStatus() == 1 && (overlay.getResourceType() == 1 || overlay.getResourceType() == 7)) {
            AssetInfo target = new VideoEditBean(overlay.getResourceType(), overlay.getId(), overlay.getName(),
                    overlay.getLocalPath(), overlay.getRecommend(), overlay.isLocal());
            addAsset(target);
            return;
        }

        DBHelper<VideoEditResources> dbhelper = new DBHelper<VideoEditResources>(context);
        WhereNode where = new WhereNode.WhereBuilder().eq("resourceType", overlay.getResourceType()).eq("ID", overlay.getId()).build();

        VideoEditResources ves = dbhelper.queryForWhere(VideoEditResources.class, where);
        int result = 0;
        if (ves == null) {
            ves = new VideoEditResources(overlay.getId(), overlay.getName(), overlay.getIconUrl(), overlay.getResourceUrl(), null, 0, 0, 0, 0,
                    overlay.getLocalPath(), 0, overlay.getResourceType(), overlay.getStatus(), 1,
                    System.currentTimeMillis(), overlay.getCategoryId(), null, 0);
            result = dbhelper.create(ves);
        } else {
            // The item's status is stored as isLocal; for non-font types isNew is cleared and
            // recommend set to 1. Download time and local path are refreshed only when the status
            // is 1, and the icon only when a non-empty one is given.
            ves.setIsLocal(overlay.getStatus());
            if (overlay.getResourceType() != 5) {
                ves.setIsNew(0);
                ves.setRecommend(1);
            }
            if (overlay.getStatus() == 1) {
                ves.setDownloadTime(System.currentTimeMillis());
                ves.setLocalPath(overlay.getLocalPath());
            }
            if (!TextUtils.isEmpty(overlay.getIconUrl())) {
                ves.setIconUrl(overlay.getIconUrl());
            }
            result = dbhelper.update(ves);
        }
        // Only a font row (type 5) written with a positive result triggers a change notification
        // on FONT; other types are written without one.
        if (result > 0 && ves.getType() == 5) {
            context.getContentResolver().notifyChange(_Uris.FONT, null);
        }

    }

    /**
     * Returns the local status and path of the resourceType 8 row with this id, or null when no
     * such row exists.
     */
    public PasterLocalInfo getLocalInfo(long id) {

        DBHelper<VideoEditResources> dbhelper = new DBHelper<VideoEditResources>(context);
        WhereNode where = new WhereNode.WhereBuilder().eq("resourceType", 8).eq("ID", id).build();

        VideoEditResources ves = dbhelper.queryForWhere(VideoEditResources.class, where);
        PasterLocalInfo info = null;
        if (ves != null) {
            info = new PasterLocalInfo();
            info.setIsLocal(ves.getIsLocal());
            info.setLocalPath(ves.getLocalPath());
        }
        return info;
    }

    @Override
    public void updatePaster(AssetGroup group) {

        // The cast is unchecked, so the group passed in must be a DIYOverlayCategory.
        updatePasterInternal((DIYOverlayCategory) group);
    }

    /**
     * Upserts the category's isLocal state. For isLocal 1 or 3, an existing row also gets
     * recommend 1, the current downloadTime and priority 0; a missing row is created with
     * recommend 1 and priority 0 whatever its isLocal value.
     */
    private void updatePasterInternal(DIYOverlayCategory specie) {

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("isLocal", specie.isLocal);
        if (specie.isLocal == 1 || specie.isLocal == 3) {
            values.put("recommend", 1);
            values.put("downloadTime", System.currentTimeMillis());
            values.put("priority", 0);
        }

        DBHelper<com.duanqu.qupai.dao.bean.DIYOverlayCategory> category = new DBHelper<com.duanqu.qupai.dao.bean.DIYOverlayCategory>(context);
        WhereNode where = new WhereNode.WhereBuilder().eq("ID", specie.id).build();

        com.duanqu.qupai.dao.bean.DIYOverlayCategory c = category.queryForWhere(com.duanqu.qupai.dao.bean.DIYOverlayCategory.class, where);
        if (c != null) {
            category.update(com.duanqu.qupai.dao.bean.DIYOverlayCategory.class, values, where);
        } else {
            c = new com.duanqu.qupai.dao.bean.DIYOverlayCategory();
            c.setId(specie.id);
            c.setCategoryIconUrl(specie.iconUrl);
            c.setDescription(specie.description);
            c.setDownloadTime(System.currentTimeMillis());
            c.setIsLocal(specie.isLocal);
            c.setName(specie.name);
            c.setPriority(0);
            c.setRecommend(1);
            category.create(c);
        }

        // The notification URI carries the category id, so an observer match that parses the id
        // can drop just that category's cached paster list.
        cr.notifyChange(ContentUris.withAppendedId(_Uris.DIY_CATEGORY, specie.id), null);
    }

    MyContentObserver observer;

    /**
     * Receives changes for every registered provider URI and turns each one into a Kind dispatch.
     */
    class MyContentObserver extends ContentObserver {

        public MyContentObserver() {
            // new Handler() binds to the Looper of the thread that builds the repository, so that
            // thread must have a Looper, and change callbacks run on it.
            super(new Handler());
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // On platforms newer than API 15, the framework calls the two-argument onChange, and
            // its super call lands here again; dispatching only on API 15 and lower avoids
            // handling the change twice there, while older platforms, which never call the URI
            // variant, get a Kind.ALL dispatch.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                handleDataChange(null);
            }
        }

        public void onChange(boolean selfChange, Uri uri) {

            Log.d("CONTENT", "" + selfChange + ":" + uri);
            handleDataChange(uri);
            // super is called after handling; it routes back into the one-argument onChange, which
            // adds nothing more above API 15.
            super.onChange(selfChange, uri);
        }

        private void handleDataChange(Uri uri) {//具体看RecommendMusicProvider

            // Match codes come from the provider's URI matcher; a URI that matches no listed code
            // becomes Kind.ALL, which clears no cache but is still forwarded to the client.
            final AssetRepository.Kind category;
            long vId = -1;

            // Uri is null on API 15 and lower
            if (uri == null) {
                category = Kind.ALL;

            } else {
                switch (RecommendMusicProvider.MATCHER.match(uri)) {

                    case 1:
                        category = Kind.SOUND;
                        break;

                    case 5:
                        category = Kind.DIY_NEW;
                        break;

                    case 20:
                        category = Kind.MV;
                        break;

                    case 36:
                        category = Kind.FONT;
                        break;

                    case 38:
                        category = Kind.FONT_NEW;
                        break;

                    case 200:
                    case 204:
                    case 209:
                        category = Kind.DIY;
                        break;

                    case 201:
                        category = Kind.DIY_CATEGORY;
                        break;

                    case 244:
                        category = Kind.DIY_CATEGORY;
                        // Only these two matches parse the trailing id; everywhere else -1 is
                        // passed on, which dispatchDataChange treats as no specific entry.
                        vId = ContentUris.parseId(uri);
                        break;

                    case 507:
                        category = Kind.DIY;
                        vId = ContentUris.parseId(uri);
                        break;

                    default:
                        category = Kind.ALL;
                        break;
                }
            }


            dispatchDataChange(category, (int) vId);
        }
    }

    /**
     * Created once in the constructor and handed out by getFontResolver.
     */
    private final FontManager fontManager;

    ///////////////////////
    // class AssetProvider
    ///////////////////////

    @Override
    public AssetBundle resolveAssetBundle(final AssetID asset_id) {

        // Bundles resolve exactly like assets, through the cached type-to-list lookup.
        return resolveAsset(asset_id);
    }

    @Override
    public PasterCategoryDownloadManager getDownloadManager() {
        // Delegates to the download manager that the application supplies for this context.
        return QupaiApplication.getPasterCategoryDownloadManager(context);
    }

    @Override
    public FontResolver getFontResolver() {
        return fontManager;
    }

    @Override
    public RepositoryEditor getEditor() {
        // Returning this means edits and reads go through the same instance and share its caches.
        return this;
    }

    @Override
    public void shareToWX(Context context, String tiltle, String thumbnailUrl, String shareUrl, String desc, int type, long id) {
        // context must be an Activity, because it is cast when the share model is built. The call
        // stops with a toast when there is no network or the WeChat client is not installed. The
        // transaction tag comes from type and id: for id 42, type 8 gives "diyCategory:42", type 5
        // gives "font:42", and any other type gives "mv:42".
        String transaction = null;
        if (!CommonDefine.hasNetwork(context)) {
            ToastUtil.showToast(context, R.string.toast_network_unavailable);
            return;
        } else if (!WeChatEntity.isWxInstall(context)) {
            ToastUtil.showToast(context, R.string.toast_wechat_not_installed);
            return;
        } else {

            if (type == 8) {
                transaction = "diyCategory:" + id;
            } else if (type == 5) {
                transaction = "font:" + id;
            } else {
                transaction = "mv:" + id;
            }
        }
        ShareModel model = new ShareModel.Builder()
                .setActivity((Activity) context)
                .setTransaction(transaction)
                .setShareUrl(shareUrl)
                .setThumbnailUrl(thumbnailUrl)
                .setDescription(desc)
                .build();
        ShareLauncherFactory factory = new ShareLauncherFactory();
        // A new factory is created on every call, and the launcher it returns for the fixed key 4
        // performs the share.
        factory.newInstance(4).shareTo(model);
    }


}
