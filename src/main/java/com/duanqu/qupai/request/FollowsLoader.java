/*
 * Loads a paged list of users, either from a user's follows ("/user/follows") or, when init sets a
 * non-default type, from "/recommend/users/hot/index". The type is read from the first element of
 * the list passed to init, so init must run before any request if the hot list is wanted. getNext,
 * getUp and reload add parameters only for the default type, so the hot list request goes out with
 * empty parameters. Parsed FriendForm lists go to the listener, and an empty list stops further
 * getNext requests until getUp.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FollowsLoader extends DataLoader 
{
	private long mUid;
	
	private boolean noMoreData;
	private String apiNamedefault = "/user/follows";
	private String apiNameDaran = "/recommend/users/hot/index";
	/**
	 * Values for mType; any value other than REQUEST_DEFAULT selects the hot list endpoint.
	 */
	public static final int REQUEST_DEFAULT = 0;
	public static final int REQUEST_TOP_DARAN = 1;
	private int mType;
	private String mToken;
	private LoadListenner mLoadListenner;
	
	private int mGetType = 0;
	private int mPage = 1;

	private int state;
	public FollowsLoader(TokenManager service, long uid, int page) 
	{
		super(service);
		mUid = uid;	
		mPage = page;
	}

	@Override
	public void getNext() 
	{
		if (noMoreData) {
			onLoadError(null, mGetType, R.string.no_more_data);
		}   //没有更多数据
		 	else{
			mGetType = 1;
			state = 2;
			RequestParams params = new RequestParams();
			// For the hot list no page is sent, so each getNext sends the same empty request.
			if (mType == REQUEST_DEFAULT) {
				params.put("uid", "" + this.mUid);
				mPage = mPage + 1;
				params.put("page", mPage + "");				
			}
			sendReqData(params);
		}
		super.getNext();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		state = 1;
		mPage = 1;
		// Cleared so paging can start again after an empty page.
		noMoreData = false;
		RequestParams params = new RequestParams();
		if (mType == REQUEST_DEFAULT) {
			params.put("uid", "" + this.mUid);
			params.put("page", Integer.valueOf(mPage));
		}
		sendReqData(params);
		super.getUp();
	}

	@Override
	public int init(LoadListenner listenner, List<Object> list, Object extra) {
		mLoadListenner = listenner;
		if (list != null) {
			// The first element must be an Integer; an empty list throws.
			mType = (Integer)list.get(0);
		} 
		return 0;
	}

	@Override
	public void reload() {
		RequestParams params = new RequestParams();
		if (mType == REQUEST_DEFAULT) {
			params.put("uid", "" + mUid);
			// A page of 0 from the constructor leaves the page parameter out.
			if (this.mPage !=0 ) {
				params.put("page", "" + mPage);
			}			
		}
		state = 0;
		sendReqData(params);
		super.reload();
	}

	private void sendReqData(RequestParams params) 
	{
		String apiName = apiNamedefault;
		if (mType != REQUEST_DEFAULT) {
			apiName = apiNameDaran;
		}
		sendReqData(params, apiName, 0);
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
			
			// The page slot carries mType rather than mPage.
			onLoadEnd(list,mType,this.mGetType);
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) 
	{
		onLoadError(null, mGetType, R.string.slow_network );
	}

}
