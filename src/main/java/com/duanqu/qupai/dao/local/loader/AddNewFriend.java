/*
 * Inserts one SubscriberForm into the local store. init puts the form type, the listener and the
 * row in a new LocalVo, and loadData then asks LocalLoader for an INSERT of that row.
 */
package com.duanqu.qupai.dao.local.loader;

import android.content.Context;

import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.local.client.LocalLoader;
import com.duanqu.qupai.dao.local.client.LocalVo;

import java.util.List;

public class AddNewFriend extends LocalLoader<SubscriberForm> {

	public AddNewFriend(Context context) {
		super(context);
	}

	@Override
	public void init(LoadListenner listener, ProgressListener progress,
			List<Object> args) {
		vo = new LocalVo<SubscriberForm>();
		vo.c = SubscriberForm.class;
		vo.listener = listener;
		// args must hold the form as its first element; an empty list or a non-SubscriberForm
		// element throws before vo is complete.
		vo.t = (SubscriberForm) args.get(0);

	}

	public void loadData() {
		super.loadData(LoadType.INSERT);
	}
}
