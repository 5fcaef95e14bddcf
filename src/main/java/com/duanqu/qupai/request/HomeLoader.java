/*
 * Pages through the "/user/timeline" feed, filtered by a type string, and sends each parsed
 * ActionForm list to the listener. setmType switches the filter and resets paging without sending
 * anything, so a reload, getUp or getNext must follow. reload and getUp ask for page 1, getNext
 * asks for the following page, and mGetType tags each reply with the call that made it (0, 1 or
 * 2). Only a result number of 200 is parsed, and an empty page sets noMoreData, which makes
 * getNext report no_more_data until getUp or setmType clears it.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class HomeLoader extends DataLoader 
{
	private LoadListenner mLoadListenner;
	private String apiName = "/user/timeline";
	private int mGetType = 0;

	private boolean noMoreData;
	
	/**
	 * Sent as is; nothing checks it against ALL, FRIEND or SELFISH.
	 */
	private String mType = "all";
	public static final String ALL = "all";
	public static final String FRIEND = "friend";
	public static final String SELFISH = "private";
	
	private int mPage = 1;
	int mInit = -1;
	
	public HomeLoader(TokenManager service) 
	{
		super(service);
	}
	
	private void onLoadEnd(Object content, int page, int LoadType) 
	{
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
	public void getNext() 
	{
		super.getNext();
		if (noMoreData) 
		{
			onLoadError(null, mGetType, R.string.no_more_data);
		}   //没有更多数据
		 	else 
		{
			mGetType = 1;
			// From page 1 after reload or getUp, the first getNext asks for page 2.
			mPage = mPage + 1;
			RequestParams params = new RequestParams();
			params.put("page", "" + mPage);
			params.put("type", mType);
			sendReqData(params, 0);
		}
	}

	@Override
	public void getUp()
	{
		super.getUp();
		mGetType = 2;
		noMoreData= false;
		mPage = 1;
		RequestParams params = new RequestParams();
		params.put("page", Integer.valueOf(mPage));
		params.put("type", mType);
		sendReqData(params, 0);
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
		noMoreData = false;
		mPage = 1;
	}

	@Override
	public int init(LoadListenner listenner, List<Object> list, Object extra) 
	{
		mInit = 1;
		mLoadListenner = listenner;
		return mInit;
	}

	@Override
	public void reload() 
	{
		super.reload();
		mGetType = 0;
		mPage = 1;
		RequestParams params = new RequestParams();
		// No page parameter is sent here even though mPage is reset to 1.
		params.put("type", mType);
		sendReqData(params, 0);
	}
	
	
	private void sendReqData(RequestParams params, int type) 
	{
		sendReqData(params, apiName, 0);
	}

	@Override
	public void onCancel() 
	{

	}

	@Override
	public void setLoadListener(LoadListenner listenner) 
	{
		mLoadListenner = listenner;
	}

	@Override
	public void onSuccess(String content, int number) 
	{
		if (number == 200) {
			List<ActionForm> list = parserJsonArray(ActionForm.class, content);
			if (list == null) {
				//请求数据错误
				if (number != 10101) {
					onLoadError(list, mGetType, R.string.server_error);					
				}	
			} else {
				//请求数据正确
				if (list.size() > 0) {
					this.noMoreData = false;
				} else {
					this.noMoreData = true;
				}
				onLoadEnd(list, this.mPage, this.mGetType);		
			}
		} else {
			// Any number other than 200 and 10101 is reported as server_error; 10101 gets no
			// callback.
			if (number != 10101) {				
				onLoadError(null, mGetType, R.string.server_error);
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) 
	{
		// The status code goes in the content slot.
		onLoadError(statusCode, mGetType, R.string.slow_network );
	}
	
	

}
