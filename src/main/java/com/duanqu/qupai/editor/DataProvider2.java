/*
 * Serves the editor's music, MV, filter and DIY overlay assets by querying a content provider and
 * mapping each row into a VideoEditBean or DIY bean. Music, MV and filter lists are cached in
 * fields on first request. The content observer clears those caches when the provider reports a
 * change, then notifies listeners registered per Uri. resolveAsset parses a qupai-assets URI and
 * looks up its id and type in the cached lists. Writes that clear "new" flags run on AsyncTask
 * background threads. Observers are registered in the constructor, so each instance needs its
 * onDestroy call to release them.
 */
package com.duanqu.qupai.editor;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.bean.DIYOverlayBatch;
import com.duanqu.qupai.bean.DIYOverlayCategory;
import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.project.ProjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DataProvider2 implements AssetRepository {

    /**
     * Name of the preferences file that holds localNewTime; openDownloadPage writes the same file
     * through an identical string literal.
     */
    static final String GETLOCALNEWTIME = "getLocalNewTime";
	
	/**
	 * One listener per exact Uri; adding a second listener for the same Uri replaces the first.
	 */
	private final HashMap<Uri, Listener> listeners = new HashMap<Uri, Listener>();

    // DIY 叠加专场
    private static final Uri DIY_CATEGORY = Uri.parse("content://com.duanqu.qupai.provider/diy/category");
    /**
     * Queried with a null selection, so the category id reaches the provider only as a selection
     * argument.
     */
    private static final Uri DIY_GROUP = Uri.parse("content://com.duanqu.qupai.provider/diy/category/group");
    public static final Uri DIY = Uri.parse("content://com.duanqu.qupai.provider/diy");
    private static final Uri DIY_CONTENT = Uri.parse("content://com.duanqu.qupai.provider/diy/category/group/content");
    
	public static final Uri MV = Uri.parse("content://com.duanqu.qupai.provider/mv");
	private static final Uri FILTER = Uri.parse("content://com.duanqu.qupai.provider/filter");
    private static final Uri ANIMATION = Uri.parse("content://com.duanqu.qupai.provider/animation");
	
	private static final Uri MV_LOCAL = Uri.parse("content://com.duanqu.qupai.provider/mv/local");
	private static final Uri FILTER_LOCAL = Uri.parse("content://com.duanqu.qupai.provider/filter/local");
	
	private static final Uri MUSIC_RECOMMEND = Uri.parse("content://com.duanqu.qupai.provider/music/recommend");
	private static final Uri MUSIC_DOWNLOAD = Uri.parse("content://com.duanqu.qupai.provider/music/download");
	private static final Uri MUSIC_LOCAL = Uri.parse("content://com.duanqu.qupai.provider/music/local");
	public static final Uri MUSIC = Uri.parse("content://com.duanqu.qupai.provider/music");
	static final Uri MUSIC_NEW = Uri.parse("content://com.duanqu.qupai.provider/music/new");
	
    /**
     * Caches for find and resolveAsset; null means not loaded yet. Loaded lists come from
     * Arrays.asList, so they are fixed-size and callers cannot add or remove items.
     */
    private List<VideoEditBean> _SoundList;
    private List<VideoEditBean> _MVList;
    private List<VideoEditBean> _FilterList;
	
	private Context context;
	/**
	 * One observer instance is registered on five roots with notifyForDescendants true, so changes
	 * under any sub-path of those roots arrive here.
	 */
	MyContentObserver observer;
	
	public DataProvider2(Context context) {
		this.context = context;
		
		// The observer's Handler binds to the constructing thread's Looper, so this constructor
		// must run on a thread that has one, and onChange callbacks are delivered on that thread.
		observer = new MyContentObserver(); 
		
		context.getContentResolver().registerContentObserver(DIY, true, observer);
        context.getContentResolver().registerContentObserver(MV, true, observer);
        context.getContentResolver().registerContentObserver(FILTER, true, observer);
        context.getContentResolver().registerContentObserver(ANIMATION, true, observer);
        context.getContentResolver().registerContentObserver(MUSIC, true, observer);
	}
	
    @Override
    public void onDestroy() {
        // One call removes all five registrations made in the constructor.
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * 获取特定类型DIY叠加批次
     * @param categoryId
     * @return 批次bean 的list
     */
    public List<DIYOverlayBatch> getDIYOverlayBatchs(int categoryId) {
        Cursor cursor = null;
        try {
            // Any failure in the query is logged and leaves cursor null, which produces an empty
            // list instead of an exception.
            cursor = context.getContentResolver().query(DIY_GROUP, null,null,new String[] { String.valueOf(categoryId) },null);
        } catch (Throwable tr) {
            Log.e("DIYOverlayDataProvider", "getDataFromCursor", tr);
        }
        List<DIYOverlayBatch> batches = null;
        if (cursor != null) {
            batches = new ArrayList<DIYOverlayBatch>();

            while (cursor.moveToNext()) {

                int batchId = cursor.getInt(cursor.getColumnIndex("group_id"));
                int isNewRecommend = cursor.getInt(cursor.getColumnIndex("isNewRecommend"));

                DIYOverlayBatch batch = new DIYOverlayBatch();
                batch.batchId = batchId;
                batch.isNewRecommend = isNewRecommend;
                batches.add(batch);
            }
            cursor.close();
        } else {
            // A null cursor still yields an empty list, so callers never receive null.
            batches = new ArrayList<DIYOverlayBatch>();
        }
        return batches;
    }

    public List<VideoEditBean> getDIYOverlayResourcesByBatch(int categoryId,int batchId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DIY_CONTENT, null,null,new String[] { String.valueOf(categoryId), String.valueOf(batchId) },null);
        } catch (Throwable tr) {
            Log.e("DIYOverlayDataProvider", "getDataFromCursor", tr);
        }
        List<VideoEditBean> resources = null;
        if (cursor != null) {
            resources = new ArrayList<VideoEditBean>();

            while (cursor.moveToNext()) {
                
                // The ID is read as a long and narrowed to int, so values beyond int range wrap.
                int id = (int) cursor.getLong(cursor.getColumnIndex("ID"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String resourceUrl = cursor.getString(cursor.getColumnIndex("url"));
                String localUrl = cursor.getString(cursor.getColumnIndex("localPath"));
                String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));

                int isNewRecommend = cursor.getInt(cursor.getColumnIndex("isNewRecommend"));
                boolean isShow = isNewRecommend > 0;
                int isLocal = cursor.getInt(cursor.getColumnIndex("isLocal"));
                boolean _isLocal = isLocal > 0;

                int recommend = cursor.getInt(cursor.getColumnIndex("recommend"));
                int type = cursor.getInt(cursor.getColumnIndex("resourceType"));

                // The source argument is null here; the local path is passed only through
                // setContentString.
                VideoEditBean resource = new VideoEditBean(type, id, name, null, recommend, _isLocal);
                resource.setRemoteIconURL(iconUrl);
                resource.setContentString(localUrl);
                resource.isShow = isShow;
                resource.resourceUrl = resourceUrl;

                //判断是否是text_sample资源，text_sample资源本地使用，单独存放一个集合，最终显示在list的第一个位置
                if (!TextUtils.isEmpty(localUrl)&&localUrl.contains("text_sample")){
                    // Each text_sample row is inserted at index 0, so several of them end up
                    // reversed. Example: rows A (text_sample), B, C (text_sample) give [C, A, B].
                    resources.add(0,resource);
                }else{
                    resources.add(resource);
                }
                Log.d("DIYOverlayDataProvider","name : "+name);
            }
            cursor.close();

        } else {
            resources = new ArrayList<VideoEditBean>();
        }
        return resources;
    }

    public List<DIYOverlayCategory> getDIYOverlayCategorys() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DIY_CATEGORY, null,null,null,null);
        } catch (Throwable tr) {
            Log.e("DIYOverlayDataProvider", "getDataFromCursor", tr);
        }
        List<DIYOverlayCategory> categorys = null;
        if (cursor != null) {
            categorys = new ArrayList<DIYOverlayCategory>();

            while (cursor.moveToNext()) {

                int categoryId = cursor.getInt(cursor.getColumnIndex("ID"));
                String categoryName = cursor.getString(cursor.getColumnIndex("name"));
                int isNewRecommend = cursor.getInt(cursor.getColumnIndex("isNewRecommend"));
                int isLocked = cursor.getInt(cursor.getColumnIndex("isLocked"));
                // Any positive isLocked value counts as locked.
                boolean _isLocked = isLocked>0;

                DIYOverlayCategory category = new DIYOverlayCategory();
                category.categoryId = categoryId;
                category.categoryName = categoryName;
                category.isNewRecommend = isNewRecommend;
                category.isLocked = _isLocked;

                categorys.add(category);
            }
            cursor.close();
        } else {
            categorys = new ArrayList<DIYOverlayCategory>();
        }
        return categorys;
    }
    
	
	private List<VideoEditBean> getFilterList() {
        if (_FilterList != null) {
        	return _FilterList;
        } else {
            // Filters load from the local filter path, unlike MV, which queries its root Uri. The
            // list is copied into a fixed-size array-backed list.
            _FilterList = Arrays.asList(getDataFromCursor(FILTER_LOCAL).toArray(new VideoEditBean[0]));
        	return _FilterList;
        }
	}
	
    private List<VideoEditBean> getMVList() {
        if (_MVList != null) {
            return _MVList;
        } else {
            _MVList = Arrays.asList(getDataFromCursor(MV).toArray(new VideoEditBean[0]));
            return _MVList;
        }
    }
    
	/**
	 * Shared row mapper for MV, filters, music and DIY-by-id lookups. Unlike the DIY content
	 * mapper, it reads a lock column and passes localPath both as the bean's source and as its
	 * content string.
	 */
	private List<VideoEditBean> getDataFromCursor(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null,null,null,null);
        } catch (Throwable tr) {
            Log.e("DataProvider", "getDataFromCursor", tr);
        }
		List<VideoEditBean> videoEditBeans = null;
		if (cursor != null) {
			videoEditBeans = new ArrayList<VideoEditBean>();
			
			while (cursor.moveToNext()) {
				int id = (int) cursor.getLong(cursor.getColumnIndex("ID"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String resourceIconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
				String videoEditSource = cursor.getString(cursor.getColumnIndex("localPath"));
				String resourceUrl = cursor.getString(cursor.getColumnIndex("url"));
				int isNewRecommend = cursor.getInt(cursor.getColumnIndex("isNewRecommend"));
                boolean isShow = isNewRecommend > 0;
                int isLocal = cursor.getInt(cursor.getColumnIndex("isLocal"));
                boolean _isLocal = isLocal > 0;
                int recommend = cursor.getInt(cursor.getColumnIndex("recommend"));
                int type = cursor.getInt(cursor.getColumnIndex("resourceType"));
                int lock = cursor.getInt(cursor.getColumnIndex("lock"));
                boolean isLocked = lock>0;
				VideoEditBean veb = new VideoEditBean(type, id, name, videoEditSource, recommend, _isLocal);

				veb.isShow = isShow;
				veb.setRemoteIconURL(resourceIconUrl);
				veb.resourceUrl = resourceUrl;
				veb.isLocked = isLocked;
                veb.setContentString(videoEditSource);

				videoEditBeans.add(veb);
			}
			cursor.close();
		} else {
			videoEditBeans = new ArrayList<VideoEditBean>();
		}
		return videoEditBeans;
	}
    
	/**
	 * Linear scan that needs both id and type to match. It returns the first hit, or null when
	 * none matches.
	 */
	private static VideoEditBean find(List<VideoEditBean> list, int type, int id) {
		for (VideoEditBean veb : list) {
			if (veb.getID() ==id && veb.getType() == type)
				return veb;
		}
		return null;
	}
 
    /**
     * Concatenates recommended, downloaded and local music in that order. If the same id and type
     * appear twice, find returns the earlier entry.
     */
    private List<VideoEditBean> getMusicResources() {
        if(_SoundList != null) {
        	return _SoundList;
        }
        
    	
    	ArrayList<VideoEditBean> list = new ArrayList<VideoEditBean>();
    	
		list.addAll(getDataFromCursor(MUSIC_RECOMMEND));
		list.addAll(getDataFromCursor(MUSIC_DOWNLOAD));
		list.addAll(getDataFromCursor(MUSIC_LOCAL));
		
		_SoundList = Arrays.asList(list.toArray(new VideoEditBean[0]));
		return _SoundList;
        
    }
    
    /**
     * 数据内容改变之后的回调，主要更新缓存数据并且通知所有界面UI更新
     */
    protected void onContentChange() {
        //如果数据发生改变，清除当前的缓存数据，在新界面重新获取数据。
        _SoundList = null;
        _MVList = null;
        _FilterList = null;
        // Every listener is told, whatever Uri changed, and receives null as the second argument.
        for (Listener l : listeners.values()) {
            l.onDataChange(this, null);
        }
    }
    
    @Override
    public boolean onAssetUsed(VideoEditBean value) {
        // Only a local, non-recommended asset still flagged as new qualifies. isShow is cleared in
        // memory at once, so a repeat call returns false even before the background update
        // finishes.
        if( value != null && value.recommend == 0 && value.isLocal && value.isShow ) {
        	final long video_id = value.getID();
        	final int resourceType = value.type;
        	value.isShow = false;
        	new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
		            //更新推荐资源的新推标签
					Uri uri = Uri.parse("content://com.duanqu.qupai.provider");
					ContentValues values = new ContentValues();
		            values.put("isNewRecommend", 0);
		            values.put("isLocal", 1);
		            // Writes to the provider root with "notify" as the selection and type and id
		            // as arguments, setting isNewRecommend to 0 and isLocal to 1.
		            context.getContentResolver().update(uri, values, "notify", new String[]{String.valueOf(resourceType),String.valueOf(video_id)});
					return null;
				}
			}.execute();
        	
            return true;
        }
        return false;
    }
    
    private DownloadLauncher _DownloadLauncher;
    
	@Override
	public void openDownloadPage(Category category) {
        if (category == Category.SOUND) {
			// For sound, copies newMUsicFlag (default -1) into localNewTime, so hasNewInCategory
			// then sees equal values. Example: flag 500 stores 500; 500 > 500 is false and 500 is
			// not 0, so no new music is reported until the flag grows.
			long prevFlag = context.getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE).getLong("newMUsicFlag", -1);
            context.getSharedPreferences("getLocalNewTime", Context.MODE_PRIVATE).edit().putLong("localNewTime", prevFlag).commit();
        }
		// Requires setDownloadLauncher to have been called; otherwise _DownloadLauncher is null
		// here.
		_DownloadLauncher.openDownloadPage(category);
	}
	
    public void setDownloadLauncher(DownloadLauncher launcher) {
        _DownloadLauncher = launcher;
    }

    /**
     * 更新 DIY 类别的新推信息
     * @param categoryId
     */
    public void updateDIYCategoryRecommendNews(final int categoryId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //TODO 更新某个type类hi的所有新推标签
                Uri uri = Uri.parse("content://com.duanqu.qupai.provider/diy/category");
                ContentValues values = new ContentValues();
                values.put("isNewRecommend", 0);
                // Runs off the calling thread with a null selection, passing only the category id
                // as an argument.
                context.getContentResolver().update(uri, values, null, new String[]{String.valueOf(categoryId)});
                return null;
            }
        }.execute();
    }

    public void updateDIYBatchRecommendNews(final int categoryId,final int batchId) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //TODO 更新某个type类hi的所有新推标签
                Uri uri = Uri.parse("content://com.duanqu.qupai.provider/diy/category/group");
                ContentValues values = new ContentValues();
                values.put("isNewRecommend", 0);
                // Passes category id then batch id as selection arguments, in that order.
                context.getContentResolver().update(uri, values, null, new String[]{String.valueOf(categoryId),String.valueOf(batchId)});
                return null;
            }
        }.execute();
    }
	
    /**
     * Supplied by the host through setDownloadLauncher; openDownloadPage forwards to it.
     */
    public interface DownloadLauncher {
    	void openDownloadPage(Category category);
    }
    
	class MyContentObserver extends ContentObserver {

        public MyContentObserver() {
            super(new Handler());
        }

        /**
         * The two-argument onChange exists from API 16. On older platforms only the one-argument
         * form is called, so this override is not reached there.
         */
        @SuppressLint("NewApi")
        @Override
        public void onChange(boolean selfChange, Uri uri) {
        	Log.d("CONTENT", selfChange+":"+uri);
        	// The lookup uses exact equality, so a change on a descendant such as a sub-path of MV
        	// misses the MV listener and falls through to a full cache reset.
        	Listener listener = listeners.get(uri);
        	if(listener == null) {
                // With no listener for this exact Uri, the music, MV and filter caches are dropped
                // and every registered listener is told.
                onContentChange();
        	} else {
                // On a matched Uri only the MV or music cache is cleared; for any other matched
                // Uri no cache is reset before the listener is told.
                if (MV.equals(uri)) {
                    _MVList = null;
                } else if (MUSIC.equals(uri)) {
                    _SoundList = null;
                }
        		listener.onDataChange(DataProvider2.this, null);
        	}
            
            // The base implementation forwards to the one-argument onChange.
            super.onChange(selfChange, uri);
        }

    }

	@Override
	public void addListener(Uri uri, Listener listener) {
		// Replaces any listener already stored for this Uri.
		listeners.put(uri, listener);
	}

    private long getNewTimeFromCursor(Uri uri){
        //TODO 不需要查询数据库来获取最新推荐
        Cursor cursor = context.getContentResolver().query(uri, null,null,null,null);
        if(cursor != null) {
            cursor.close();
        }
        long newTime = context.getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE).getLong("newMUsicFlag", -1);

        return newTime;
    }
	
    public boolean hasNewInCategory(Category category) {
        boolean hasNew = false;
        
        if(category == Category.SOUND) {
            long localNewTime = context.getSharedPreferences(GETLOCALNEWTIME, Context.MODE_PRIVATE).getLong("localNewTime",0l);
            long newTime = getNewTimeFromCursor(MUSIC_NEW);
            // Reports new music when the flag is newer or nothing was stored yet. Example: local 0
            // gives true even if the flag is -1; local 300 with a flag of 400 gives true.
            if(newTime > localNewTime || localNewTime == 0) {
                hasNew =true;	
            }
            
        }
        
        return hasNew;
    }

    public  VideoEditBean find(Category category, long video_id) {
		
		switch (category) {
		 case DIY: 
		 {
			 // Appends the id as a path segment, e.g. 12 becomes .../diy/12. Categories other than
			 // DIY fall through and return null.
			 Uri uri = ContentUris.withAppendedId(DIY, video_id);
			 // get(0) takes the first row returned for this id. An empty result yields null.
			 List<VideoEditBean> rows = getDataFromCursor(uri);
			 return rows.isEmpty() ? null : rows.get(0);
		 }
		}
		return null;
	}
	
	@Override
	public List<VideoEditBean> find(Category cat) {
		// Returns the shared cached lists, which are fixed-size; categories other than these three
		// return null.
		switch (cat) {
		case SOUND :
			return getMusicResources();
		case MV :
			return getMVList();
		case FILTER :
			return getFilterList();
		default:
			return null;
		}
	}

    @Override
    public VideoEditBean resolveAsset(String uri_str) {
        if(TextUtils.isEmpty(uri_str)) {
            return null;
        }
        Uri uri = Uri.parse(uri_str);

        // Rejects empty strings and any scheme other than qupai-assets. Missing id or type query
        // values default to -1 and so match nothing.
        if(uri == null || ! "qupai-assets".equals(uri.getScheme())) {
            return null;
        }

        int id = ProjectUtil.getQueryInteger(uri, "id", -1);
        int type = ProjectUtil.getQueryInteger(uri, "type", -1);
        // Types 1 and 9 are looked up in the music list, 6 in filters and 7 in MVs. For example, a
        // qupai-assets URI with type=6 and id=3 returns the filter bean with ID 3, or null.
        switch (type) {
        case 1:
        case 9:
            return find(getMusicResources(), type, id); 

        case 6:
            return find(getFilterList(), type, id);
        
        case 7:
            return find(getMVList(), type, id);
               
        default:
            return null;
        }
    
    }
	
	
}
