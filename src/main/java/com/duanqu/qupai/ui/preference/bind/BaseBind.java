/*
 * Callbacks the bind helpers use to report start, failure and either kind of success.
 */
package com.duanqu.qupai.ui.preference.bind;

import com.duanqu.qupai.bean.BindSubmit;

/**
 * 第三方登录基类回调接口
 */
public interface BaseBind {

    public void bindSuccess(int platform);

    public void bindSuccess(BindSubmit bindSub);

    public void bindFailed();

    public void bindStart();
}
