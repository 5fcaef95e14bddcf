/*
 * Keeps a list of observers and passes each notification to all of them in the order they were
 * added. Adding the same observer twice means it is notified twice.
 */
package com.duanqu.qupai.utils;

import java.util.ArrayList;

/***
 * 提供观察者发送消息给观察者
 *
 *
 */

@Deprecated
public class Observable {

    private final ArrayList<Observer> _ObserverList = new ArrayList<Observer>();

    public void addObserver(Observer obs) {
        if (obs == null)
            throw new NullPointerException();
        _ObserverList.add(obs);
    }

    /***
     * 移除观察者，传入null时移除全部
     *
     * @param obs
     */
    public void removeObserver(Observer obs) {
        // ArrayList.remove drops only the first matching entry, so an observer added twice stays
        // registered once.
        if (obs == null)
            _ObserverList.clear();
        else
            _ObserverList.remove(obs);
    }

    /***
     * 通知观察者，返回消息
     */
    public void notifyObservers(Object content) {
        // The list is walked with an iterator, so an observer that adds or removes observers
        // inside update causes ConcurrentModificationException.
        for (Observer obs : _ObserverList) {
            obs.update(this, content);
        }
    }
}
