/*
 * Delivers all successful speed-probe results with the fastest one, or each error as it happens.
 */
package com.duanqu.qupai.detect.connection;

import java.util.List;

public interface SpeedDetectCallback {
	void onDetectResult(List<SpeedDetectResult> detectResultList, SpeedDetectResult fastestDetectResult);
	void onError(Throwable e);
}
