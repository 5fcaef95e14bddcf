package com.duanqu.qupai.wxapi;

import com.duanqu.qupai.R;
import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat calling back into the app: a shared profile opened from a chat, a share that was cancelled. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void messageFromAChatOpensTheSharedProfile() {
        AccountServer server = new AccountServer();
        LoginForm user = server.signUp("13900009999", "Lu");
        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = String.valueOf(user.getUser().getUid());
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(ext);
        Bundle extras = new Bundle();
        req.toBundle(extras);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras))
                .setup().get();

        Intent profile = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(user.getUser().getUid(), profile.getLongExtra("uid", 0));
    }

    @Test
    public void cancelledShareTellsSoAndCloses() {
        new AccountServer();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.transaction = "font:3";
        Bundle extras = new Bundle();
        resp.toBundle(extras);

        // the answer finishes the screen in onCreate, so it never starts
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras))
                .create().get();

        assertTrue(entry.isFinishing());
        assertEquals(entry.getString(R.string.wechat_share_cancelled), ShadowToast.getTextOfLatestToast());
    }
}
