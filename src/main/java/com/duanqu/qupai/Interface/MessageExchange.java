/*
 * Exposes a message subject and a way to reset unread message counts by request and result code.
 */
package com.duanqu.qupai.Interface;

/**
 * 用来重置未读消息数
 */

public interface MessageExchange {

	public MessageSubject getMessageProvider();

	public void clearUnreadMessageNumber(int requestCode, int resCode);
}
