package com.duanqu.qupai.ui.friend;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.duanqu.qupai.R;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.friend.invite.InviteWebViewActivitys;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;

/**
 * 添加好友: the ways to find friends — search users by name, friends from the phone's contacts,
 * and the invite page.
 */
public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {

    public static void show(Context context) {
        Intent intent = new Intent(context, AddFriendsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_add_friends);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(R.string.add_friends_title);
        findViewById(R.id.add_friends_search).setOnClickListener(this);
        findViewById(R.id.add_friends_contacts).setOnClickListener(this);
        findViewById(R.id.add_friends_invite).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_friends_search:
                UmengTrackingAgent.getInstance(this).sendEvent("addfri_search");
                SearchFriendsActivity.show(this);
                break;
            case R.id.add_friends_contacts:
                UmengTrackingAgent.getInstance(this).sendEvent("addfri_contacts");
                NewFriendsActivity.show(this);
                break;
            case R.id.add_friends_invite:
                UmengTrackingAgent.getInstance(this).sendEvent("addfri_invite");
                InviteWebViewActivitys.show(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
