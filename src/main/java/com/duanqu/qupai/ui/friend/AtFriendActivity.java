package com.duanqu.qupai.ui.friend;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;

/**
 * 选择@好友: hosts AtFriendsFragment (and its search dialog), which keep the picks in the select
 * and unselect lists here. Done returns RESULT_OK with the picks and the video the caller sent
 * (at_friend_select_list, video_url, video_desc, mCid, contentType), as the callers'
 * onActivityResult under request code 10 read them.
 */
public class AtFriendActivity extends BaseActivity {

    private static final int MENU_DONE = 1;

    private ArrayList<SubscriberForm> mUserSelectList;
    private ArrayList<SubscriberForm> mUserUnSelectList = new ArrayList<SubscriberForm>();
    private AtFriendsFragment mAtFriendsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_at_friend);
        mUserSelectList = (ArrayList<SubscriberForm>) getIntent().getSerializableExtra("at_friend_select_list");
        if (mUserSelectList == null) {
            mUserSelectList = new ArrayList<SubscriberForm>();
        }
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(R.string.at_friend_title);

        mAtFriendsFragment = AtFriendsFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.at_friend_container, mAtFriendsFragment).commit();
    }

    public ArrayList<SubscriberForm> getUserSelectList() {
        return mUserSelectList;
    }

    public ArrayList<SubscriberForm> getUserUnSelectList() {
        return mUserUnSelectList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_DONE, Menu.NONE, R.string.done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case MENU_DONE:
                complete();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Nothing picked closes the screen without a result.
     */
    private void complete() {
        if (mUserSelectList.isEmpty()) {
            finish();
            return;
        }
        mAtFriendsFragment.addAtFriendData();
        Intent intent = getIntent();
        Intent data = new Intent();
        data.putExtra("at_friend_select_list", mUserSelectList);
        data.putExtra("video_url", intent.getStringExtra("video_thumbnail"));
        data.putExtra("video_desc", intent.getStringExtra("video_desc"));
        data.putExtra("mCid", intent.getLongExtra("cid", -1L));
        data.putExtra("contentType", intent.getIntExtra("contentType", 0));
        setResult(RESULT_OK, data);
        finish();
    }
}
