package com.duanqu.qupai.share;

/**
 * 思路：
 * 1.共享基本内容使用ShareModel来设置
 * 2.ShareLauncher 子类各自实现LW、WX、QQ、微博驱动，同时也提供错误码、和share type常量类。
 * 3.ShareLauncherFactory负责创建分享到指定媒介的启动器。
 */
public interface ShareLauncher {

    //表示默认的分享类型
    String SHARE_NONE = "none";

    //表示mv的分享类型
    String SHARE_MV = "mv";

    //表示字体文件的分享类型
    String SHARE_FONT = "font";

    String SHARE_DIY_CATEGORY = "diyCategory";

    int ERROR_CODE_NOT_INSTALLED = -2;

    int ERROR_CODE_UNKNOWN = -1;

    /**
     * @return error code.
     */
    int shareTo(ShareModel shareModel);
}
