/*
 * Thin wrapper that hands data and expand or collapse calls to an ExpandShareView built on the
 * given parent. finish only collapses the view, and isExpand reports the view's own state.
 */
package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.view.ViewGroup;

import com.duanqu.qupai.dao.bean.SubstanceForm;

/**
 * 扩展分享菜单
 */
public class ExpandShareMenu {

    private ExpandShareView shareView;

    public ExpandShareMenu(Context context, ViewGroup parent) {
        shareView = new ExpandShareView(context, parent);
    }

    public void setData(SubstanceForm substance) {
        shareView.setData(substance);
    }

    public boolean isExpand() {
        return shareView.isExpand();
    }

    public void expand() {
        shareView.expand();
    }

    public void collapse() {
        shareView.collapse();
    }

    public void finish() {
        collapse();
    }
}
