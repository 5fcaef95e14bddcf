/*
 * Opens an SMS whose body is the description followed directly by the share URL, with no
 * separator.
 */
package com.duanqu.qupai.share;

import com.duanqu.qupai.utils.MobileUtil;

public class ShareToSMS implements ShareLauncher {

    @Override
    public int shareTo(ShareModel shareModel) {
        MobileUtil.sendSMS("", shareModel.getDescription() + shareModel.getShareUrl(), shareModel.getActivity());
        return 0;
    }
}
