/*
 * Manages four share toggle buttons (Weibo, WeChat Moments, WeChat, QZone) in a live or preview
 * layout. Each button's activated look is kept in step with a selection flag, and every change is
 * reported through ThirdPlatStateListener. setShareLayout reads the user's bound accounts from the
 * token manager, waiting for it when it is not ready, and presets selections from them. Clicks
 * toggle a platform. Moments, WeChat and QZone exclude one another, and turning one on shows a
 * ShareTutorial balloon that the handler removes after three seconds. A click on an unbound Sina
 * or QQ starts a bind flow, and its bindSuccess callback records the binding and repeats the
 * toggle.
 */
package com.duanqu.qupai.ui.live;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.BindSubmit;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.share.WeChatEntity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.BaseBind;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.preference.bind.TencentBindEntry;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.List;

public class ThirdPlatBindHelper implements View.OnClickListener,BaseBind {
    /**
     * Created lazily on the first click in setShareBtnState; the handler reads it to dismiss the
     * tip.
     */
    public ShareTutorial shareTutorial;
    private BaseActivity mContext;
    private boolean isLive;
    private ImageButton wbBtn; // 微博
    private ImageButton groupBtn;// 朋友圈
    private ImageButton wtBtn;// 微信
    private ImageButton qzBtn;// QQ空间
    /**
     * These flags mirror the buttons' activated state. setThirdPlatState writes them without
     * touching the buttons, and setUserValue applies them later in preview mode.
     */
    private boolean wbSelect;
    private boolean groupSelect;
    private boolean qzSelect;
    private boolean wtSelect;
    private ThirdPlatStateListener mListener;
    /**
     * These flags decide whether a click on Weibo or QZone toggles the selection or starts
     * binding; they are set from the bind list or from bindSuccess.
     */
    private boolean isSinaBind;
    private boolean isQQBind;
    private TokenClient mTokenClient;
    private List<BindForm> mBindList;
    public SinaBindEntry sinaBind;
    private TencentBindEntry tencentBind;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this helper, so the
     * delayed dismissal runs on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TUTORIAL_DISPEAR:
                    if (shareTutorial != null) {
                        shareTutorial.onTouch();
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Codes 3 and 4 are the values that ShareTutorial checks. bindSuccess compares its openType
     * against PLAT_SINA, and anything else counts as QQ.
     */
    public static final int PLAT_SINA = 1;

    public static final int PLAT_QQ = 2;

    public static final int PLAT_GROUP = 3;

    public static final int PLAT_WECHAT = 4;

    /** 提示框持续3秒消失 */
    private static final int MSG_TUTORIAL_DISPEAR = 1;

    /**
     * The tutorial tip stays for 3000 ms before MSG_TUTORIAL_DISPEAR dismisses it.
     */
    private static final int MSG_TUTORIAL_DISPEAR_DELAY = 3 * 1000;

    public void setThirdStateListener(ThirdPlatStateListener listener) {
        this.mListener = listener;
    }

    public interface ThirdPlatStateListener {
        /**
         * 分享参数回掉
         *
         * @param type
         * @param isSelect
         */
        void setThirdState(int type, boolean isSelect);
    }

    public ThirdPlatBindHelper(BaseActivity context, View rootView, SinaBindEntry sinaBind,
                               boolean isLive) {
        this.mContext = context;
        this.isLive = isLive;
        this.sinaBind = sinaBind;
        // Buttons are wired at once, so rootView must contain the ids of the chosen layout;
        // otherwise findViewById returns null and setOnClickListener throws.
        initShareView(rootView, isLive);
    }

    /**
     * 设置三方按钮选中状态
     */
    public void setThirdPlatState(boolean wb, boolean group, boolean wt, boolean qz) {
        // Only the flags change here; the buttons follow when setUserValue runs after the bind
        // list loads in preview mode.
        wbSelect = wb;
        groupSelect = group;
        wtSelect = wt;
        qzSelect = qz;
    }

    public void setFirstCreatePref() {
        AppGlobalSetting sp = new AppGlobalSetting(mContext);
        boolean isFirstLive = sp.getBooleanGlobalItem(
                "com.duanqu.qupai.assets.live.is_first_create", true);
        // Sets the first-create flag to false. setBindList reads it with a default of true, so
        // live mode preselects Moments only while this has not yet run.
        if (isFirstLive) {
            sp.saveGlobalConfigItem("com.duanqu.qupai.assets.live.is_first_create", false);
        }

    }

    private void initShareView(View view, boolean isLive) {
        if (isLive) {
            wbBtn = (ImageButton) view.findViewById(R.id.share_live_sina);
            groupBtn = (ImageButton) view.findViewById(R.id.share_live_group);
            wtBtn = (ImageButton) view.findViewById(R.id.share_live_wechat);
            qzBtn = (ImageButton) view.findViewById(R.id.share_live_qzone);
        } else {
            wbBtn = (ImageButton) view.findViewById(R.id.share_preview_sina);
            groupBtn = (ImageButton) view.findViewById(R.id.share_preview_group);
            wtBtn = (ImageButton) view.findViewById(R.id.share_preview_wechat);
            qzBtn = (ImageButton) view.findViewById(R.id.share_preview_qzone);
        }
        wbBtn.setOnClickListener(this);
        groupBtn.setOnClickListener(this);
        wtBtn.setOnClickListener(this);
        qzBtn.setOnClickListener(this);
    }

    public void setShareLayout() {

        // The token manager can be null before it is ready; in that case a callback defers reading
        // the bind list until it becomes available.
        mTokenClient = mContext.getTokenClient();
        if(mTokenClient.getTokenManager() == null) {
            mContext.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                public void onTokenManagerAvailable() {
                    mBindList = mTokenClient.getTokenManager()
                            .getBindList();
                    setBindList();
                }
            });
        } else {
            mBindList = mTokenClient.getTokenManager().getBindList();
            setBindList();
        }

    }

    private void setUserValue() {
        // Pushes all four flags onto the buttons; this is reached only from setBindList in preview
        // mode.
        if (wbSelect) {
            wbBtn.setActivated(true);
        } else {
            wbBtn.setActivated(false);
        }

        if (groupSelect) {
            groupBtn.setActivated(true);
        } else {
            groupBtn.setActivated(false);
        }

        if (wtSelect) {
            wtBtn.setActivated(true);
        } else {
            wtBtn.setActivated(false);
        }

        if (qzSelect) {
            qzBtn.setActivated(true);
        } else {
            qzBtn.setActivated(false);
        }
    }

    private void setBindList() {
        // A null list changes nothing, and the buttons keep their current state.
        if (mBindList != null) {
            boolean isFirstLive = new AppGlobalSetting(mContext)
                    .getBooleanGlobalItem(
                            "com.duanqu.qupai.assets.live.is_first_create",
                            true);
            for (BindForm bind : mBindList) {
                // 微博
                if (bind.getOpenType() == 1) {
                    wbBtn.setActivated(true);
                    wbSelect = true;
                    if (mListener != null) {
                        mListener.setThirdState(PLAT_SINA, wbSelect);
                    }
                    isSinaBind = true;
                } else if (bind.getOpenType() == 2) {
                    isQQBind = true;
                }
            }
            // In live mode, Moments is preselected only when WeChat is installed and the
            // first-create flag is still true. In preview mode the stored flags are applied, and
            // wbSelect has already been forced true above if Sina is bound.
            if (isLive) {
                // 朋友圈
                if (WeChatEntity.isWxInstall(mContext)
                        && isFirstLive) {
                    groupBtn.setActivated(true);
                    groupSelect = true;
                    if (mListener != null) {
                        mListener.setThirdState(PLAT_GROUP,
                                groupSelect);
                    }
                }
            } else {
                setUserValue();
            }
        }
    }

    private void setShareBtnState(int plat) {
        // Built here so that showTutorialDialog always has a tutorial to use.
        if (shareTutorial == null) {
            shareTutorial = ShareTutorial.getInstance(mContext, isLive);
        }
        if (plat == PLAT_SINA) {
            // Weibo toggles on its own, without a tutorial and without clearing the other
            // platforms.
            if (isSinaBind) {
                if (wbSelect) {
                    wbBtn.setActivated(false);
                    wbSelect = false;
                } else {
                    wbBtn.setActivated(true);
                    wbSelect = true;
                }
                if (mListener != null) {
                    mListener.setThirdState(PLAT_SINA, wbSelect);
                }
            } else {
                // When Sina is unbound, the bind flow starts with this object as its callback, and
                // the selection stays unchanged until bindSuccess.
                sinaBind.setBindSuccess(this);
                sinaBind.onCreate(mContext, mTokenClient);
            }
        } else if (plat == PLAT_GROUP) {
            if (WeChatEntity.isWxInstall(mContext)) {
                if (groupSelect) {
                    groupBtn.setActivated(false);
                    groupSelect = false;
                } else {
                    // The tip is shown before the flags change. The other two exclusive platforms
                    // are then turned off so that at most one of the three stays selected.
                    showTutorialDialog(PLAT_GROUP);
                    groupBtn.setActivated(true);
                    wtBtn.setActivated(false);
                    qzBtn.setActivated(false);
                    groupSelect = true;
                    wtSelect = false;
                    qzSelect = false;
                }
                if (mListener != null) {
                    mListener.setThirdState(PLAT_GROUP, groupSelect);
                }
            } else {
                // When WeChat is not installed, only a toast is shown; no state changes and the
                // listener is not called.
                ToastUtil.showToast(mContext,
                        mContext.getString(R.string.wechat_install_not));
            }
        } else if (plat == PLAT_WECHAT) {
            if (WeChatEntity.isWxInstall(mContext)) {
                if (wtSelect) {
                    wtBtn.setActivated(false);
                    wtSelect = false;
                } else {
                    showTutorialDialog(PLAT_WECHAT);
                    wtBtn.setActivated(true);
                    groupBtn.setActivated(false);
                    qzBtn.setActivated(false);
                    wtSelect = true;
                    groupSelect = false;
                    qzSelect = false;
                }
                if (mListener != null) {
                    mListener.setThirdState(PLAT_WECHAT, wtSelect);
                }
            } else {
                ToastUtil.showToast(mContext,
                        mContext.getString(R.string.wechat_install_not));
            }
        } else if (isQQBind) {
            if (qzSelect) {
                qzBtn.setActivated(false);
                qzSelect = false;
            } else {
                showTutorialDialog(PLAT_QQ);
                qzBtn.setActivated(true);
                groupBtn.setActivated(false);
                wtBtn.setActivated(false);
                qzSelect = true;
                groupSelect = false;
                wtSelect = false;
            }
            if (mListener != null) {
                mListener.setThirdState(PLAT_QQ, qzSelect);
            }
        } else {
            // QQ binding uses the shared TencentBindEntry instance, while the Sina entry comes in
            // through the constructor.
            tencentBind = TencentBindEntry.getInstance();
            tencentBind.setBindSuccess(this);
            tencentBind.onCreate(mContext, mTokenClient);

        }
    }

    private void showTutorialDialog(int plat) {
        // Dismisses the current tip and cancels its pending dismissal, so the new tip gets the
        // full delay; a second tap at 2 s shows a tip that lasts until 5 s.
        shareTutorial.onTouch();
        mHandler.removeMessages(MSG_TUTORIAL_DISPEAR);
        shareTutorial.sendEvent(ShareTutorial.EVENT_LIVE_SHARE_ACTIVATED, plat);
        mHandler.sendEmptyMessageDelayed(MSG_TUTORIAL_DISPEAR, MSG_TUTORIAL_DISPEAR_DELAY);
    }

    @Override
    public void onClick(View v) {
        // Every view id not listed, in practice the two QZone buttons, is treated as PLAT_QQ.
        switch (v.getId()) {
            case R.id.share_preview_sina:
            case R.id.share_live_sina:
                setShareBtnState(PLAT_SINA);
                break;

            case R.id.share_preview_group:
            case R.id.share_live_group:
                setShareBtnState(PLAT_GROUP);
                break;

            case R.id.share_preview_wechat:
            case R.id.share_live_wechat:
                setShareBtnState(PLAT_WECHAT);
                break;
            default:
                setShareBtnState(PLAT_QQ);
                break;
        }
    }

    @Override
    public void bindStart() {
    }

    @Override
    public void bindFailed() {
    }

    @Override
    public void bindSuccess(int openType) {
        // Records the new binding, then repeats the click; because the platform now counts as
        // bound, an unselected Weibo or QZone becomes selected and is reported.
        if (openType == PLAT_SINA) {
            isSinaBind = true;
        } else {
            isQQBind = true;
        }
        setShareBtnState(openType);
    }

    @Override
    public void bindSuccess(BindSubmit bindSubmit) {

    }
}
