/*
 * Result hook for HttpClient.doPost: the trimmed body on HTTP 200, otherwise the status code and
 * an optional error.
 */
package com.duanqu.qupai.detect.connection.http;

public interface HttpCallback {
	void onSuccess(String content);
	void onFailed(int code, Throwable e);
}
