/*
 * Receives either the parsed resolve response or the error that stopped the resolve.
 */
package com.duanqu.qupai.detect.connection;

public interface DomainResolveCallback {
	void onSuccess(DomainResolveResponse resolveResponse);
	void onFailed(Throwable error);
}
