/*
 * Prepares an update of the memo a user keeps for another user. init expects values to hold the
 * owner uid (Long), the other uid (Long) and the memo (String), in that order. It fills vo with
 * the memo, its uppercase pinyin spelling, and a where map whose "key" is the MD5 of the two uids
 * joined. A pinyin conversion failure is only printed, which leaves vo without the pinyin column
 * and without a where map.
 */
package com.duanqu.qupai.dao.local.loader;

import android.content.ContentValues;
import android.content.Context;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.local.client.LocalLoader;
import com.duanqu.qupai.dao.local.client.LocalVo;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.PinyinUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SettingLocalMemo extends LocalLoader<SubscriberForm> {
	private long mUid;
	private long upUid;
	private String memo;

	public SettingLocalMemo(Context context) {
		super(context);
	}

	@Override
	public void init(LoadListenner listener, ProgressListener progress,
			List<Object> values) {
		try{
			vo = new LocalVo<SubscriberForm>();
			vo.c = SubscriberForm.class;
			vo.listener = listener;
			
			vo.values = new ContentValues();
			// Wrong element types throw ClassCastException, and a short list throws
			// IndexOutOfBoundsException. Neither is caught by the pinyin catch.
			this.mUid = (Long) values.get(0);
			this.upUid = (Long) values.get(1);
			this.memo = (String) values.get(2);
			
			Map<String, Object> field = new HashMap<String, Object>();
			field.put("key", getUidMd5(mUid, upUid));
			vo.values.put("memo", memo);
			// This runs after memo is already put, so a conversion failure leaves the memo set but
			// stops before vo.where is assigned.
			vo.values.put("memoofpinyin", PinyinUtils.chineneToSpell(memo).toUpperCase());
			
			vo.where = field;
		}catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
	}

	private String getUidMd5(long ownerUid, long usrUid) {
		// The decimal uids are joined with no separator: 12 and 345 give "12345" before hashing.
		String usr = ownerUid + "" + usrUid;
		String md5 = CommonDefine.md5(usr);
		return md5;
	}
}
