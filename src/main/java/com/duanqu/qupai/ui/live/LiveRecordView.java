/*
 * Callbacks a live broadcast screen implements so it can be switched between the create and live
 * views, show close tips, traffic warnings and the interruption dialog, and report its screen
 * rotation and focus view.
 */
package com.duanqu.qupai.ui.live;

import android.view.View;

import com.duanqu.qupai.dao.bean.NewLiveForm;

public interface LiveRecordView extends BaseView {
    //显示创建直播界面View
    void showCreateView();

    //显示直播界面View
    void showRecordView(NewLiveForm form);

    View autoFocusView();

    //直播关闭提示
    void showLiveCloseTip(int type, int userCount, int duration);

    //直播已经关闭
    void liveClose(int type, int userCount, int duration);

    //获取当前屏幕方向
    int getScreenRotation();

    //显示流量过大警告
    void showLiveWarning();

    //显示直播中断Dialog
    void showRecordInterruptView();

    //隐藏直播中断Dialog
    void hideRecordInterruptView();
}
