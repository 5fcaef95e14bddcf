/*
 * Exposes an AnchorInfoPresenter to callers that look it up directly.
 */
package com.duanqu.qupai.component;

import com.duanqu.qupai.presenter.AnchorInfoPresenter;

public interface AnchorInfoComponent {

    AnchorInfoPresenter getAnchorInfoPresenter();
}
