/*
 * Maps the SHARE_MODE_ constants to ShareLauncher implementations, and newInstance builds a new
 * launcher on each call. Laiwang and plain WeChat modes pass the mode into the launcher's
 * constructor so it can pick its scene. The other WeChat, QQ, SMS and Weibo modes each map to a
 * no-argument class per content kind.
 */
package com.duanqu.qupai.share;

@SuppressWarnings("unused")
public class ShareLauncherFactory {

    /**
     * Values run from 1 to 19 with no 8; the numbers matter only as switch keys in newInstance and
     * in LWShareLauncherImpl.
     */
    public static final int SHARE_MODE_LW_DYNAMICS = 1;
    public static final int SHARE_MODE_LW_FRIENDS = 2;
    public static final int SHARE_MODE_QZONE = 3;
    public static final int SHARE_MODE_WX_DYNAMICS = 4;
    public static final int SHARE_MODE_WX_FRIENDS = 5;
    public static final int SHARE_MODE_QQ_FRIENDS = 6;
    public static final int SHARE_MODE_WX_DYNAMICS_IMAGE = 7;
    public static final int SHARE_MODE_WX_FRIENDS_IMAGE = 10;

    public static final int SHARE_MODE_WX_DYNAMICS_VIDEO = 9;
    public static final int SHARE_MODE_WX_FRIENDS_VIDEO = 11;
    public static final int SHARE_MODE_WX_FRIENDS_GIF = 12;
    public static final int SHARE_MODE_QQ_FRIENDS_IMAGE = 13;
    public static final int SHARE_MODE_QQ_FRIENDS_VIDEO = 14;
    public static final int SHARE_MODE_QQ_FRIENDS_GIF = 15;
    public static final int SHARE_MODE_SMS = 16;
    public static final int SHARE_MODE_SINA_WEIBO = 17;
    public static final int SHARE_MODE_TENCENT_WEIBO = 18;
    public static final int SHARE_MODE_MEIPAI = 19;

    /**
     * Any mode without a case, for example 8, reaches the default and throws
     * IllegalArgumentException instead of returning null.
     */
    public ShareLauncher newInstance(int shareMode) {
        ShareLauncher shareLauncher;
        switch (shareMode) {
            case SHARE_MODE_LW_DYNAMICS:
            case SHARE_MODE_LW_FRIENDS:
                // Both Laiwang modes share one class; its constructor turns the mode into the
                // scene string.
                shareLauncher = new LWShareLauncherImpl(shareMode);
                break;

            case SHARE_MODE_QZONE:
                shareLauncher = new QzoneShareLauncherImpl();
                break;

            case SHARE_MODE_WX_DYNAMICS:
            case SHARE_MODE_WX_FRIENDS:
                shareLauncher = new WXShareLauncherImpl(shareMode);
                break;
            case SHARE_MODE_QQ_FRIENDS:
                shareLauncher = new QqShareLauncherImpl();
                break;
            case SHARE_MODE_WX_DYNAMICS_IMAGE:
            case SHARE_MODE_WX_FRIENDS_IMAGE:
                // The dynamics and friends image modes produce the same class with no mode
                // argument; the same holds for the two video modes below.
                shareLauncher = new ShareToWXForImage();
                break;
            case SHARE_MODE_WX_DYNAMICS_VIDEO:
            case SHARE_MODE_WX_FRIENDS_VIDEO:
                shareLauncher = new ShareToWXForVideo();
                break;
            case SHARE_MODE_WX_FRIENDS_GIF:
                shareLauncher = new ShareToWXForGIF();
                break;
            case SHARE_MODE_QQ_FRIENDS_IMAGE:
                shareLauncher = new ShareToQQForImage();
                break;
            case SHARE_MODE_QQ_FRIENDS_VIDEO:
                shareLauncher = new ShareToQQForVideo();
                break;
            case SHARE_MODE_QQ_FRIENDS_GIF:
                shareLauncher = new ShareToQQForGif();
                break;
            case SHARE_MODE_SMS:
                shareLauncher = new ShareToSMS();
                break;
            case SHARE_MODE_SINA_WEIBO:
                shareLauncher = new ShareToSinaWeibo();
                break;
            case SHARE_MODE_TENCENT_WEIBO:
                shareLauncher = new ShareToTencentWeibo();
                break;
            default:
                throw new IllegalArgumentException(shareMode + " unsupported mode");
        }
        return shareLauncher;
    }
}
