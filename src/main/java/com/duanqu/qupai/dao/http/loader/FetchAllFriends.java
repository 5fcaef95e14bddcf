/*
 * Requests one page of a user's friend list from /friends/list, parsed by FriendsParser. The uid
 * and the page are read by position from params.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.FriendsParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FetchAllFriends extends HttpLoader {

	public FetchAllFriends(TokenClient tokenClient) {
		super(tokenClient);
	}

	@Override
	public void init(LoadListenner listenner,ProgressListener progressListener,List<Object> params) {
		RequestParams p = new RequestParams();
		// Joining with "" turns the values into strings, so [1001, 2] gives uid=1001 and page=2,
		// and a null gives "null".
		p.put("uid", "" + params.get(0));
		p.put("page", "" + params.get(1));
		RequestVo.Builder builder = new RequestVo.Builder("/friends/list", listenner);
		builder.buildParams(p);
		vo = builder.buildParser(new FriendsParser()).build();
	}
	

}
