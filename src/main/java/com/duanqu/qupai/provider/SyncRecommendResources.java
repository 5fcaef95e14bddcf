/*
 * Keeps the local ORMLite tables of recommended music, MV, paster and font resources, and of
 * paster categories, in step with the server, and fetches a homepage recording tip.
 * startUpdateTaskIfNecessary runs one background pass: getEditVideoTip, then
 * updateRecommendResources. That method compares server version numbers with those saved in
 * AppGlobalSetting and downloads only the lists that are newer. It merges each list through
 * createOrUpdateRecommendCategory or createOrUpdateRecommendResources, which then call the cleanup
 * methods in a fixed order. Content URIs are notified after each kind is written, and the saved
 * version is bumped only when its write succeeds.
 */
package com.duanqu.qupai.provider;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.duanqu.qupai.dao.bean.DIYOverlayCategory;
import com.duanqu.qupai.dao.bean.Response;
import com.duanqu.qupai.dao.bean.VideoEditResources;
import com.duanqu.qupai.dao.http.client.HttpClient;
import com.duanqu.qupai.dao.local.client.WhereNode;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.dao.local.database.SQLiteHelperOrm;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.update.NetworkUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class SyncRecommendResources {
	
	/**
	 * Static, so the guard covers every instance in the process: a second call while a pass is
	 * running starts nothing. It is cleared when the thread's run method finishes.
	 */
	private static boolean isUpdateThreadRun = false;
	/**
	 * Server endpoints, resolved by NetworkUtil.fetchDataFromNetByGet, each read by one method
	 * below: new-flag, version check, recommend list, font list and record tip.
	 */
	private static final String resourcesNewName = "/resource/new";
	private static final String versionApiName = "/resource/recommend/version";
	private static final String resourcesApiName = "/resource/recommend/list/v32";
	public static final String DOWNLOAD_FONT_LIST="/font/list";
    /**
     * Message "what" code that MyHandler accepts; any other code is ignored.
     */
    private static final int HOMEPAGE_RECORD_TIP =0;
	private static final String editVideoTip = "/record/tips";
    private OnHomepageRecordHasTip onHomepageRecordHasTipListener;
    /**
     * Built in the field initializer, so it binds to the Looper of the thread that constructs this
     * object. The tip listener therefore runs on that thread, not on the sync thread.
     */
    private MyHandler tipHandler = new MyHandler(this);
    private Context context;
	ProviderUris _Uris;
    /**
     * Receives a tip only when its server version differs from the one stored, and not on every
     * sync.
     */
    public interface OnHomepageRecordHasTip{
        public void onHomepageRecordHasTip(EditVideoTip data);
    }
	public SyncRecommendResources(Context context){
		this.context = context;
		_Uris = new ProviderUris(context);
	}
    /**
     * 设置 当首页录制头像上方提示文字时候的监听器
     */
    public void setOnHomepageRecordHasTipListener(OnHomepageRecordHasTip listener){
        this.onHomepageRecordHasTipListener = listener ;
    }
	/**
	 * Starts a sync unless one is already in progress; returns right away and does all network and
	 * database work on a new thread.
	 */
	public void startUpdateTaskIfNecessary(){
		if(!isUpdateThreadRun){
			isUpdateThreadRun = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Gives the worker thread its own Looper, so anything created on this thread
					// that needs the current thread's Looper can be constructed.
					Looper.prepare();
					long start = System.currentTimeMillis();
					// The tip is fetched first and does not depend on the resource versions, so it
					// is refreshed even when no resource needs an update.
					getEditVideoTip() ;
					updateRecommendResources();
					Log.d("RECOMMEND", "cost : "+(System.currentTimeMillis()-start));
					isUpdateThreadRun = false;
				}
			}).start();
			
			// Runs on the calling thread each time a new sync thread is started, not when the call
			// is skipped.
			new AssetParameterUpdater(context);
		}
	}
	/*
	 * 获取字体列表
	 */
	private boolean getFontList(Dao<VideoEditResources,Long> resourceDao, AppGlobalSetting sp,int version){
		// Downloads the font list and merges it as type 5 rows, returning true only when the
		// server answered 200 and the database writes threw no SQLException. Empty or unparsable
		// responses return false without touching storage.
		boolean ref = false;
		String data = NetworkUtil.fetchDataFromNetByGet(context,DOWNLOAD_FONT_LIST, null);
		if(TextUtils.isEmpty(data)){
			return ref;
		}
		Log.d("TEST", data);
		Response<List<VideoEditResources>> resp = null;
		try {
			resp =  JSONObject.parseObject(data, new TypeReference<Response<List<VideoEditResources>>>(){});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(resp == null){
			return ref;
		}
		if(resp.getCode() == 200){
			List<VideoEditResources> fonts = resp.getData();
			try {
                // The first successful font sync goes through updateFontResourceAndIcon, which
                // also fetches a fresh icon for fonts already downloaded. The flag is then set, so
                // later syncs use the generic merge.
                boolean replace = sp.getBooleanGlobalItem("replace_icon_in_font",false);
                if(!replace){
                    updateFontResourceAndIcon(resourceDao,fonts);
                    sp.saveGlobalConfigItem("replace_icon_in_font",true);
                }else {
                    createOrUpdateRecommendResources(null,resourceDao,fonts,new ArrayList<Long>(),new ArrayList<Integer>(),5) ;
                }
				// Saves the version the caller read from the version endpoint, not one taken from
				// this response.
				sp.saveGlobalConfigItem("recommend_font_version", version);
				ref = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
        return ref;
	}

    /**
     *  获得首页录制显提示文字标签
     */
    private void getEditVideoTip(){
        // Only a null result ends early here. An empty string goes on to the parser, where a
        // failed parse leaves resp null.
        String result =  NetworkUtil.fetchDataFromNetByGet(context,editVideoTip,null);
        if(result == null){
            return ;
        }
        Log.d("TEST", result);
        Response<EditVideoTip> resp = null;
	    try {
	        resp =  JSONObject.parseObject(result, new TypeReference<Response<EditVideoTip>>(){});
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(resp == null || resp.getCode() != 200){
            return ;
        }
        EditVideoTip data = resp.getData();
        if(data == null){
        	return;
        }
        AppGlobalSetting sp = new AppGlobalSetting(context);
        long version = sp.getLongGlobalItem("com.duanqu.qupai.editvideo_version", 0L);
        // Any difference counts as new, so a lower server version also replaces the stored tip.
        if(version != data.version){
        	sp.saveGlobalConfigItem("com.duanqu.qupai.editvideo_version", data.version);
        	sp.saveGlobalConfigItem("com.duanqu.qupai.editvideo_content", data.tip);
			sp.saveGlobalConfigItem("com.duanqu.qupai.editvideo_type", data.type) ;
			// Resets the display limit counter for the new tip to 0.
			sp.saveGlobalConfigItem("com.duanqu.qupai.editvideo_limit", 0) ;
        	// The tip is posted to tipHandler rather than passed to the listener directly, so the
        	// listener runs on the handler's thread.
        	Message msg =tipHandler.obtainMessage(HOMEPAGE_RECORD_TIP);
        	msg.obj = data ;
        	tipHandler.sendMessage(msg);
        }

    }
    
    /**
     * Reads which sections have new content and, for each flag that is true, stores a flag and
     * notifies the matching URI. False flags leave earlier stored flags as they are.
     */
    private void getResourcesNew(AppGlobalSetting sp){
        String result =  NetworkUtil.fetchDataFromNetByGet(context,resourcesNewName,null);
        if(result == null){
            return ;
        }
        Log.d("TEST", result);
        Response<ResourcesMore> resp = null;
	    try {
	        resp =  JSONObject.parseObject(result, new TypeReference<Response<ResourcesMore>>(){});
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(resp == null || resp.getCode() != 200){
            return ;
        }
        ResourcesMore data = resp.getData();
        if(data == null){
        	return;
        }
        if(data.chartlet){
            sp.saveGlobalConfigItem("paster_category_new", true);
            context.getContentResolver().notifyChange(_Uris.PASTER_NEW, null);
        }
        if(data.font){
            sp.saveGlobalConfigItem("font_category_new", true);
            context.getContentResolver().notifyChange(_Uris.FONT_NEW, null);
        }
    }

	/**
	 * Main sync: checks versions, then fonts, then categories, then pasters, music and MV, and
	 * closes the helper on every exit after it is opened. A non-200 version response leaves every
	 * NeedUpdate flag false, so the method returns at the next check.
	 */
	private void updateRecommendResources(){
         String result =  NetworkUtil.fetchDataFromNetByGet(context,versionApiName,null);
		 if(result == null){
			 return ;
		 }
		 Log.d("TEST", result);
		 Response<ResourcesVersion> resp = null;
	     try {
		        resp =  JSONObject.parseObject(result, new TypeReference<Response<ResourcesVersion>>(){});
	     } catch (JSONException e) {
		        e.printStackTrace();
	     }
	     if(resp == null){
	    	 return ;
	     }
	     // Collects the names of the kinds to fetch, each followed by a comma. Fonts are never
	     // added because they use their own endpoint.
	     StringBuilder updatetype = new StringBuilder() ;
	     AppGlobalSetting sp = new AppGlobalSetting(context);
		 // A stored default of -1 means any server version of 0 or more triggers the first
		 // download.
		 int pasterlocalversion = -1, musiclocalversion = -1, mvlocalversion = -1,fontlocalversion = -1;
	     boolean pasterNeedUpdate = false,musicNeedUpdate = false,mvNeedUpdate = false,fontNeedUpdate = false;
	     ResourcesVersion version = null;
	     if(resp.getCode() == 200){
	    	 version = resp.getData();
	    	 if(version == null){
	    		 return ;
	    	 }
	    	 musiclocalversion = sp.getIntGlobalItem("recommend_music_version", -1);
	    	 // Example: stored music version 3 and server version 4 give "music," and
	    	 // musicNeedUpdate true. Equal versions skip that kind.
	    	 if(version.music > musiclocalversion){
	    		 updatetype.append("music,");
	    		 musicNeedUpdate = true;
	    	 }
	    	 mvlocalversion = sp.getIntGlobalItem("recommend_mv_version", -1);
	    	 if(version.mv > mvlocalversion){
	    		 updatetype.append("mv,");
	    		 mvNeedUpdate = true;
	    	 }
	    	 pasterlocalversion = sp.getIntGlobalItem("recommend_paster_version", -1);
	    	 if(version.paster > pasterlocalversion){
	    		 updatetype.append("paster,");
	    		 pasterNeedUpdate = true;
	    	 }
	    	 fontlocalversion = sp.getIntGlobalItem("recommend_font_version", -1);
             boolean replace = sp.getBooleanGlobalItem("replace_icon_in_font",false);
	    	 // Fonts are also refetched while the icon replacement has not yet run, even when the
	    	 // version has not changed.
	    	 if(!replace || version.font > fontlocalversion){
	    		 fontNeedUpdate = true;
	    	 }
	     }
		 
		 if(!fontNeedUpdate && !pasterNeedUpdate && !mvNeedUpdate && !musicNeedUpdate){
			 return;
		 }
		 // Called only when at least one kind needs an update.
		 getResourcesNew(sp);
		 SQLiteHelperOrm db = new SQLiteHelperOrm(context);
		 Dao<VideoEditResources, Long> resourceDao = null ;
		 try {
				resourceDao = db.getDao(VideoEditResources.class);
		 } catch (SQLException e) {
				e.printStackTrace();
		 }
		 // Without the resource DAO nothing can be merged, so the helper is closed and the pass
		 // ends.
		 if(resourceDao == null){
			 db.close();
			 return;
		 }
         ContentResolver cr = context.getContentResolver();
		 boolean fontUpdate = false;
		 if(fontNeedUpdate){
			 // Here version is non-null, because every way of reaching this line passes the code
			 // 200 and non-null checks.
			 fontUpdate = getFontList(resourceDao,sp,version.font);
		 }
		 if(fontUpdate){
			cr.notifyChange(_Uris.FONT, null) ;
		 }
		 Dao<DIYOverlayCategory, Integer> categoryDao = null;
		 StringBuilder sb = new StringBuilder();
		 if(pasterNeedUpdate){
		      try {
			         categoryDao = db.getDao(DIYOverlayCategory.class);
			         // Gathers the IDs of categories whose recommend value is 1 or 3. They are
			         // sent as downId so the server knows which categories this device already
			         // has.
			         QueryBuilder<DIYOverlayCategory, Integer> qb = categoryDao.queryBuilder();
			         qb.selectColumns("ID") ;
			         qb.where().eq("recommend", 1).or().eq("recommend", 3) ;
			         List<DIYOverlayCategory> cs = categoryDao.query(qb.prepare());
			         DIYOverlayCategory c = null;
			         // Joins the IDs with commas and no trailing comma. For example, IDs 2, 5 and
			         // 9 give "2,5,9".
			         for(int i=0;i<cs.size();i++){
				          c = cs.get(i);
				          if(i == cs.size()-1){
				        	  sb.append(c.getId());
				        	  break;
				          }
				          sb.append(c.getId());
				          sb.append(","); 
			         }
		         } catch (SQLException e) {
			          e.printStackTrace();
		         } 
		         // If the category DAO could not be created, pasters cannot be merged. The pass
		         // stops here, but any font update already done stays in place.
		         if(categoryDao == null){ // 判断是否初始化成功
                     db.close();
                     return;
                  }
		 }
		 if(pasterNeedUpdate || mvNeedUpdate || musicNeedUpdate){
                // Removes the trailing comma, for example "music,mv," becomes "music,mv". The
                // condition guarantees at least one name was appended.
                updatetype.deleteCharAt(updatetype.lastIndexOf(","));
				Map<String,String> params = new HashMap<String, String>();
				params.put("resourceType", updatetype.toString());
				params.put("mvVersion", String.valueOf(SceneFactory.MV_VERSION_CODE));
				params.put("platform", String.valueOf(1));
				params.put("downId", sb.toString());
				params.put("version",String.valueOf(DataUtils.getVersionCode(context)));
				  String resources = NetworkUtil.fetchDataFromNetByGet(context,resourcesApiName,params) ;
				if(resources == null){ // 如果获取返回的值等于空
	    		 db.close() ;
	    		 return ;
	   	 		}
				Log.d("TEST", resources);
				Response<RecommendResources> respp = null;
				try {
					respp = JSONObject.parseObject(resources, new TypeReference<Response<RecommendResources>>(){}) ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A parsed response with no data ends the pass before the status code is checked.
				if(respp == null || respp.getData() == null){
					db.close() ;
					return ;
				}
				if(respp.getCode()==200){
					  boolean pasterUpdate = false ;
					  boolean musicUpdate = false ;
					  boolean mvUpdate = false ;
					  List<VideoEditResources> pasterList = new ArrayList<VideoEditResources>();
					  List<DIYOverlayCategory> categorys = new ArrayList<DIYOverlayCategory>() ;
					  List<Integer> recommendCategorys = new ArrayList<Integer>() ;
					  RecommendResources recommends = respp.getData();
					  // Server categories go into the list first, so
					  // createOrUpdateRecommendCategory sees only them. It mutates these same
					  // objects, and those changes feed the filter in the loop below.
					  if(recommends.pasterCategoryList!=null){
						  categorys.addAll(recommends.pasterCategoryList) ; // 添加推荐的分类
					  }
					  if(pasterNeedUpdate){
						  try {
							// recommendCategorys keeps its empty list if the merge throws or
							// pasters were not requested. Later steps then treat no category as
							// recommended.
							recommendCategorys = createOrUpdateRecommendCategory(categoryDao,categorys) ;
						   } catch (SQLException e) {
							  e.printStackTrace();
						   }
					  }

					  // Categories from pasterList are added only after the category merge, so
					  // only their pasters are stored and they get no category rows here.
					  if(recommends.pasterList!=null){
						  categorys.addAll(recommends.pasterList) ; // 添加分类下的贴纸
					  }
					  
					  if(categorys.size()>0){
						  for(DIYOverlayCategory category : categorys){
							  		// Categories with recommend 4 contribute no pasters, except
							  		// category 80. The value tested may have been copied from the
							  		// local row during the category merge.
							  		if(category.getId()!=80 && category.getRecommend() ==4){
										continue;
									}
									List<VideoEditResources> list = category.getPasterForms();
									for(VideoEditResources ves : list){
										ves.setIsNewRecommend(category.getIsNewRecommend()); // 设置分类下贴纸是否新的推荐
										ves.setCategoryId(category.getId()) ; // 设置贴纸关联的分类ID
										ves.setCategoryName(category.getName()) ; // 设置贴纸关联的分类名称
										ves.setDescription(category.getDescription()) ; // 设置贴纸的描述
										// Each paster takes the flags, ID, name and description of
										// its enclosing category, because the server sends them
										// nested under it.
										ves.setCommon(-1L) ;
									}
								pasterList.addAll(list) ;
						  }

						  try {
							  // Paster rows go in first. resetCategoryNewAndStatus then reads them
							  // to decide which categories have no undownloaded pasters left.
							  createOrUpdateRecommendResources(categoryDao,resourceDao,pasterList,recommends.pasterDels,recommendCategorys,8) ;
							  resetCategoryNewAndStatus(categoryDao,resourceDao) ;
							  // The version is saved only after both writes succeed, so a failed
							  // merge is retried on the next sync.
							  sp.saveGlobalConfigItem("recommend_paster_version", recommends.paster);
							  pasterUpdate = true ;
						   } catch (SQLException e) {
							  e.printStackTrace();
						   }
					  }
					  
                      List<VideoEditResources> musics = recommends.musicList;
                      if(musicNeedUpdate && musics!=null){
                    	  for(VideoEditResources ves:musics){
                    		  // An Android-specific URL from the server, when present, replaces
                    		  // the generic resource URL before storing.
                    		  String androidUrl = ves.getResourceAndroidUrl() ;
  	  							if(!TextUtils.isEmpty(androidUrl)){
  	  								ves.setResourceUrl(androidUrl);
  	  							}
                    	  }
                    	  try {
							  createOrUpdateRecommendResources(null,resourceDao,musics,recommends.musicDels,recommendCategorys,1) ;
							  sp.saveGlobalConfigItem("recommend_music_version", recommends.music);
							  musicUpdate = true ;
						   } catch (SQLException e) {
							  e.printStackTrace();
						   }
                      }
                      
                      List<VideoEditResources> mvlist = recommends.mvList;
                      if(mvNeedUpdate && mvlist!=null){
                    	  for(VideoEditResources ves:mvlist){
                    		  String androidUrl = ves.getResourceAndroidUrl() ;
  	  							if(!TextUtils.isEmpty(androidUrl)){
  	  								ves.setResourceUrl(androidUrl);
  	  							}
                    	  } 
                    	  try {
							  createOrUpdateRecommendResources(null,resourceDao,mvlist,recommends.mvDels,recommendCategorys,7) ;
							  sp.saveGlobalConfigItem("recommend_mv_version", recommends.mv);
							  mvUpdate = true ;
						   } catch (SQLException e) {
							  e.printStackTrace();
						   }
                      } 
                    // Observers are notified only for kinds whose merge completed, and only after
                    // all three kinds were processed.
                    if(pasterUpdate){
                    	cr.notifyChange(_Uris.DIY, null);
                    }
                    if(musicUpdate){
                    	cr.notifyChange(_Uris.MUSIC, null);
                    } 
                    if(mvUpdate){
                    	cr.notifyChange(_Uris.MV, null);
                    }
            }
		 }
         // Closes the helper after a normal pass. Each early return above closes it separately.
         db.close() ;
	}
	
	private void resetCategoryNewAndStatus(Dao<DIYOverlayCategory, Integer> categoryDao,Dao<VideoEditResources, Long> resourceDao) throws SQLException{
		    QueryBuilder<DIYOverlayCategory, Integer> qb = categoryDao.queryBuilder();
		    qb.reset();
		    // Checks each category whose recommend value is 0. If none of its type 8 resources has
		    // isLocal 0, the category moves to recommend 1, its download time becomes now and its
		    // new flag is cleared.
		    qb.where().eq("recommend", 0) ;
		    List<DIYOverlayCategory> list = categoryDao.query(qb.prepare());
		    if(list==null || list.size()==0){
		    	return ;
		    }
		    for(DIYOverlayCategory category:list){
		    	QueryBuilder<VideoEditResources, Long> qbr = resourceDao.queryBuilder();
		    	qbr.reset();
		    	qbr.where().eq("category_id", category.getId()).and().eq("resourceType", 8).and().eq("isLocal", 0) ;
		    	List<VideoEditResources> resources = resourceDao.query(qbr.prepare());
		    	if(resources==null || resources.size()==0){
		    		category.setRecommend(1);
		    		category.setDownloadTime(System.currentTimeMillis());
		    		category.setIsNew(0);
		    		categoryDao.update(category) ;
		    	}
		    }
	}
	
	
	
	private List<Integer> createOrUpdateRecommendCategory(Dao<DIYOverlayCategory, Integer> dao,List<DIYOverlayCategory> recommends) throws SQLException{
		List<Integer> ids = new ArrayList<Integer>();
		// Each server category replaces its local row, except when that row must be kept. Some
		// local state is carried over, every ID is recorded and the stale rows are cleared at the
		// end.
		for(DIYOverlayCategory category :recommends){
			   ids.add(category.getId()) ;
			   QueryBuilder<DIYOverlayCategory, Integer> qb = dao.queryBuilder();
			   qb.reset() ;
			   qb.where().eq("ID",category.getId()) ;
			   
			   DIYOverlayCategory local = dao.queryForFirst(qb.prepare());
			   // Ranking takes the server's priority before the local priority may overwrite the
			   // priority field below.
			   category.setRanking(category.getPriority()) ;
			   if(local!=null){
				   // Local rows with recommend 4, and category 1, stay untouched and no new row is
				   // inserted. Only the in-memory recommend value is copied for the caller's
				   // paster filter.
				   if(local.getRecommend()==4 || local.getId()==1){
					   category.setRecommend(local.getRecommend());
					   continue;
				   }else{
					   // The old row is deleted, and the merged object is inserted in its place by
					   // the create call inside the log statement below.
					   dao.delete(local) ;
					   // The local recommend value is kept only when isLocal is 1 or 3. Otherwise
					   // the server's value stays.
					   if(local.getIsLocal()==1 ||
					    local.getIsLocal()==3){
						   category.setRecommend(local.getRecommend());
					   }
						category.setIsLocal(local.getIsLocal());
						category.setDownloadTime(local.getDownloadTime()) ;
						category.setIsNewRecommend(0) ;
						category.setIsNew(local.getIsNew());
						category.setPriority(local.getPriority());
						// The local lock wins only when the server sends a different, nonzero
						// lock. Server 1 with local 0 gives 0, while a server value of 0 is kept.
						if(category.getIsLock() != local.getIsLock() && category.getIsLock() != 0){
							category.setIsLock(local.getIsLock());
						}
				  }
			  }else{
				  category.setIsNewRecommend(1) ;
				  // Category 80 gets isLocal 1 when it is first inserted.
				  if(category.getId()==80){ // 添加可以拍经典
					  category.setIsLocal(1) ;
				  }
			  }
			// dao.create runs while the log message is being built, so this line performs the
			// insert. Removing the log would drop the row.
			Log.d("RECOMMEND",	"插入动图类别 ："+category.getName()+" ID ："+category.getId()
								+" 状态 ："+category.getRecommend()+" 下载 ："+category.getIsLocal()
								+" 插入是否成功 ："+dao.create(category));
		}
		// Runs after all inserts, so the IDs just written are excluded from the cleanup.
		clearOldRecommendCategory(dao,ids) ;
		return ids ;
	}
	
	private void clearOldRecommendCategory(Dao<DIYOverlayCategory, Integer> dao,List<Integer> ids) throws SQLException{
		 // Deletes categories with isLocal 0 and recommend 0 that were not in this response. With
		 // an empty ID list no exclusion is added, so every such category is deleted.
		 WhereNode where = new WhereNode.WhereBuilder().eq("isLocal", 0).eq("recommend", 0).build() ;
	     WhereNode notIn = null ;
		 if(ids.size()>0){ // 如果id大于0 
			   notIn = new WhereNode.WhereBuilder().notIn("ID", ids.toArray()).build();
		 }
		 if(notIn!=null){
			   where = new WhereNode.WhereBuilder().and(where,notIn).build() ;
		 }
         DeleteBuilder<DIYOverlayCategory, Integer> deleteBuilder = dao.deleteBuilder();
		 deleteBuilder.reset() ;
		 Where<DIYOverlayCategory, Integer> w = deleteBuilder.where();
         DBHelper.fillWhere(w, where)  ;
		 PreparedDelete<DIYOverlayCategory> prep = deleteBuilder.prepare();
		 // The same ID exclusion then limits the update below, which sets recommend 3 and clears
		 // isNew on the matching categories.
		 dao.delete(prep);
		 UpdateBuilder<DIYOverlayCategory, Integer> updateBuilder = dao.updateBuilder();
		 where = new  WhereNode.WhereBuilder().eq("recommend", 1)
		 									  .eq("recommend", 0)
		 									  .or().ne("isLocal", 0)
		 									  .ne("isLocal", 2)
		 									  .build();
		 if(notIn!=null){
			   where = new WhereNode.WhereBuilder().and(where,notIn).build() ;
		 }

		 updateBuilder.reset() ;
       	 Where<DIYOverlayCategory, Integer> uw = updateBuilder.where();
         DBHelper.fillWhere(uw, where)  ;
		 updateBuilder.updateColumnValue("recommend", 3);
		 updateBuilder.updateColumnValue("isNew", 0);
		 PreparedUpdate<DIYOverlayCategory> up = updateBuilder.prepare();
		 dao.update(up);
		 // When the server no longer lists category 80, its row is set back to recommend 4.
		 if(!ids.contains(80)){ // 回复经典类别为推荐
			  updateBuilder.reset();
			  updateBuilder.where().eq("ID", 80) ;
			  updateBuilder.updateColumnValue("recommend",4);
			  PreparedUpdate<DIYOverlayCategory> dp = updateBuilder.prepare();
			  dao.update(dp);
		 }
	}
	
	
	/**
	 * Merges fonts like createOrUpdateRecommendResources with type 5, and also fetches a fresh
	 * icon for fonts already downloaded. Rows with recommend 4 are skipped.
	 */
	private void updateFontResourceAndIcon(Dao<VideoEditResources,Long> resourceDao,List<VideoEditResources> recommends) throws SQLException{
		  List<Long> ids = new ArrayList<Long>();
		  for(VideoEditResources res : recommends){
			  	res.setType(5);
			  	// The alternate icon URL, when present, replaces iconUrl before storing and before
			  	// the download below.
			  	if(!TextUtils.isEmpty(res.getIconUrl2())){
			  			res.setIconUrl(res.getIconUrl2());
			  	}
			  	ids.add(res.getId()) ;
			  	QueryBuilder<VideoEditResources, Long> qb = resourceDao.queryBuilder();
			  	qb.reset() ;
			  	WhereNode where = new WhereNode.WhereBuilder().eq("resourceType",res.getType()).eq("ID", res.getId()).build() ;
			  	DBHelper.fillWhere(qb.where(), where) ;
			  	VideoEditResources local = resourceDao.queryForFirst(qb.prepare());
			  	if(local!=null){
			  		if(local.getRecommend()==4){
			  			continue;
			  		}else{
					  	resourceDao.delete(local) ;
					  	// A downloaded font keeps its path, recommend state and new-recommend
					  	// flag. Its icon is fetched again into icon2.png in the font's local
					  	// directory.
					  	if(local.getIsLocal()==1){
					  		res.setLocalPath(local.getLocalPath()) ;
					  		res.setRecommend(local.getRecommend());
					  		res.setIsNewRecommend(local.getIsNewRecommend()) ;
					  		res.setIsLocal(1);
					  		// Both callbacks are empty, so the result of the icon download is not
					  		// checked.
					  		FileAsyncHttpResponseHandler responseHandler = new FileAsyncHttpResponseHandler(
									new File(res.getLocalPath(), "icon2.png")) {
								@Override
								public void onSuccess(int statusCode, Header[] headers, File file) {
								}
								@Override
								public void onFailure(int statusCode, Header[] headers,Throwable throwable, File file) {
								}
							};
							HttpClient.get(res.getIconUrl(), responseHandler);
					  	}else{
					  		res.setIsLocal(local.getIsLocal()) ;
					  	}
			  		}
			  	}
			  	// Runs for new rows and replaced rows. The skip above is the only path that leaves
			  	// the old row as it was.
			  	resourceDao.create(res) ;
		   }
		   // With a null DAO this call does nothing. The cleanup then runs with no protected
		   // categories and no deletion list.
		   updateCategoryRecommendNews(null,null,null,null) ;
		   clearOldRecommendResources(null,resourceDao,new ArrayList<Integer>(),ids,new ArrayList<Long>(),5);
	}

	@SuppressLint("UseSparseArrays")
	private void createOrUpdateRecommendResources(Dao<DIYOverlayCategory, Integer> categoryDao,
	Dao<VideoEditResources, Long> resourceDao,List<VideoEditResources> recommends,List<Long> dels,List<Integer> recommendCategorys,int type) throws SQLException{
	 		// ids collects every incoming resource ID for the cleanup. newRecommendIds holds
	 		// categories that received a resource with no local row. categoryNew counts new
	 		// pasters per category.
	 		List<Long> ids = new ArrayList<Long>();
	 		List<Integer> newRecommendIds = new ArrayList<Integer>(); 
	 		Map<Integer,Integer> categoryNew = new HashMap<Integer,Integer>();
	 		for(VideoEditResources res : recommends){
				  res.setType(type);
				  // Fonts use the alternate icon URL when it is present, the same as
				  // updateFontResourceAndIcon.
				  if(type==5 && !TextUtils.isEmpty(res.getIconUrl2())){
						res.setIconUrl(res.getIconUrl2());
				 }
			     ids.add(res.getId()) ;
				 QueryBuilder<VideoEditResources, Long> qb = resourceDao.queryBuilder();
				 qb.reset() ;
				  WhereNode where = new  WhereNode.WhereBuilder().eq("resourceType",type)
				  								.eq("ID", res.getId()).build() ;
				  DBHelper.fillWhere(qb.where(), where) ;
				  VideoEditResources local = resourceDao.queryForFirst(qb.prepare());
				  if(local!=null){ // 如果本地存在该条记录
					 // Tests the stored row's category and recommend value: a recommend 4 row
					 // outside category 80 is kept as it is and gets no new insert.
					 if(local.getCategoryId()!=80 && local.getRecommend()==4){
						    continue;
					 }
					 resourceDao.delete(local) ;
				  	if(local.getIsLocal()==1){
				  		res.setLocalPath(local.getLocalPath()) ;
				  		// For a downloaded paster, recommend becomes 1 when its category is in the
				  		// current recommended list and 0 when it is not.
				  		if(type == 8){ //如果是贴纸
				  			if(recommendCategorys.contains(res.getCategoryId())){ //如果新的推荐中包括该分类ID
				  				res.setRecommend(1);
				  			}else{
				  				res.setRecommend(0);
				  			}
				  		}else{
				  			res.setRecommend(local.getRecommend());
				  		}
				  		if(type!=5 ){
				  			  res.setIsNew(local.getIsNew());
				  		}
				  		res.setIsNewRecommend(local.getIsNewRecommend());
				  		res.setIsLocal(1) ;
				  	}else{
				  		res.setIsLocal(local.getIsLocal()) ;
				  		// A paster not yet downloaded counts as new for its category again.
				  		if(type == 8){
				  			 res.setIsNew(1);
				  			 if(categoryNew.containsKey(res.getCategoryId())){
					  	    		 Integer ns = categoryNew.get(res.getCategoryId());
					  	    		 ns++;
					  	    		 categoryNew.put(res.getCategoryId(),ns);
					  	    	 }else{
					  	    		 // The first paster of a category stores its isNew of 1, and
					  	    		 // each later one adds 1. Three new pasters in category 12
					  	    		 // give 12 → 3.
					  	    		 categoryNew.put(res.getCategoryId(),res.getIsNew());
					  	    	 }
				  		}
				  	} 
			      }else{
			    	 // Only pasters are counted. A missing row of any other type is inserted with
			    	 // the server's values.
			    	 if(type == 8){
			    		 res.setIsNew(1);
			  	    	 if(!newRecommendIds.contains(res.getCategoryId())){
			  	    		 newRecommendIds.add(res.getCategoryId()) ;
			  	    	 }
			    		 if(categoryNew.containsKey(res.getCategoryId())){
			  	    		 Integer ns = categoryNew.get(res.getCategoryId());
			  	    		 ns++;
			  	    		 categoryNew.put(res.getCategoryId(),ns);
			  	    	 }else{
			  	    		 categoryNew.put(res.getCategoryId(),res.getIsNew());
			  	    	 }
			    	 } 
			    	
			      }
			  	
			  // The insert happens inside this log expression, so the log call must stay or the
			  // row is lost.
			  Log.d("RECOMMEND","插入素材 ："+res.getName()+" ID ："+res.getId()+" category ："+res.getCategoryId()
						+" 状态 ："+res.getRecommend()+" 下载 ："+res.getIsLocal()+" 插入是否成功 ："+resourceDao.create(res));
	 	}
	 		// 推荐类别中 素材更新 推荐状态
	 		updateCategoryRecommendNews(categoryDao,categoryNew,recommendCategorys,newRecommendIds) ;
	 		clearOldRecommendResources(categoryDao,resourceDao,recommendCategorys,ids,dels,type);
	}
	
	/**
	 * Does nothing when the DAO is null, which is the case for fonts, music and MV.
	 */
	private void updateCategoryRecommendNews(Dao<DIYOverlayCategory, Integer> dao,Map<Integer,Integer> categorys,List<Integer> recommendCategorys,List<Integer> newRecommendIds) throws SQLException{
		if(dao!=null){
			Set<Map.Entry<Integer, Integer>> entrys = categorys.entrySet();
			for (Map.Entry<Integer, Integer> entry : entrys) {
				Integer id = entry.getKey();
				// Only categories in the current recommended list get their isNew set to the count
				// of new pasters.
				if(recommendCategorys.contains(id)){
					WhereNode where = new WhereNode.WhereBuilder().eq("ID",id.intValue()).build();
					UpdateBuilder<DIYOverlayCategory, Integer> updateBuilder = dao.updateBuilder();
					updateBuilder.reset();
					DBHelper.fillWhere(updateBuilder.where(), where)  ;
					updateBuilder.updateColumnValue("isNew", entry.getValue());
					// A category that received a brand-new resource has its recommend and priority
					// set to 0.
					if(newRecommendIds.contains(id)){
						updateBuilder.updateColumnValue("recommend",0);
						updateBuilder.updateColumnValue("priority",0);
					}
					PreparedUpdate<DIYOverlayCategory> pr = updateBuilder.prepare() ;
					dao.update(pr);
				}
			}
		}

	}
	
	
	private void clearOldRecommendResources(Dao<DIYOverlayCategory, Integer> dao,Dao<VideoEditResources, Long> resourceDao,List<Integer> recommendCategorys,List<Long> ids,List<Long> dels,int type) throws SQLException{
           List<Integer> categoryIds = new ArrayList<Integer>();
		   // Category IDs with isLocal 2 or 3 are collected only when a category DAO is given.
		   // Their pasters are protected from the delete below.
		   if(dao!=null){
			   QueryBuilder<DIYOverlayCategory, Integer> qb = dao.queryBuilder();
			   qb.reset() ;
			   qb.selectColumns("ID") ;
			   qb.where().eq("isLocal", 2).or().eq("isLocal", 3);
			   List<DIYOverlayCategory> cs = dao.query(qb.prepare());
			   if(cs!=null && cs.size()>0){
				   for(DIYOverlayCategory dc : cs){
					   categoryIds.add(dc.getId()) ;
				   }
				}
		   }
		   // Deletes rows of this type that have recommend 0, are absent from the current list and
		   // are not downloaded (isLocal 0). Pasters in the protected categories are not deleted.
		   WhereNode where = new WhereNode.WhereBuilder().eq("recommend", 0).eq("resourceType", type).notIn("ID", ids.toArray()).build() ;
		   WhereNode isLocal;
           if(type == 8){
               isLocal = new WhereNode.WhereBuilder().notIn("category_id", categoryIds.toArray()).eq("isLocal", 0).build() ;
           }else{
               isLocal =  new WhereNode.WhereBuilder().eq("isLocal", 0).build() ;
           }
	       where = new WhereNode.WhereBuilder().and(where, isLocal).build() ;
		   DeleteBuilder<VideoEditResources, Long> deleteBuilder = resourceDao.deleteBuilder();
		   deleteBuilder.reset();
		   DBHelper.fillWhere(deleteBuilder.where(),  where);
		   PreparedDelete<VideoEditResources> p = deleteBuilder.prepare();
		   // Stale rows are deleted first, so the next step only has to deal with rows that
		   // remain.
		   resourceDao.delete(p);
		   moveRecommendResourcesToDownoad(resourceDao,recommendCategorys,ids,dels,type) ;
	}

    /**
     * 将不再推荐的素材移出推荐状态
     * @param resourceDao
     * @param recommendCategorys 当前推荐的类别
     * @param ids 当前推荐的素材
     * @param dels 当前被删除的素材
     * @throws SQLException
     */
	private void moveRecommendResourcesToDownoad(Dao<VideoEditResources, Long> resourceDao,List<Integer> recommendCategorys,List<Long> ids,List<Long> dels,int type) throws SQLException{
		// The server's deletion list is converted once and used both to include and to exclude
		// rows below.
		Object[] os = dels.toArray();
		// Rows that still have recommend 0, are absent from the current list and appear in dels
		// get recommend 3.
		WhereNode where = new WhereNode.WhereBuilder().eq("recommend", 0).eq("resourceType", type).notIn("ID", ids.toArray()).in("ID", os).build() ;
		UpdateBuilder<VideoEditResources, Long> updateBuilder = resourceDao.updateBuilder();
		updateBuilder.reset() ;
		DBHelper.fillWhere(updateBuilder.where(), where)  ;
		updateBuilder.updateColumnValue("recommend", 3);
		updateBuilder.update();
		// 已经删除素材但是已经下载回来 回复成历史素材
		updateBuilder.reset() ;
		 where = new WhereNode.WhereBuilder().eq("recommend", 0).eq("resourceType", type).notIn("ID", ids.toArray())
		 									 .notIn("ID", os)
		 									 .eq("isLocal", 1).build() ;
		DBHelper.fillWhere(updateBuilder.where(), where)  ;
		updateBuilder.updateColumnValue("recommend", 1);
		// Downloaded rows of this type with recommend 0 that are absent from both lists go back to
		// recommend 1.
		updateBuilder.update();
		
		// Runs only for pasters, and only when category 80 is currently recommended.
		if(type==8){ // 如果是粘贴张 判断可以拍经典里的素材 是否也是移除的素材
			if(recommendCategorys.contains(80)){
				updateBuilder.reset();
			    where = new WhereNode.WhereBuilder().eq("category_id", 80).notIn("ID", ids.toArray()).build() ;
			    // Pasters filed under category 80 that the server no longer lists get category_id
			    // -1, so they leave that category without being deleted.
			    updateBuilder.updateColumnValue("category_id", -1);
			    DBHelper.fillWhere(updateBuilder.where(), where)  ;
			    updateBuilder.update();
			}
		}
		
	}
	
	/**
	 * Static and holding only a WeakReference, so a queued tip message does not keep the sync
	 * object alive.
	 */
	static class MyHandler extends Handler{

		private WeakReference<SyncRecommendResources> parent;

        public MyHandler(SyncRecommendResources srr){
            this.parent = new WeakReference<SyncRecommendResources>(srr);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SyncRecommendResources srr = parent.get();
            // Drops the message if the owner has been garbage-collected or the code is not the tip
            // code. A missing listener also means the tip is not delivered.
            if(srr == null || msg.what != HOMEPAGE_RECORD_TIP){
                return;
            }
            if(srr.onHomepageRecordHasTipListener != null){
                EditVideoTip data = (EditVideoTip)msg.obj;
                srr.onHomepageRecordHasTipListener.onHomepageRecordHasTip(data);
            }
        }
    }

}
