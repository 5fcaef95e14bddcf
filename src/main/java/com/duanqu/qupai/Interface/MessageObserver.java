/*
 * Callback that observers implement to receive a NotificationForm pushed to them by a subject.
 */
package com.duanqu.qupai.Interface;

import com.duanqu.qupai.bean.NotificationForm;

/**
 * 观察者接口 控件要注册到这个上面去
 */

public interface MessageObserver {

	public void update(NotificationForm form);
}
