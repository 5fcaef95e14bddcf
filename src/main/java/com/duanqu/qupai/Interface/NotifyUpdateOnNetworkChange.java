/*
 * Callback passing a network type code so a screen can reload after connectivity changes.
 */
package com.duanqu.qupai.Interface;

/**
 * 当网络状态改变的时候 界面需要进行重新加载
 */

public interface NotifyUpdateOnNetworkChange {

	public void updateOnNetworkChange(int networkType);
}
