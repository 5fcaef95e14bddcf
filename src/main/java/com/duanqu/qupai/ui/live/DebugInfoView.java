/*
 * Receives each newly sampled dynamic debug form for on-screen display.
 */
package com.duanqu.qupai.ui.live;

import com.duanqu.qupai.bean.LiveDebugDynamicForm;

/**
 * 获取到直播详情动态数据
 */
public interface DebugInfoView {

	void updateDynamicInfo(LiveDebugDynamicForm form);
}
