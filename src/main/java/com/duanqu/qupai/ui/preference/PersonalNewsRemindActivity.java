/*
 * Shows the user's notification-reminder switches and a do-not-disturb period, and sends the
 * edited values back when the screen is left. onCreate builds the list and a header holding the
 * do-not-disturb switch and time row. bindComplete fetches the stored SettingModel with
 * GetSettingLoader. A successful load fills the boolean arrays and builds the adapter over them.
 * Home or back then copies the same array objects into the model and posts it with
 * NewsSettingLoader before finishing. The common edition uses six switches; the other edition uses
 * three.
 */
package com.duanqu.qupai.ui.preference;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.SettingModel;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.GetSettingLoader;
import com.duanqu.qupai.dao.http.loader.NewsSettingLoader;
import com.duanqu.qupai.ui.adapter.PersonalNewsRemindAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.utils.TimerPickerUtils;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PersonalNewsRemindActivity extends BaseActivity {

    private static final String TAG = "PersonalNewsRemindActivity";

    private FrameLayout freeLayout;
    private TextView freeTimeTxt;

    private PersonalNewsRemindAdapter newsAdapter;

    private CompoundButton freeSwitch;
    private ListView newsList;
    private View headView;
    private String[] newsStr;
    private String[] darenNewsStr;

    /**
     * Positions 0 to 5 stand for new content, new friend, message, like, comment and at-message;
     * darenNewsSet positions 0 to 2 stand for message, like and comment. These are the arrays
     * given to the adapter and read back at upload.
     */
    public boolean[] newsSet = {false, false, false, false, false, false};
    public boolean[] darenNewsSet = {false, false, false};

    private SettingModel newsSetting;

    private TimerPickerUtils timerPickerDialog;
    /**
     * Defaults shown and sent when the loaded model has no start or end time and the picker was
     * never used.
     */
    private String mStartTime = "23:00";
    private String mEndTime = "07:00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.personal_news_remind);
        initNewsTitle();
        initActionBar();
        initHeadView();
        initView();
    }

    private void initNewsTitle() {
        newsStr = getResources().getStringArray(R.array.personal_news_remind);
        darenNewsStr = getResources().getStringArray(R.array.daren_news_remind);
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

    @Override
    public void bindComplete() {
        // A fresh model replaces any earlier one before the request, so upload code works on
        // whatever the load returns.
        newsSetting = new SettingModel();
        getSettingModel();
    }

    private LoadListenner getSettingListener = new LoadListenner() {

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // A null result is ignored, so no adapter is built and uploadNewsSetting later returns
            // without sending anything.
            if (data != null) {
                newsSetting = (SettingModel) data;
                // The flags must be filled before initData, because the adapter is built over
                // these arrays.
                getNewsBtnSetting(newsSetting);
                initHeadData(newsSetting);
                initData();
            }
        }

        @Override
        public void onLoadError(int errorCode, Object exception, DataLoader.LoadType operation) {

        }
    };

    private void getSettingModel() {
        GetSettingLoader getNewsLoader = new GetSettingLoader(this.getTokenClient());
        getNewsLoader.init(getSettingListener, null, null);
        getNewsLoader.reload();
    }

    /**
     * Each server field counts as on only when it equals 1; 0 or any other value gives false.
     * Message, like and comment set both arrays at matching positions, so either edition's list
     * starts from the same state.
     */
    private void getNewsBtnSetting(SettingModel newsModel) {
        if (newsModel.getNewContent() == 1) {
            newsSet[0] = true;
        } else {
            newsSet[0] = false;
        }

        if (newsModel.getNewFriend() == 1) {
            newsSet[1] = true;
        } else {
            newsSet[1] = false;
        }

        if (newsModel.getMessage() == 1) {
            newsSet[2] = true;
            darenNewsSet[0] = true;
        } else {
            newsSet[2] = false;
            darenNewsSet[0] = false;
        }

        if (newsModel.getLikeMessage() == 1) {
            newsSet[3] = true;
            darenNewsSet[1] = true;
        } else {
            newsSet[3] = false;
            darenNewsSet[1] = false;
        }

        if (newsModel.getCommentMessage() == 1) {
            newsSet[4] = true;
            darenNewsSet[2] = true;
        } else {
            newsSet[4] = false;
            darenNewsSet[2] = false;
        }

        if (newsModel.getAtMessage() == 1) {
            newsSet[5] = true;
        } else {
            newsSet[5] = false;
        }
    }

    /**
     * The common edition writes all six flags back. The other edition writes only message, like
     * and comment, so new content, new friend and at-message are sent as they were loaded.
     */
    private void setNewsBtnSetting() {
        if(EditionUtils.EditionIsCommon(this)){
            if (newsSet[0]) {
                newsSetting.setNewContent(1);
            } else {
                newsSetting.setNewContent(0);
            }

            if (newsSet[1]) {
                newsSetting.setNewFriend(1);
            } else {
                newsSetting.setNewFriend(0);
            }

            if (newsSet[2]) {
                newsSetting.setMessage(1);
            } else {
                newsSetting.setMessage(0);
            }

            if (newsSet[3]) {
                newsSetting.setLikeMessage(1);
            } else {
                newsSetting.setLikeMessage(0);
            }

            if (newsSet[4]) {
                newsSetting.setCommentMessage(1);
            } else {
                newsSetting.setCommentMessage(0);
            }

            if (newsSet[5]) {
                newsSetting.setAtMessage(1);
            } else {
                newsSetting.setAtMessage(0);
            }

        }else {
            if (darenNewsSet[0]) {
                newsSetting.setMessage(1);
            } else {
                newsSetting.setMessage(0);
            }

            if (darenNewsSet[1]) {
                newsSetting.setLikeMessage(1);
            } else {
                newsSetting.setLikeMessage(0);
            }

            if (darenNewsSet[2]) {
                newsSetting.setCommentMessage(1);
            } else {
                newsSetting.setCommentMessage(0);
            }
        }

    }

    /**
     * The edition decides which title and flag arrays the list shows, matching the branch chosen
     * in setNewsBtnSetting.
     */
    private void initData() {
        if(EditionUtils.EditionIsCommon(this)){
            newsAdapter = new PersonalNewsRemindAdapter(newsStr, newsSet);
        }else {
            newsAdapter = new PersonalNewsRemindAdapter(darenNewsStr, darenNewsSet);
        }
        newsList.setAdapter(newsAdapter);
    }

    private void initHeadData(SettingModel newsSetting) {
        // Once the time picker has been opened, the loaded do-not-disturb flag no longer overrides
        // the switch. setChecked fires the switch listener only when the state actually changes,
        // so a loaded 0 on an unchecked switch leaves the time row as the layout defines it.
        if (timerPickerDialog == null) {
            if (newsSetting.getIsDndst() == 0) {
                freeSwitch.setChecked(false);
            } else {
                freeSwitch.setChecked(true);
            }
        }
    }

    /**
     * Loaded times replace the current ones only when they are non-empty. For example, a start of
     * "22:30" with an empty end shows "22:30-07:00".
     */
    private void setDndstTime() {
        if (!TextUtils.isEmpty(newsSetting.getStartTime())) {
            mStartTime = newsSetting.getStartTime();
        }
        if (!TextUtils.isEmpty(newsSetting.getEndTime())) {
            mEndTime = newsSetting.getEndTime();
        }
        freeTimeTxt.setText(mStartTime + "-" + mEndTime);
    }

    private void initView() {
        newsList = (ListView) findViewById(R.id.list);
        // The header is added before any adapter is set, which older ListView versions require;
        // initHeadView must run first so headView exists.
        newsList.addHeaderView(headView);
    }

    private void initHeadView() {
        headView = FontUtil.applyFontByInflate(this, R.layout.listitem_news_head, null, false);
        // The switch widget sits inside the head_free_switch container, so it is looked up in two
        // steps.
        freeSwitch = (CompoundButton) headView.findViewById(R.id.head_free_switch).findViewById(R.id.sgift_switch);
        freeLayout = (FrameLayout) headView.findViewById(R.id.sgift_free);
        freeTimeTxt = (TextView) headView.findViewById(R.id.head_free_timer);

        freeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on shows the time row, marks do-not-disturb as on and reloads
                // the times from the model. Turning it off hides the row and marks it off.
                if (isChecked) {
                    freeLayout.setVisibility(View.VISIBLE);
                    newsSetting.setIsDndst(1);
                    setDndstTime();
                } else {
                    freeLayout.setVisibility(View.GONE);
                    newsSetting.setIsDndst(0);
                }
            }
        });

        freeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assigning timerPickerDialog here is what stops initHeadData from resetting the
                // switch after a late load.
                timerPickerDialog = new TimerPickerUtils(PersonalNewsRemindActivity.this, mStartTime, mEndTime);
                timerPickerDialog.timePicKDialog();
                timerPickerDialog.setmCallBack(new TimerPickerUtils.TimePickerCallBack() {
                    @Override
                    public void setTimePickerText(int sHH, int sMM, int eHH, int eMM) {
                        // The picked hours and minutes are padded into "HH:MM"; for example 7 and
                        // 5 give "07:05". The new times are only kept in the fields and sent at
                        // upload.
                        mStartTime = isValueLessThenTen(sHH) + ":" + isValueLessThenTen(sMM);
                        mEndTime = isValueLessThenTen(eHH) + ":" + isValueLessThenTen(eMM);
                        freeTimeTxt.setText(mStartTime + "-" + mEndTime);
                    }
                });
            }
        });
    }

    /**
     * Pads values below ten with a leading zero: 9 gives "09", while 12 stays "12".
     */
    private String isValueLessThenTen(int time) {
        String value = time < 10 ? "0" + time : "" + time;
        return value;
    }


    private void uploadNewsSetting() {
        // The adapter exists only after the settings loaded; before that the flags are not the user's.
        if (newsAdapter == null) {
            return;
        }
        // Flags are copied into the model first, so the getters below return the user's choices.
        setNewsBtnSetting();
        // The values are added by position: at, like, comment, message, new friend, new content,
        // do-not-disturb flag, start, end, time zone. NewsSettingLoader receives them in this
        // order.
        ArrayList<Object> paramsList = new ArrayList<Object>();
        paramsList.add(newsSetting.getAtMessage());
        paramsList.add(newsSetting.getLikeMessage());
        paramsList.add(newsSetting.getCommentMessage());
        paramsList.add(newsSetting.getMessage());
        paramsList.add(newsSetting.getNewFriend());
        paramsList.add(newsSetting.getNewContent());
        paramsList.add(newsSetting.getIsDndst());
        if (newsSetting.getIsDndst() == 0) {//关闭免打扰时提交原有的时间设置
            paramsList.add(newsSetting.getStartTime());
            paramsList.add(newsSetting.getEndTime());
            paramsList.add(newsSetting.getTimeZone());
        } else {
            // With do-not-disturb on, the times currently held by the activity are sent, together
            // with the device's current time zone instead of the loaded one.
            paramsList.add(mStartTime);
            paramsList.add(mEndTime);
            String timeZone = TimeUtils.getCurrentTimeZone();
            paramsList.add(timeZone);
        }


        // The outcome is not acted on, because both callbacks of newsSettingListener are empty.
        NewsSettingLoader newsSetLoader = new NewsSettingLoader(this.getTokenClient());
        newsSetLoader.init(newsSettingListener, null, paramsList);
        newsSetLoader.reload();
    }

    private LoadListenner newsSettingListener = new LoadListenner() {

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
        }

        @Override
        public void onLoadError(int errorCode, Object exception, DataLoader.LoadType operation) {

        }
    };

    private void initActionBar() {
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setTitle(R.string.about_title_news_remind);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the action bar offers only the home button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The upload is started before finish, so leaving through home saves the same way as
            // back.
            uploadNewsSetting();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that the default back handling does not also run; settings
        // are uploaded and the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            uploadNewsSetting();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
