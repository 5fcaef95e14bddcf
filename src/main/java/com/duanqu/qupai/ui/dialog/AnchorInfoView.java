/*
 * Callbacks a presenter uses to fill an anchor profile view and to relabel its add and follow
 * buttons.
 */
package com.duanqu.qupai.ui.dialog;

import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.ui.live.BaseView;

public interface AnchorInfoView extends BaseView {
    void changeAddButtonSytle(int btnTxtResId, boolean clickable);

    void changeFollowButtonStyle(int btnTxtResId);

    void showAnchorInfo(SubscriberDetailForm subscriberDetailForm);
}
