/*
 * Fetches a user's fan list from "/user/fans" page by page and hands each parsed FriendForm list
 * to the listener given in init or setLoadListener. reload sends the current page, getUp restarts
 * from page 1 and getNext moves one page forward. mGetType records which of these sent the latest
 * request, so the reply can be tagged with it. An empty page sets noMoreData, which makes getNext
 * report no_more_data until getUp clears it.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FansLoader extends DataLoader 
{
	private long mUid;
	
	private boolean noMoreData;
	private String apiName = "/user/fans";
	private LoadListenner mLoadListenner;
	
	
	/**
	 * 0 for reload, 1 for getNext, 2 for getUp; passed back as the LoadType of onLoadEnd.
	 */
	private int mGetType = 0;
	private int mPage = 1;
	
	public FansLoader(TokenManager service, long uid, int page) 
	{
		super(service);
		this.mUid = uid;
		mPage = page;
	}

	@Override
	public void getNext() 
	{
		if (noMoreData) 
		{
			// mGetType goes in the page slot here, while onLoadEnd passes mPage.
			onLoadError(null, mGetType, R.string.no_more_data);
		}   //没有更多数据
		 	else 
		{
			mGetType = 1;
			RequestParams params = new RequestParams();
			params.put("uid", "" + this.mUid);
			mPage = mPage + 1;
			params.put("page", mPage + "");
			sendReqData(params);
		}
		super.getNext();
	}

	@Override
	public void getUp() 
	{
		mGetType = 2;
		mPage = 1;
		// Cleared so that paging can start again after an empty page.
		noMoreData = false;
		RequestParams params = new RequestParams();
		params.put("uid", "" + this.mUid);
		params.put("page", Integer.valueOf(mPage));
		sendReqData(params);
		super.getUp();
	}

	@Override
	public int init(LoadListenner listenner, List<Object> list, Object extra) 
	{
		mLoadListenner = listenner;
		return 0;
	}

	@Override
	public void reload() 
	{
		super.reload();
		RequestParams params = new RequestParams();
		params.put("uid", "" + mUid);
		// A page of 0 from the constructor leaves the page parameter out.
		if (this.mPage !=0 ) 
		{
			params.put("page", "" + mPage);
		}		
		mGetType = 0;
		sendReqData(params);
	}

	private void sendReqData(RequestParams params) 
	{
		sendReqData(params, apiName, 0);
	}
	
	private void onLoadEnd(Object content, int page, int LoadType) 
	{
		// Exceptions thrown by the listener, including a null listener, are printed and swallowed.
		try 
		{
			this.mLoadListenner.onLoadEnd(content, page, LoadType);  
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private void onLoadError(Object content, int page, int LoadType) 
	{
		try 
		{
			this.mLoadListenner.onLoadError(content, page, LoadType);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onCancel()
	{
		
	}

	@Override
	public void setLoadListener(LoadListenner listenner)
	{
		this.mLoadListenner = listenner;	
	}

	@Override
	public void onSuccess(String content, int number) 
	{
		List<FriendForm> list = parserJsonArray(FriendForm.class,content);
		if (list == null) 
		{
			onLoadError(list, mGetType, R.string.server_error);
		}
		else 
		{
			
			if(list != null && list.size()>0 ){
				this.noMoreData = false;
			}else{
				this.noMoreData = true;
			}
			
			onLoadEnd(list,this.mPage,this.mGetType);
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) 
	{
		onLoadError(null, mGetType, R.string.slow_network );
	}

}
