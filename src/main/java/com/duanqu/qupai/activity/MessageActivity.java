/*
 * Hosts one MessageListFragment that lists either comment or private messages, chosen by an int
 * passed in through show. onCreate fetches the shared message alert service, reads the type,
 * titles the action bar and adds the fragment unless one with the same tag already exists. The
 * alert service is handed out through getMessageProvider. A result with request code 65286 makes
 * the fragment refresh.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.duanqu.qupai.Interface.MessageExchange;
import com.duanqu.qupai.Interface.MessageSubject;
import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.fragment.MessageListFragment;
import com.duanqu.qupai.utils.MessageAlertService;
import com.duanqu.qupai.ui.interfaces.BaseActivity;

/**
 * 类描述：Message list container
 *
 */
public class MessageActivity extends BaseActivity implements MessageExchange {

    /**
     * Key inside the nested "bundle" extra; show writes it and getBundleData reads it, so both
     * must keep the same layout.
     */
    private static final String MESSAGE_TYPE = "message_type";
    private ActionBar mActionBar;
    public static final int MESSAGE_TYPE_COMMENT = 1;
    public static final int MESSAGE_TYPE_SMS = 2;

    private int mMsgType;
    private MessageListFragment msgListFragment;
    private MessageAlertService alertService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        alertService = QupaiApplication.getMessageAlertService(getApplicationContext());
        alertService.getNotificationForm();
        // getBundleData must run before initData, which branches on mMsgType. initActionBar must
        // also come first, since initData sets the title on mActionBar.
        getBundleData();
        initActionBar();
        initData();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The type goes into a Bundle stored under the "bundle" extra, not directly on the intent.
     */
    public static void show(Activity activity, int type) {
        Intent intent = new Intent();
        intent.setClass(activity, MessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(MESSAGE_TYPE, type);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * 初始化Activity Bar
     */
    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
    }

    /**
     * 获取传递过来的Bundle对象
     */
    private void getBundleData() {
        // getBundleExtra returns null when the "bundle" extra is absent, so the activity must be
        // started through show.
        mMsgType = getIntent().getBundleExtra("bundle").getInt(MESSAGE_TYPE);
    }

    private void initData() {
        // A type other than 1 or 2 leaves the action bar title unchanged but still creates a
        // fragment for that type.
        if (mMsgType == MESSAGE_TYPE_COMMENT) {
            mActionBar.setTitle("评论");
        } else if (mMsgType == MESSAGE_TYPE_SMS) {
            mActionBar.setTitle("私信");
        }

        // The fragment is tagged with the type as text, for example "2". When the fragment manager
        // restores it after recreation, finding it by tag avoids adding a second copy.
        msgListFragment = (MessageListFragment) getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(mMsgType));
        if (msgListFragment != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        msgListFragment = new MessageListFragment();
        Bundle args = new Bundle();
        // The fragment receives the type under the "requesttype" argument key.
        args.putInt("requesttype", mMsgType);
        msgListFragment.setArguments(args);
        transaction.add(R.id.message_container, msgListFragment, String.valueOf(mMsgType));
        transaction.commit();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivity();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Finish Activity
     */
    private void finishActivity() {
        this.finish();
        overridePendingTransition(R.anim.anim_activity_left_in,
                R.anim.anim_activity_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 65286:
                // msgListFragment is assigned in initData during onCreate, so it is set by the
                // time a result arrives.
                msgListFragment.flushNewData();
                break;
        }
    }

    @Override
    public MessageSubject getMessageProvider() {
        // Returns the service obtained in onCreate, so it is null if asked for before onCreate has
        // run.
        return alertService;
    }

    @Override
    public void clearUnreadMessageNumber(int msgType, int number) {

    }

}
