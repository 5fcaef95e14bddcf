/*
 * Builds a request URL by joining HOST with a path chosen by index from a list filled once in a
 * static block.
 */
package com.duanqu.qupai.request;

import java.util.ArrayList;

public class RequestUrl {
	protected static final String HOST = "http://192.168.10.204:8080/duanqu";
	private static ArrayList<String> serverInterfaces = new ArrayList<String>();
	
	static{
		serverInterfaces.add("/duanqu/user/timeline");//0
	}
	
	/*
	 * 获取请求的URL
	 * @interfaceIndex 接口下标
	 */
	protected static String getRequestUrl(int interfaceIndex){
		// -1 gives null. Index 0 gives HOST plus "/duanqu/user/timeline", and any other index
		// throws from ArrayList.get.
		if(interfaceIndex==-1){
			return null;
		}
		return HOST+serverInterfaces.get(interfaceIndex);
	}
}
