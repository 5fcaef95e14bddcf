package com.duanqu.qupai.utils;

/***
 * 接收Observable发出的消息
 */
public interface Observer {

    void update(Observable observable, Object content);
}
