/*
 * Stores and queries Contact records through the LocalLoader base. init must run first, because it
 * creates the LocalVo that the other two methods write into. syncContact2Local batch-inserts the
 * given list. getDeleteContactsFromLocal builds a single ID IN (...) condition and starts a search
 * load whose result reaches the listener passed to init.
 */
package com.duanqu.qupai.dao.local.loader;

import android.content.Context;

import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.contacts.Contact;
import com.duanqu.qupai.dao.local.client.ConditionRelation;
import com.duanqu.qupai.dao.local.client.Conditions;
import com.duanqu.qupai.dao.local.client.LocalLoader;
import com.duanqu.qupai.dao.local.client.LocalVo;
import com.duanqu.qupai.dao.local.client.WhereItem;
import com.duanqu.qupai.dao.local.client.WhereNode;

import java.util.List;

public class LocalContacts extends LocalLoader<Contact>{
	public LocalContacts(Context context) {
		super(context);
	}
	
	@Override
	public void init(LoadListenner listener,
			ProgressListener progress, List<Object> values) {
		// Each init replaces vo, so list or search settings from an earlier call are dropped.
		vo = new LocalVo<Contact>();
		vo.c = Contact.class;
		vo.listener = listener;
	}
	
	public void syncContact2Local(List<Contact> ctscts){
		vo.list = ctscts;
		
		client.batchInsert(2, vo.c, vo.list);
	}
	
	/**查询删联系人信息
	 */
	public void getDeleteContactsFromLocal(List<String> ctscts){
		WhereNode node = new WhereNode();
		node.relation = ConditionRelation.NONE;
		// The id list becomes the IN value array. An empty list gives an empty array, and a null
		// list throws here.
		WhereItem item = new WhereItem("ID", ctscts.toArray(new String[ctscts.size()]));
		item.condition = Conditions.IN;
		node.item = item;
		vo.search = node;
		loadData(DataLoader.LoadType.SEARCH);
	}
}
