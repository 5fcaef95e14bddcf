/*
 * Resolves host names by POSTing them to an HTTP resolve endpoint and mapping the JSON reply onto
 * DomainResolveResponse with Jackson. Every overload ends in the four-argument array version,
 * defaulting to RESOLVE_URL when no URL is given. That version builds an optional clientIp
 * parameter and a tab-separated body and hands both to HttpTask, which runs the request on a new
 * thread. Both DomainResolveCallback methods are therefore called on that worker thread, not the
 * caller's.
 */
package com.duanqu.qupai.detect.connection;

import com.duanqu.qupai.detect.connection.http.HttpCallback;
import com.duanqu.qupai.detect.connection.http.HttpTask;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpDNSResolve {

	private final static String KEY_CLIENT_IP = "clientIp";
	private final static String RESOLVE_URL = "http://umc.danuoyi.alicdn.com/multi_dns_resolve";
	
	/**
	 * 域名解析
	 * @param clientIp	客户端IP，可为空
	 * @param hosts		待解析的域名
	 * @param resolveUrl	域名解析API
	 * @param resolveCallback	域名解析回调
	 */
	public static void domainResolve(String clientIp, String[] hosts, String resolveUrl, final DomainResolveCallback resolveCallback) {
		// params stays null when no client IP is given, so no parameter map goes to HttpTask.
		Map<String, String> params = null;
		if(clientIp != null) {
			params = new HashMap<String, String>();
			params.put(KEY_CLIENT_IP, clientIp);
		}
		
		HttpTask.post(resolveUrl, params, generateBody(hosts), new HttpCallback() {

			@Override
			public void onSuccess(String content) {
				System.out.println(content);
				
				// A null or empty body counts as a failure, not an empty success; with a null
				// callback the response is simply dropped.
				if(resolveCallback != null && content != null && !"".equals(content)) {
					ObjectMapper mapper = new ObjectMapper(); 				
					try {
						DomainResolveResponse	resolveResponse = mapper.readValue(content, DomainResolveResponse.class);
						resolveCallback.onSuccess(resolveResponse);
					} catch (JsonParseException e) {
						// JsonParseException and JsonMappingException are both IOException
						// subclasses, so every parse failure reaches onFailed the same way.
						resolveCallback.onFailed(e);
					} catch (JsonMappingException e) {
						resolveCallback.onFailed(e);
					} catch (IOException e) {
						resolveCallback.onFailed(e);
					}
				} else if(resolveCallback != null) {
					resolveCallback.onFailed(new IOException("Empty response body"));
				}
			}

			@Override
			public void onFailed(int code, Throwable e) {
				// For a non-200 status HttpClient passes a null Throwable, so onFailed can be
				// called with null; transport errors from HttpTask arrive with code -1 and the
				// exception.
				if(resolveCallback != null) {
					resolveCallback.onFailed(e);
				}
			}
			
		}, null);
	}
	/**
	 * 
	 * @param clientIp	客户端IP，可为空
	 * @param host		待解析的域名
	 * @param resolveCallback	域名解析回调
	 */
	public static void domainResolve(String clientIp, String host, final DomainResolveCallback resolveCallback) {
		String[] hosts = new String[] {host};
		domainResolve(clientIp, hosts, RESOLVE_URL, resolveCallback);
	}
    public static void domainResolve(String clientIp, String host, String resolveUrl, final DomainResolveCallback resolveCallback) {
        String[] hosts = new String[] {host};
        domainResolve(clientIp, hosts, resolveUrl, resolveCallback);
    }
	
	/**
	 * 
	 * @param host		待解析的域名
	 * @param resolveCallback	域名解析回调
	 */
	public static void domainResolve(String host, final DomainResolveCallback resolveCallback) {
		String[] hosts = new String[] {host};
		domainResolve(null, hosts, RESOLVE_URL, resolveCallback);
	}
	/**
	 * 
	 * @param clientIp	客户端IP，可为空
	 * @param hosts		待解析的域名
	 * @param resolveCallback	域名解析回调
	 */
	public static void domainResolve(String clientIp, String[] hosts, final DomainResolveCallback resolveCallback) {
		domainResolve(clientIp, hosts, RESOLVE_URL, resolveCallback);
	}
	/**
	 * 
	 * @param hosts		待解析的域名
	 * @param resolveCallback	域名解析回调
	 */
	public static void domainResolve(String[] hosts, final DomainResolveCallback resolveCallback) {
		domainResolve(null, hosts, RESOLVE_URL, resolveCallback);
	}
	
	/**
	 * Puts a tab after every host, e.g. {"a.com", "b.com"} gives "a.com\tb.com\t"; a null or empty
	 * array yields a null body, and the bytes use the platform default charset.
	 */
	private static byte[] generateBody(String[] hosts) {
		byte[] body = null;
		if(hosts != null) {			
			StringBuilder hostBuilder = new StringBuilder("");
			for(String host : hosts) {
				hostBuilder.append(host).append("\t");
			}
			if(!"".equals(hostBuilder.toString())) {
				body = hostBuilder.toString().getBytes();
			}
		}
		return body;
	}
}
