/*
 * Asks "/mobile/code/get" for a code for the mobile number given at construction. getNext, getUp
 * and reload all send the same single "mobile" parameter and differ only in the superclass method
 * they call afterwards. The reply is judged only by its result number. 200 and 20104 both go to
 * onLoadEnd with the number itself as content, so the listener has to tell them apart; 10101 gets
 * no callback, and any other number is reported as server_error.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class GetMobileCodeLoader extends DataLoader 
{
	private String mobile;
	private String apiName = "/mobile/code/get";
	private LoadListenner mLoadListenner;

	private int state;
	
	private int mGetType = 0;
	private int mPage = 1;
	

	
	public GetMobileCodeLoader(TokenManager service, String mobile) 
	{
		super(service);
		this.mobile = mobile;
	}

	@Override
	public void getNext() 
	{
		
		RequestParams params = new RequestParams();
		// String concatenation turns a null mobile into the text "null" rather than failing.
		params.put("mobile", "" + this.mobile);
		sendReqData(params);
		super.getNext();
	}

	@Override
	public void getUp() {
		state = 1;
		RequestParams params = new RequestParams();
		params.put("mobile", "" + this.mobile);
		sendReqData(params);
		super.getUp();
	}

	@Override
	public int init(LoadListenner listenner, List<Object> list, Object extra) {
		mLoadListenner = listenner;
		return 0;
	}

	@Override
	public void reload() {
		RequestParams params = new RequestParams();
		params.put("mobile", "" + mobile);
		sendReqData(params);
		super.reload();
	}

	private void sendReqData(RequestParams params) 
	{
		sendReqData(params, apiName, 1);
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
		if (number == 200) 
		{			
			//请求数据成功
			onLoadEnd(number, this.mPage, this.mGetType);			
		}
		else if(number == 20104)
		{
			onLoadEnd(number, this.mPage, this.mGetType);	
		}
		else if(number != 10101)
		{
			// 10101 gets no callback
			onLoadError(null, mGetType, R.string.server_error);
		}
	}

	@Override
	public void onFailure(int statusCode, Throwable error, String content) 
	{
		onLoadError(null, mGetType, R.string.slow_network );
	}

}
