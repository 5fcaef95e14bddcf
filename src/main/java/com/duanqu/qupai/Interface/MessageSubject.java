/*
 * Subject half of an observer pairing around a NotificationForm, with calls to register, remove
 * and notify MessageObserver instances.
 */
package com.duanqu.qupai.Interface;

import com.duanqu.qupai.bean.NotificationForm;

/**
 * 被观察者对象
 */

public interface MessageSubject {

	public NotificationForm getNotificationForm();
    public void registerObserver(MessageObserver messageObserver);
    public void removeObserver(MessageObserver messageObserver);
    public void notifyObserver();
}
