/*
 * Runs HttpClient.doPost on a new thread with no timeout, after building the URL from url and
 * params with HttpUtil. IOException and AssertionError are passed to the callback with code -1.
 */
package com.duanqu.qupai.detect.connection.http;

import java.io.IOException;
import java.util.Map;

public class HttpTask {

	public static void post(final String url, final Map<String, String> params, final byte[] body, 
			final HttpCallback callback, final Map<String, String> headers) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String encodedUrl = HttpUtil.generateEncodedUrl(url, params);
					HttpClient client = new HttpClient();
					client.doPost(encodedUrl, body, callback, headers, 0);
				} catch(IOException e) {
					callback.onFailed(-1, e);
				} catch(AssertionError e) {
					callback.onFailed(-1, e);
				}
			} 
		};
		
		thread.start();
	}
	
}
