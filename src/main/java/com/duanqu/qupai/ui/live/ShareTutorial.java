/*
 * Shows a balloon tip over one share button, hinting that sharing to the chosen platform is on,
 * and dismisses it on request. sendEvent passes the activation event to
 * showShareBalloonTipIfNecessary. That method picks the anchor view id from the platform code and
 * from the live or preview layout, formats the hint text, and adds a BalloonTipFragment under a
 * fixed tag. Only the latest fragment is kept, so that onTouch can dismiss it once.
 */
package com.duanqu.qupai.ui.live;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;

import com.duanqu.qupai.R;
import com.duanqu.qupai.balloontip.BalloonTipFragment;

public class ShareTutorial {
    public final static int EVENT_LIVE_SHARE_ACTIVATED = 1;
    private static final String PREFS_LIVE_SHARE_TUTORIAL = "com.duanqu.qupai.tutorial.LIVE_SHARE_TUTORIAL";

    private final Activity _Activity;
    /**
     * Chooses between the share_live_* and share_preview_* anchor ids, which must match the layout
     * the buttons come from.
     */
    private final boolean _IsLive;

    private BalloonTipFragment _shareDialog;

    public ShareTutorial(Activity activity, boolean isLive) {
        _Activity = activity;
        _IsLive = isLive;
    }

    /**
     * Each call builds a new object; no instance is shared.
     */
    public static ShareTutorial getInstance(Activity mActivity, boolean isLive) {
        return new ShareTutorial(mActivity, isLive);
    }

    public void showShareBalloonTipIfNecessary(int plat) {
        String platTxt;
        int anchorId;
        // Codes 3 and 4 are the values that ThirdPlatBindHelper uses for PLAT_GROUP and
        // PLAT_WECHAT; any other code falls through to the QZone anchor.
        if (plat == 3) {
            platTxt = _Activity.getString(R.string.share_plat_wechat_group);
            if (_IsLive) {
                anchorId = R.id.share_live_group;
            } else {
                anchorId = R.id.share_preview_group;
            }
        } else if (plat == 4) {
            platTxt = _Activity.getString(R.string.share_plat_wechat_group);
            if (_IsLive) {
                anchorId = R.id.share_live_wechat;
            } else {
                anchorId = R.id.share_preview_wechat;
            }
        } else {
            platTxt = _Activity.getString(R.string.share_plat_qzone);
            if (_IsLive) {
                anchorId = R.id.share_live_qzone;
            } else {
                anchorId = R.id.share_preview_qzone;
            }
        }
        // The platform name fills the placeholder in the live_share_btn_hint format string.
        String shareTxt = String.format(_Activity.getString(R.string.live_share_btn_hint), platTxt);

        _shareDialog = new BalloonTipFragment.Builder()
                .setLayout(R.layout.balloontip_live_share_fragment_content)
                .setAnchor(anchorId)
                .setAnchorGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP)
                .setContentGravity(Gravity.LEFT | Gravity.BOTTOM)
                .setOffsetX(-(int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 78.0f, _Activity.getResources().getDisplayMetrics()))
                .setText(shareTxt)
                .get();

        // The fragment is added with no container and under a constant tag. This field holds only
        // the newest tip, so callers dismiss the earlier one through onTouch first, as
        // showTutorialDialog does.
        _Activity.getFragmentManager().beginTransaction().add(_shareDialog, PREFS_LIVE_SHARE_TUTORIAL).commit();
    }

    public void sendEvent(int event, int plat) {
        // Only EVENT_LIVE_SHARE_ACTIVATED is handled; any other event is ignored.
        switch (event) {
            case EVENT_LIVE_SHARE_ACTIVATED:
                showShareBalloonTipIfNecessary(plat);
                break;
        }
    }

    public void onTouch() {
        // The isAdded check skips fragments that are not attached, and clearing the reference
        // makes repeated calls do nothing.
        if (_shareDialog != null && _shareDialog.isAdded()) {
            _shareDialog.dismiss();
            _shareDialog = null;
        }
    }
}
