/*
 * Holds the inputs LocalLoader.loadData reads: the target class, query clauses, paging, insert
 * object, update values, WhereNode search and the listener that receives results.
 */
package com.duanqu.qupai.dao.local.client;

import android.content.ContentValues;

import com.duanqu.qupai.dao.LoadListenner;

import java.util.List;
import java.util.Map;

public class LocalVo<T> {

	public Class<T> c;

	public String[] columns;

	public Map<String, Object> where;

	public boolean isLike;

	public String groupBy;

	public String having;

	public String orderBy;

	public List<T> list;

	public Integer offset, limit;

	public T t;

	public LoadListenner listener;

	public ContentValues values;

	public WhereNode search;

}
