/*
 * Pages through "/user/center/forward" for a user id supplied through init and parses each page
 * into ActionForm items. init sets the listener, the uid and a saved object, and that saved object
 * is returned as the page argument of onLoadEnd. mGetType (0 for reload, 1 for getNext, 2 for
 * getUp), mPage and noMoreData are shared between the request methods and onSuccess. An empty page
 * makes the next getNext report no_more_data instead of sending, until getUp resets page and flag.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UserCenterForwardLoader extends DataLoader{

	private String apiName = "/user/center/forward";
	private LoadListenner mLoadListenner;

	private int mGetType = 0;
	int mInit = -1;
	private int mPage = 1;
	private Long uid;
	private boolean noMoreData;
	private Object mSaveObj;

	public UserCenterForwardLoader(TokenManager mTokenManager) {
		super(mTokenManager);
	}
	
	@Override
	public void getNext() {
		// When the previous page was empty, the listener gets no_more_data and no request is sent.
		if(noMoreData)
			onLoadError(null, mGetType, R.string.no_more_data);
		else{
			mGetType = 1;
			// The page advances before the request, so from page 1 the first getNext asks for page
			// 2.
			mPage ++;
			RequestParams params = new RequestParams();
			params.put("page",""+mPage);
			params.put("uid",""+uid);
			sendReqData(params);
		}
		super .reload();
	}

	@Override
	public void getUp() {
		mGetType = 2;
		mPage = 1;
		// Clearing the flag along with resetting to page 1 lets paging start over after a refresh.
		noMoreData = false;
		RequestParams params= new RequestParams();
		params.put("page",Integer.valueOf(mPage));
		params.put("uid",""+uid);
		sendReqData(params);
		super.getUp();
	}

	@Override
	public int init(LoadListenner listener, List<Object> args,
			Object saveObj) {
		mInit = 1;
		mLoadListenner = listener;
		
		if(args!=null&&args.size()>0){
			// The first argument must be a Long; with no arguments uid stays null and is sent as
			// "null".
			uid = (Long) args.get(0);
		}
		mSaveObj = saveObj;
		return mInit;
	}
	public void reload() {
		mGetType = 0;
		RequestParams params = new RequestParams();
		params.put("uid",""+uid);
		// The current page is reused, so a reload after one getNext requests page 2 again.
		params.put("page",Integer.valueOf(mPage));
		sendReqData(params);
		super.reload();
	}
	private void sendReqData(RequestParams params){
		sendReqData(params,apiName,0);
	}

	@Override
	public void onSuccess(String content, int code) {
		List<ActionForm> list = parserJsonArray(ActionForm.class, content);
		if(list == null){
			onLoadError(list, mGetType, R.string.server_error);
		}else {
			// An empty list ends paging but is still delivered to the listener.
			if(list!=null&&list.size()>0){
				noMoreData = false;
			}else{
				noMoreData = true;
			}
			onLoadEnd(list,mSaveObj, mGetType);
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) {
		// Unlike a response error, which passes mGetType, a failure here passes the HTTP status
		// code and the server_error message.
		onLoadError(error,statusCode,R.string.server_error);
	}

	@Override
	public void onCancel() {
	}
	
	//加载结束调用方法
	private void onLoadEnd(Object data,Object page, int operation) {
		// Exceptions thrown by the listener, including the one raised when none was set, are
		// printed and not rethrown.
		try{
			mLoadListenner.onLoadEnd(data,page, operation);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//加载错误调用方法
	private void onLoadError(Object data,int statusCode,int messgae) {
		try{
			mLoadListenner.onLoadError(data,statusCode, messgae);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
