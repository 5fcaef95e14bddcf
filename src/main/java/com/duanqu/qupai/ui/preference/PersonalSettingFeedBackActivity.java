/*
 * Collects free-text feedback and submits it to the server. A text watcher keeps a character
 * counter up to date. A save text in the action bar calls uploadFeedBack. That method rejects
 * input that is empty once spaces are removed, and otherwise posts the text with FeedBackLoader.
 * When the load ends, a success toast is shown and the screen closes.
 */
package com.duanqu.qupai.ui.preference;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.FeedBackLoader;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.TypefaceSpan;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Description ：意见反馈
 */
public class PersonalSettingFeedBackActivity extends BaseActivity {

    private static final String TAG = "PersonalSettingFeedBackActivity";

    /**
     * Counter label showing the typed length against 60.
     */
    private TextView feedBackTxtCnt;
    private EditText feedBackTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.personal_setting_feedback);
        initActionBar();
        init();
    }

    @Override
    public void bindComplete() {

    }

    private void init() {
        feedBackTxtCnt = (TextView) findViewById(R.id.feedback_txt_cnt);
        feedBackTxt = (EditText) findViewById(R.id.feedback_txt);
        feedBackTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The length is read from the EditText itself; for example "hello" shows "5/60".
                // The code here only displays the 60 and does not cut the input.
                String feedBackStr = feedBackTxt.getText().toString();
                feedBackTxtCnt.setText(String.format("%d/60", feedBackStr.length()));

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Attached to the action view's text in onCreateOptionsMenu, because taps on a custom action
     * view do not go through onOptionsItemSelected.
     */
    private View.OnClickListener saveBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            uploadFeedBack();

        }
    };

    private LoadListenner feedbackListener = new LoadListenner() {

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // Runs for any completed load whatever data or statecode hold, so the success toast
            // and finish follow each completion. Errors show nothing and leave the screen open.
            ToastUtil.showToast(PersonalSettingFeedBackActivity.this, getResources().getText(R.string.about_feed_back_success).toString());
            finish();
        }

        @Override
        public void onLoadError(int errorCode, Object exception, DataLoader.LoadType operation) {

        }
    };

    private void uploadFeedBack() {
        String content = feedBackTxt.getText().toString();
        // Only space characters are removed for this check, and the text is sent unchanged. "   "
        // shows the hint toast, while a lone tab or newline still passes.
        if (!TextUtils.isEmpty(content.replaceAll(" ", ""))) {
            ArrayList<Object> paramList = new ArrayList<Object>();
            paramList.add(content);
            FeedBackLoader feedbackLoader = new FeedBackLoader(this.getTokenClient());
            feedbackLoader.init(feedbackListener, null, paramList);
            feedbackLoader.reload();
        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.about_feed_back_hint));
        }
    }

    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setTitle(R.string.about_title_feedback);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item uses a custom action layout; its text view is styled and wired here by
        // hand.
        getMenuInflater().inflate(R.menu.action_share, menu);
        MenuItem item = menu.findItem(R.id.action_share);
        LinearLayout actionLayout = (LinearLayout) item.getActionView();

        TextView mSaveTextView = (TextView) actionLayout
                .findViewById(R.id.shareTitle);
        SpannableString saveTitleString = new SpannableString(getResources().getText(R.string.personal_save));
        // Both spans cover the whole title: the font file from assets and a size of 20 in dip
        // units, since the second argument is true.
        TypefaceSpan typefaceSpan = new TypefaceSpan(this, "fonts/LanTingJH.ttf");
        saveTitleString.setSpan(typefaceSpan, 0, saveTitleString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        saveTitleString.setSpan(new AbsoluteSizeSpan(20, true), 0,
                saveTitleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSaveTextView.setText(saveTitleString);

        mSaveTextView.setOnClickListener(saveBtnListener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen without sending the typed text.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
