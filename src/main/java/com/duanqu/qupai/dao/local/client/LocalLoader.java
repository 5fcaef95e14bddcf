/*
 * Bridges LocalClient to the DataLoader interface. A subclass fills vo, then loadData dispatches
 * the client request that matches the LoadType, using the event code as the token. The client
 * reports back through onEventComplete, which this loader registers for itself; a result reaches
 * vo.listener only when the loader is not cancelled and the event matches the latest loadType.
 * Write results are Integers where values of 0 or more count as success, and read results fail
 * only when null.
 */
package com.duanqu.qupai.dao.local.client;

import android.content.Context;

import com.duanqu.qupai.dao.DataLoader;

public abstract class LocalLoader<T> implements DataLoader , LocalClient.OnComplete{
	/**
	 * The LoadType of the latest loadData call; onEventComplete drops replies for any other event.
	 */
	protected DataLoader.LoadType loadType;
	/**
	 * Set by cancel and cleared by loadData.
	 */
	protected boolean cancel;

	protected LocalVo<T> vo;
	
	/**
	 * One client per loader; the constructor registers this loader as its OnComplete.
	 */
	protected final LocalClient<T> client;
	
	public LocalLoader(Context context){
		client = new LocalClient<T>(context);
		client.setComplete(this);
	}
	
	public void 	registerObserver(LocalClient.ContentObserver observer){
		client.registerObserver(observer);
	}
	
	public void unregisterObserver(){
		client.unregisterObserver();
	}
	
	/**
	 * This only stops delivery to the listener; a request already posted still runs on the worker
	 * thread.
	 */
	public void cancel() {
		cancel = true;
	}

	@Override
	public void onEventComplete(int token, int event, Object object) {
		if(!cancel ){
			//初始化参数
			Integer  hashCode = 0;
			// hashCode stays 0 and is passed as the second argument of every listener call.
			switch (event) {
			case LocalClient.UPDATE:
				// Example: after loadData(QUERY), a late UPDATE reply fails this test and is
				// dropped.
				if(LoadType.UPDATE==loadType){
					if(vo.listener==null){
						return ;
					}
					// The object is the Integer row count from the worker; 3 rows goes to
					// onLoadEnd with 3, while a negative value goes to onLoadError.
					if(((Integer)object)>=0){
						vo.listener.onLoadEnd(object,hashCode,LoadType.UPDATE);
					}else{
						vo.listener.onLoadError(hashCode, null, LoadType.UPDATE);
					}
				}
				break;
			case LocalClient.QUERY:
				if(LoadType.QUERY==loadType){
					if(vo.listener==null){
						return ;
					}
					// A null list counts as an error, while an empty list is non-null and goes to
					// onLoadEnd.
					if(object==null){
						vo.listener.onLoadError(hashCode, null, loadType);
					}else{
						vo.listener.onLoadEnd(object,hashCode,loadType);
					}
				}
				break;
			case LocalClient.DELETE:
				if(LoadType.DELETE==loadType){
					if(vo.listener==null){
						return ;
					}
					if(((Integer)object)>=0){
						vo.listener.onLoadEnd(object,hashCode,LoadType.DELETE);
					}else{
						vo.listener.onLoadError(hashCode, null, LoadType.DELETE);
					}
				}
				break;
			case LocalClient.INSERT:
				if(LoadType.INSERT==loadType){
					if(vo.listener==null){
						return ;
					}
					// The object is 1 or -1 from a batch insert, or the status Integer from
					// dbHelper.create for a single one.
					if(((Integer)object)>=0){
						vo.listener.onLoadEnd(object,hashCode,LoadType.INSERT);
					}else{
						vo.listener.onLoadError(hashCode, null, LoadType.INSERT);
					}
				}
				break;
				
			case LocalClient.SEARCH:
				if(LoadType.SEARCH==loadType){
					if(vo.listener==null){
						return ;
					}
					if(object==null){
						vo.listener.onLoadError(hashCode, null, loadType);
					}else{
						vo.listener.onLoadEnd(object,hashCode,loadType);
					}
				}
				break;
			}
		}
	}
	
	
	@Override
	public void loadData(LoadType type) {
		// A plain Java assert checks nothing unless assertions are enabled, so a null vo would
		// fail on the field reads below.
		assert(vo != null);
		// Clearing cancel lets an earlier cancel() not block this load.
		cancel = false;
		this.loadType = type;
		if(LoadType.QUERY==type){
			// The token is the same as the event code, so onEventComplete can read either one.
			client.query( LocalClient.QUERY, vo.c, vo.columns,vo.where,vo.groupBy,vo.having,vo.orderBy,vo.offset,vo.limit,vo.isLike);
		}else if(LoadType.UPDATE==type ){
			client.update(LocalClient.UPDATE, vo.c, vo.values, vo.where);
		} else if(LoadType.DELETE==type){
			client.delete(LocalClient.DELETE, vo.c, vo.where);
		}else if(LoadType.SEARCH==type){
			client.search(LocalClient.SEARCH, vo.c, vo.columns, vo.search, vo.groupBy, vo.having, vo.orderBy, vo.offset, vo.limit);
		}else if(LoadType.INSERT==type){
			// Only the single object vo.t is sent; loadData has no batch insert path.
			client.insert(LocalClient.INSERT, vo.c, vo.t);
		}
	}

}
