/*
 * Mirrors the friends of one third-party account type (requestType) into the local OpenFriendForm
 * table and queries it. loadData starts SyncOpenFriends. When it ends, the returned friends are
 * converted, given pinyin and batch-inserted, and then the local query runs; on error the query
 * runs on the stored rows. An observer registered by loadData reruns only the query on table
 * changes. insert stores a separately obtained match/no-match list, and initSearch searches names
 * or pinyin depending on whether the text has Chinese.
 */
package com.duanqu.qupai.dao.local.loader;

import android.content.Context;
import android.util.Log;

import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.bean.OpenFriendForm;
import com.duanqu.qupai.bean.OpenFriendListFrom;
import com.duanqu.qupai.bean.SystemRmdUserForm;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.loader.OpenFriendsLoader;
import com.duanqu.qupai.dao.http.loader.SyncOpenFriends;
import com.duanqu.qupai.dao.local.client.LocalClient;
import com.duanqu.qupai.dao.local.client.LocalLoader;
import com.duanqu.qupai.dao.local.client.LocalVo;
import com.duanqu.qupai.dao.local.client.WhereNode;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.utils.MobileUtil;
import com.duanqu.qupai.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class FetchOpenFriends extends LocalLoader<OpenFriendForm> {

	private boolean isFetchAllOpenFriends;

	private int requestType;
	private TokenClient tokenClient;
	private long mUid;
	private Context context;
	private static final int isNoMathed = 0;
	/**
	 * Stored as isMatched for every user taken from the match list in transform.
	 */
	private static final int isMathed = 1;
	private OpenFriendsLoader mOpenFriendsLoader;

	@Override
	public void init(LoadListenner listener, ProgressListener progress,
			List<Object> args) {
		// Replaces the vo built by the constructor with a plain opentype = requestType query,
		// dropping any earlier search.
		vo = new LocalVo<OpenFriendForm>();
		vo.c = OpenFriendForm.class;
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("opentype", requestType);
		vo.where = where;
		vo.listener = listener;

	};

	public void initSearch(LoadListenner listener, ProgressListener progress,
			String search) {
		vo = new LocalVo<OpenFriendForm>();
		vo.c = OpenFriendForm.class;

		// Chinese input is matched against the nickname and screen-name columns. Other input is
		// matched against the pinyin column filled by addExtraInfo, both joined with the opentype
		// condition.
		if(MobileUtil.isContainChinese(search)){
			vo.search = new WhereNode.WhereBuilder()
			.like("openNickName", search)
			.like("screenname", search)
			.or().eq("opentype", requestType)
			.build();
		}else{
			vo.search = new WhereNode.WhereBuilder()
			.like("pinyin", search)
			.eq("opentype", requestType)
			.build();
		}
		
		vo.isLike = true;
		vo.listener = listener;
	}

	/**
	 * Builds a default vo filtered by opentype so the loader can query before init. vo.listener
	 * stays unset until init or initSearch runs.
	 */
	public FetchOpenFriends(Context context, TokenClient apiclient, long mUid,
			int requestType) {
		super(context);
		vo = new LocalVo<OpenFriendForm>();
		vo.c = OpenFriendForm.class;
		this.context = context;
		this.tokenClient = apiclient;
		this.mUid = mUid;
		this.requestType = requestType;
		Map<String, Object> where = new HashMap<String, Object>();
		where.put("opentype", requestType);
		vo.where = where;
	}

	@Override
	public void loadData(LoadType type) {
		// The local query runs only after the server sync ends; on error onLoadError still runs
		// the query on the stored rows.
		syncFriendsFromServer2Local(type);
		// The observer is registered on every call, while the sync is still pending.
		registerObserver(observer);
	}

	/**
	 * Sends requestType and "1" to SyncOpenFriends and, in both callbacks, ends with the local
	 * query for the load type passed in.
	 */
	private void syncFriendsFromServer2Local(final LoadType type) {
		if (!cancel) {
			List<Object> args = new ArrayList<Object>();
			args.add(requestType);
			args.add("1");
			SyncOpenFriends syncFriends = new SyncOpenFriends(tokenClient);
			syncFriends.init(new LoadListenner() {

				@Override
				public void onLoadEnd(Object data, int statecode,
						LoadType operation) {
					if (!cancel) {
						List<OpenFriend> sfm = (List<OpenFriend>) data;
						// The batch insert is issued before the query, which is started right
						// after it without waiting for completion.
						addFriends(sfm);
						FetchOpenFriends.super.loadData(type);
					}
				}

				private void addFriends(List<OpenFriend> add) {
					// An empty list skips conversion and the insert.
					if (add.size() != 0) {
						List<OpenFriendForm> list = transform(add);
						handleInsert(list);
						client.batchInsert(1, OpenFriendForm.class, list);
					}
				}

				private void handleInsert(List<OpenFriendForm> list) {
					for (OpenFriendForm user : list) {
						addExtraInfo(user);
					}
				}

				// Copies the server fields into new forms; pinyin is added afterwards by
				// handleInsert.
				private List<OpenFriendForm> transform(List<OpenFriend> add) {
					List<OpenFriendForm> fms = new ArrayList<OpenFriendForm>();
					for (OpenFriend op : add) {
						OpenFriendForm user = new OpenFriendForm();
						user.setUid(op.getUid());
						user.setId(op.getId());
						user.setOpenType(op.getOpenType());
						user.setOpenNickName(op.getOpenNickName());
						user.setOpenUserName(op.getOpenUserName());
						user.setAvatarUrl(op.getAvatarUrl());
						user.setMatchedUid(op.getMatchedUid());
						user.setIsMatched(op.getIsMatched());
						fms.add(user);
					}
					return fms;
				}

				@Override
				public void onLoadError(int errorCode, Object message,
						LoadType operation) {
					if (!cancel) {
						FetchOpenFriends.super.loadData(type);
					}
				}
			}, null, args);
			syncFriends.loadData(LoadType.RELOAD);
		}
	}

	/**
	 * Only the open nickname is converted, upper-cased and trimmed. On failure the error is logged
	 * and pinyin is left unset.
	 */
	private void addExtraInfo(OpenFriendForm user) {

		try {
			String nickname = PinyinUtils
					.chineneToSpell(user.getOpenNickName());
			user.setPinyin(nickname.toUpperCase().trim());
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
	}

	private final LocalClient.ContentObserver observer = new LocalClient.ContentObserver() {
		@Override
		public void onChange() {
			// Runs only the local query, so a table change does not start a new server sync.
			FetchOpenFriends.super.loadData(LoadType.QUERY);
		}
	};

	@Override
	public void cancel() {
		super.cancel();
		if (mOpenFriendsLoader != null)
			mOpenFriendsLoader.cancel();
		unregisterObserver();
	}

	public void insert(OpenFriendListFrom openList) {
		// Stores the list with token 1 without starting a query.
		List<OpenFriendForm> list = transform(openList);
		Log.d("openlist", list.size()+"");
		client.batchInsert(1, OpenFriendForm.class, list);
	}

	/**
	 * Users from the match list are marked isMathed and given requestType as open type. Users from
	 * the no-match list keep the server's isMatched and open type, and their open nickname fills
	 * both nickname and screen name.
	 */
	private List<OpenFriendForm> transform(OpenFriendListFrom list) {
		List<OpenFriendForm> fms = new ArrayList<OpenFriendForm>();
		for (SystemRmdUserForm ff : list.getMatch()) {
			OpenFriendForm user = new OpenFriendForm();
			user.setUid(ff.getUid());
			user.setNickName(ff.getNickName());
			user.setScreenName(ff.getScreenName());
			user.setAvatarUrl(ff.getAvatar());
			user.setSignature(ff.getSignature());
			user.setFriendType(ff.getFriendType());
			user.setIsNew(ff.getIsNew());
			user.setTime(ff.getTime());
			user.setIsTalent(ff.getIsTalent());
			user.setTalentDesc(ff.getTalentDesc());
			user.setOpenUserId(ff.getOpenUid());
			user.setOpenNickName(ff.getNickName());
			user.setRelation(ff.getRelation());
			user.setIsMatched(isMathed);
			user.setOpenType(requestType);
			addExtraInfo(user);
			fms.add(user);
		}

		for (OpenFriend op : list.getNoMatch()) {
			OpenFriendForm user = new OpenFriendForm();
			user.setUid(op.getUid());
			user.setId(op.getId());
			user.setNickName(op.getOpenNickName());
			user.setScreenName(op.getOpenNickName());
			user.setOpenType(op.getOpenType());
			user.setOpenNickName(op.getOpenNickName());
			user.setOpenUserName(op.getOpenUserName());
			user.setAvatarUrl(op.getAvatarUrl());
			user.setOpenUserId(op.getOpenUserId());
			user.setMatchedUid(op.getMatchedUid());
			user.setIsMatched(op.getIsMatched());
			addExtraInfo(user);
			fms.add(user);
		}

		return fms;
	}

	@Override
	public void onEventComplete(int token, int event, Object result) {
		// The base handler runs even after cancel; only the extra handling below checks the flag.
		super.onEventComplete(token, event, result);
		if (!cancel && event == 2) {
			if (((Integer) result).intValue() < 0) {
				Log.d("FETCHER", "插入趣拍好友数据失败");
			}

			if (mOpenFriendsLoader != null)
				mOpenFriendsLoader.loadData(LoadType.NEXT);

		}
	}
}
