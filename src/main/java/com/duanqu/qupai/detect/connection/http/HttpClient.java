/*
 * Sends one POST with HttpURLConnection, writing the given bytes and reading a 200 response as
 * UTF-8 text for the callback. The open connection is also kept in a volatile field.
 * interruptHttpRequest, run from another thread, disconnects it to break off a blocked write or
 * read.
 */
package com.duanqu.qupai.detect.connection.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpClient {

	private volatile HttpURLConnection urlConn;
	
	public void doPost(String url, byte[] body, HttpCallback httpCallback, Map<String, String> headers, int writeTimeOut) throws IOException {
		URL url2 = new URL(url);
		HttpURLConnection urlConn = (HttpURLConnection) url2.openConnection();
		this.urlConn = urlConn;
		urlConn.setDoOutput(true);
		urlConn.addRequestProperty("cache-control", "no-cache");
		// A timeout of 0 or less keeps the HttpURLConnection defaults; otherwise the same
		// milliseconds bound both connecting and each read.
		if(writeTimeOut > 0) {			
			urlConn.setConnectTimeout(writeTimeOut);
			urlConn.setReadTimeout(writeTimeOut);
		}
		urlConn.setUseCaches(false);
		
		if(headers != null) {
			Iterator<String> it = headers.keySet().iterator();
			while(it.hasNext()) {
				String key = it.next();
				String value = headers.get(key);
				urlConn.addRequestProperty(key, value);
			}
		}
		
		BufferedOutputStream os = null;
		try {
		os = new BufferedOutputStream(urlConn.getOutputStream());
		os.write(body);
		os.flush();
		
		// Blocks until the server answers, which happens only after the whole body has been
		// written.
		int code = urlConn.getResponseCode();
		if(code == HttpURLConnection.HTTP_OK) {
			BufferedInputStream is = new BufferedInputStream(urlConn.getInputStream());
			byte b[] = new byte[1024];

			StringBuilder builder = new StringBuilder("");

			int len;
			// Reads until end of stream; the text is trimmed before being handed on.
			while ((len = is.read(b)) > 0) {
				String temp = new String(b, 0, len, "UTF-8");
				builder.append(temp);
			}

			is.close();
			os.close();
			os = null;
			
			if(httpCallback != null) {
				httpCallback.onSuccess(builder.toString().trim());
			}
		} else {
			// Any other status goes to onFailed with a null Throwable instead of throwing.
			httpCallback.onFailed(code, null);
		}
		} finally {
			try {
				if(os != null) {
					os.close();
				}
			} finally {
				// The nested finally makes disconnect run even when closing the stream throws.
				urlConn.disconnect();
			}
		}
	}
	
	/**
	 * A local copy of the volatile field keeps the null check and the disconnect on the same
	 * connection.
	 */
	public void interruptHttpRequest() {
		HttpURLConnection conn = urlConn;
		if(conn != null) {
			conn.disconnect();
			urlConn = null;
		}
	}
}
