/*
 * Keeps a user's local SubscriberForm friend table in step with the server and queries it. Until
 * the per-user "isFetchAllFriends" setting is true, loadData pages through FetchAllFriends. Each
 * page is converted and batch-inserted, and each client event 2 requeries locally and asks for the
 * next page. A null page or error 40054 marks the fetch done and restarts as a QUERY. After that,
 * a QUERY also runs SyncFriends, whose delete, add, update, friend-count and official-user lists
 * become batch operations, optionally after SyncFriendsOk confirms the ids. The shared cancel
 * flag, reset by loadData and set by cancel, makes every callback stop early.
 */
package com.duanqu.qupai.dao.local.loader;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.bean.FamiliarForm;
import com.duanqu.qupai.dao.bean.FriendNumForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SyncFriendsModel;
import com.duanqu.qupai.dao.http.loader.FetchAllFriends;
import com.duanqu.qupai.dao.http.loader.SyncFriends;
import com.duanqu.qupai.dao.http.loader.SyncFriendsOk;
import com.duanqu.qupai.dao.local.client.ConditionRelation;
import com.duanqu.qupai.dao.local.client.Conditions;
import com.duanqu.qupai.dao.local.client.LocalClient;
import com.duanqu.qupai.dao.local.client.LocalLoader;
import com.duanqu.qupai.dao.local.client.LocalVo;
import com.duanqu.qupai.dao.local.client.WhereItem;
import com.duanqu.qupai.dao.local.client.WhereNode;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.MobileUtil;
import com.duanqu.qupai.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class FetchFriends extends LocalLoader<SubscriberForm> {

	/**
	 * Tokens passed with the sync's batch calls; the first full fetch inserts with token 1
	 * instead.
	 */
	private static final int INSERT = 12;
	private static final int UPDATE = 11;
	private static final int DELETE = 13;
	/**
	 * Non-null only while the first full fetch is paging; it is set to null when that fetch ends,
	 * so onEventComplete stops requesting pages.
	 */
	FetchAllFriends fetcher;

	private TokenClient tokenClient;
	private long mUid;
	/**
	 * Mirrors the per-user setting and is flipped to true in memory as soon as the full fetch
	 * ends.
	 */
	private boolean isFetchAllFriends;
	private Context context;
	private boolean isAddQupaiTeadFriends;
	public FetchFriends(Context context, TokenClient tc, long uid) {
		super(context);
		this.context = context;
		this.tokenClient = tc;
		this.mUid = uid;
		// The flag is stored per uid, so the full fetch runs once per user across loader
		// instances.
		AppGlobalSetting setting = new AppGlobalSetting(context);
		isFetchAllFriends = setting.getBooleanConfigItem("isFetchAllFriends",
				false, mUid);
	}

	@Override
	public void init(LoadListenner listener, ProgressListener progress,
			List<Object> args) {
		// The plain query selects every row whose uid column equals mUid.
		vo = new LocalVo<SubscriberForm>();
		vo.c = SubscriberForm.class;
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("uid", mUid);
		vo.where = where;
		vo.listener = listener;

	};

	/**
	 * Builds the search tree (uid = mUid) AND (memo LIKE search OR name LIKE search), using the
	 * pinyin columns when the text has no Chinese.
	 */
	public void initSearch(LoadListenner listener, ProgressListener progress,
			String search) {
		vo = new LocalVo<SubscriberForm>();
		vo.c = SubscriberForm.class;
		WhereNode rootNode = new WhereNode();
		rootNode.relation = ConditionRelation.AND;
		WhereNode childRightNode = new WhereNode();
		childRightNode.relation = ConditionRelation.OR;

		WhereNode grandGrandRightNode = new WhereNode();
		WhereNode grandGrandLeftNode = new WhereNode();

		// Chinese input is matched against the raw name and memo columns. Other input is matched
		// against the pinyin columns that addExtraInfo fills in upper case.
		if(MobileUtil.isContainChinese(search)){
			//昵称，备注中文显示
			grandGrandRightNode.item = new WhereItem(Conditions.LIKE, "name", search);
			grandGrandLeftNode.item = new WhereItem(Conditions.LIKE, "memo", search);
		}else{
			//昵称，备注拼音显示
			grandGrandRightNode.item = new WhereItem(Conditions.LIKE, "nameofpinyin", search);
			grandGrandLeftNode.item = new WhereItem(Conditions.LIKE, "memoofpinyin", search);
		}
		childRightNode.left = grandGrandLeftNode;
		childRightNode.right = grandGrandRightNode;
		
		rootNode.right = childRightNode;


		WhereNode childLeftNode = new WhereNode();
		childLeftNode.item = new WhereItem("uid", mUid);
		
		rootNode.left = childLeftNode;

		
		vo.search = rootNode;
		vo.listener = listener;
	}

	@Override
	public void loadData(LoadType type) {
		// Clears a cancel left from an earlier cancel() so the same loader can run again.
		cancel = false;
		// Until the full friend list has been fetched once, pull it from the server page by page
		if (!isFetchAllFriends) {
			fetcherAllFriendsFromServer();
		} else {
			// Only a QUERY starts the incremental server sync. The local load below runs right
			// away and does not wait for it.
			if(type==LoadType.QUERY){
				syncFriendsFromServer2Local();
			}
			// A search drops the observer, so table changes no longer reload over the search
			// results; every other type registers it again.
			if (LoadType.SEARCH == type) {
				unregisterObserver();
			} else {
				registerObserver(observer);
			}
			super.loadData(type);
		}

	}

	/**
	 * Reruns only the local load with the current loadType on each table change, so no server
	 * fetch or sync is started.
	 */
	private final LocalClient.ContentObserver observer = new LocalClient.ContentObserver() {

		@Override
		public void onChange() {
			FetchFriends.this.loadData();
		}

	};

	/**
	 * Private overload that skips the server steps of loadData(LoadType) and goes straight to
	 * LocalLoader with the stored loadType.
	 */
	private void loadData() {
		super.loadData(loadType);
	}

	@Override
	public void cancel() {
		// Sets the shared cancel flag first; the sync callbacks and onEventComplete check it
		// before doing any work.
		super.cancel();
		if (fetcher != null)
			fetcher.cancel();
		unregisterObserver();
		Log.d("FRIEND", "cancel() : " + cancel + this);

	}

	/**
	 * Asks SyncFriends for the changes since the last sync and applies them to the local table as
	 * batch deletes, inserts and updates.
	 */
	private void syncFriendsFromServer2Local() {

		if(!cancel){
			SyncFriends syncFriends = new SyncFriends(tokenClient);
			syncFriends.init(new LoadListenner() {

				@Override
				public void onLoadEnd(Object data, int statecode,
						LoadType operation) {
					if(!cancel){
						final SyncFriendsModel sfm = (SyncFriendsModel) data;
						
						// When the model yields ids, they go to SyncFriendsOk first and the
						// changes are applied only after it ends. Without ids, the changes are
						// applied at once.
						String ids = sfm.extractIds();
						if (ids != null) {
							SyncFriendsOk sure = new SyncFriendsOk(tokenClient);
							List<Object> args = new ArrayList<Object>();
							args.add(ids);
							sure.init(new LoadListenner() {
								
								@Override
								public void onLoadEnd(Object data, int statecode,
										LoadType operation) {
									
									List<String> del = sfm.getDel();
									deleteFriends(del);

									List<FamiliarForm> add = sfm.getAdd();
									addFriends(add);

									List<SubscriberForm> update = sfm.getUpdate();
									updateFriends(update);

									List<FriendNumForm> friendNums = sfm.getFriendNums();
									updateFriendNum(friendNums);
									addQupaiTeam(sfm);
								}
								
								// If the confirmation fails, no change from this sync reaches the
								// local table.
								@Override
								public void onLoadError(int errorCode, Object obj,
										LoadType operation) {
								}
							}, null, args);
							
							sure.loadData();
							
						}else{
							List<String> del = sfm.getDel();
							deleteFriends(del);

							List<FamiliarForm> add = sfm.getAdd();
							addFriends(add);

							List<SubscriberForm> update = sfm.getUpdate();
							updateFriends(update);

							List<FriendNumForm> friendNums = sfm.getFriendNums();
							updateFriendNum(friendNums);
							addQupaiTeam(sfm);
						}
					}
				}

				// Inserts the official users only when the server's version is above the stored
				// "official_version" (default 0). For example, stored 3 and server 4 saves 4 and
				// inserts them, while server 3 does nothing. The version is saved before the
				// insert is issued.
				private void addQupaiTeam(SyncFriendsModel sfm) {
					AppGlobalSetting setting = new AppGlobalSetting(context);
					long official_version = setting.getLongConfigItem("official_version", 0L, mUid);
					
					if(sfm.getOfficial()!=null&&official_version<sfm.getOfficial().getVersion()){
						setting.saveConfigItem("official_version", sfm.getOfficial().getVersion(), mUid);

						addFriends(sfm.getOfficial().getUser());
					}
				}

				// Builds two parallel lists: the i-th ContentValues (friendnum) is applied to rows
				// whose ID equals the i-th uid.
				private void updateFriendNum(
						List<FriendNumForm> friendNums) {
					if (friendNums != null && friendNums.size() != 0) {
						List<ContentValues> updateList = handleFriendNum(friendNums);
						List<Map<String, Object>> whereList = handleWhereList(friendNums);
						client.batchUpdate(UPDATE, SubscriberForm.class,
								updateList, whereList);
					}
				}

				// Updated users get fresh pinyin and key, then are written through batchInsert
				// under the INSERT token.
				private void updateFriends(List<SubscriberForm> update) {
					if (update != null && update.size() != 0) {
						handleUpdate(update);
						client.batchInsert(INSERT, SubscriberForm.class,
								update);
					}
				}

				private void addFriends(List<FamiliarForm> add) {
					if (add != null && add.size() != 0) {
						List<SubscriberForm> addList = handleInsert(add);
						client.batchInsert(INSERT, SubscriberForm.class,
								addList);
					}
				}

				// Deleted ids are turned into keys with the same MD5 scheme as addExtraInfo and
				// matched against the "key" column.
				private void deleteFriends(List<String> dels) {
					if (dels != null && dels.size() != 0) {
						client.batchDelete(DELETE, SubscriberForm.class,
								handleDelete(dels), new String[] { "key" });
					}
				}

				// Unwraps each user and copies the wrapper's friend count onto it after adding
				// pinyin, owner and key.
				private List<SubscriberForm> handleInsert(
						List<FamiliarForm> list) {
					List<SubscriberForm> fms = new ArrayList<SubscriberForm>();
					for (FamiliarForm ff : list) {
						SubscriberForm user = ff.getUser();
						addExtraInfo(user);

						int friendNum = ff.getFriendNum();
						user.setFriendNum(friendNum);
						fms.add(user);
					}
					return fms;
				}

				private List<ContentValues> handleFriendNum(
						List<FriendNumForm> list) {
					List<ContentValues> friendNum = new ArrayList<ContentValues>();
					for (FriendNumForm num : list) {
						ContentValues values = new ContentValues();
						values.put("friendnum", num.getFriendNum());
						friendNum.add(values);
					}
					return friendNum;
				}

				private List<Map<String, Object>> handleWhereList(
						List<FriendNumForm> list) {
					List<Map<String, Object>> whereList = new ArrayList<Map<String, Object>>();
					for (FriendNumForm uid : list) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ID", uid.getUid());
						whereList.add(map);
					}
					return whereList;
				}

				private void handleUpdate(List<SubscriberForm> list) {
					for (SubscriberForm user : list) {
						addExtraInfo(user);
					}
				}

				// Each key is md5 of mUid followed by the friend id, e.g. 12 and 345 hash "12345".
				private List<String> handleDelete(List<String> dels) {
					List<String> del = new ArrayList<String>();
					for (String s : dels) {
						String md5 = CommonDefine.md5(new StringBuffer().append(mUid).append(s).toString());
						del.add(md5);
					}
					return del;
				}

				// Sync errors are ignored, so the local table stays as it was.
				@Override
				public void onLoadError(int errorCode, Object obj,
						LoadType operation) {
				}
			}, null, null);
			syncFriends.loadData();
		}
	}

	/**
	 * Fills the derived columns: upper-cased, trimmed pinyin of the nickname, pinyin of the memo
	 * only when it is non-empty, the owner id, and key = md5(mUid + uid). A pinyin failure is only
	 * logged; owner and key are still set.
	 */
	private void addExtraInfo(SubscriberForm user) {
		
		try {
			String nickname = PinyinUtils.chineneToSpell(user.getNickName());
			user.setPinyinNick(nickname.toUpperCase().trim());
			
			String memo = user.getMemo();
			if(!TextUtils.isEmpty(memo)){
				String memoPinyin = PinyinUtils.chineneToSpell(memo);
				user.setPinyinMemo(memoPinyin.toUpperCase().trim());
			}
			
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}

		user.setUser(mUid);
		String md5 = CommonDefine.md5(new StringBuffer().append(mUid).append(user.getUid()).toString());
		user.setKey(md5);
	}

	/**
	 * Starts the paged first fetch. Each page is stored by onLoadEnd and the next one is requested
	 * from onEventComplete, so pages are stored one at a time.
	 */
	private void fetcherAllFriendsFromServer() {
		fetcher = new FetchAllFriends(tokenClient);
		List<Object> args = new ArrayList<Object>();
		args.add("0");
		args.add("1");
		fetcher.init(new LoadListenner() {

			@Override
			public void onLoadError(int errorCode, Object message,
					LoadType operation) {
				// Error 40054 ends the fetch the same way a null page does: the flag is persisted
				// and loading restarts as a QUERY, which now takes the sync branch.
				if (errorCode == 40054) {
					AppGlobalSetting setting = new AppGlobalSetting(context);
					setting.saveConfigItem("isFetchAllFriends", true, mUid);
					isFetchAllFriends = true;
					fetcher = null;
					FetchFriends.this.loadData(LoadType.QUERY);
				} else if (vo.listener != null) {
					vo.listener.onLoadError(errorCode, message, operation);
				}

			}

			@Override
			public void onLoadEnd(Object data, int statecode, LoadType operation) {
				// A null page ends paging.
				if (data == null) {
					AppGlobalSetting setting = new AppGlobalSetting(context);
					setting.saveConfigItem("isFetchAllFriends", true, mUid);
					isFetchAllFriends = true;
					fetcher = null;
					FetchFriends.this.loadData(LoadType.QUERY);
				} else {
					List<FamiliarForm> families = (List<FamiliarForm>) data;
					List<SubscriberForm> list = transform(families);
					// The insert completes asynchronously, and onEventComplete reacts to it.
					client.batchInsert(1,
							SubscriberForm.class, list);
				}
			}

			private List<SubscriberForm> transform(List<FamiliarForm> list) {
				List<SubscriberForm> fms = new ArrayList<SubscriberForm>();
				for (FamiliarForm ff : list) {
					SubscriberForm user = ff.getUser();
					addExtraInfo(user);

					int friendNum = ff.getFriendNum();
					user.setFriendNum(friendNum);
					fms.add(user);
				}
				return fms;
			}

		}, null, args);
		fetcher.loadData(LoadType.RELOAD);

	}

	@Override
	public void onEventComplete(int token, int event, Object result) {
		// Events that arrive after cancel are ignored, including the base handler.
		if(!cancel){
			super.onEventComplete(token, event, result);
			if (event == 2) {
				// A failed insert is only logged. The requery and the next page still follow, so
				// one bad page does not stop paging.
				if(((Integer)result).intValue()<0){
					Log.d("FETCHER", "插入趣拍好友数据失败");
				}
				super.loadData(LoadType.QUERY);
				// Request the next page of friends once this page is stored
				if (fetcher != null) {
					fetcher.loadData(LoadType.NEXT);
				}
			}
		}
	}

}
