/*
 * Lets the user enter a country calling code and phone number, request an SMS verification code,
 * then submit both to bind or change the account's phone. One Handler runs two one-second
 * countdowns, and their pending messages act as the "running" flags that the text watchers and
 * initData check. TIME_COUNT_LOADING gives a code request five seconds before it is cancelled, and
 * TIME_COUNT_SUBTRACT holds the get-code button off after a code arrives. The calling code is
 * prefilled from bundled country data or picked in ChooseStateCodeActivity. A successful bind
 * finishes with RESULT_CODE_BIND_PHONE_SUCCESS and the new number.
 */
package com.duanqu.qupai.ui.login;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.CountryCodeForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.BindPhoneLoader;
import com.duanqu.qupai.dao.http.loader.ObtainVCodeLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.PersonalModifyPhoneActivity;
import com.duanqu.qupai.ui.preference.PersonalSettingActivity;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MobileUtil;
import com.duanqu.qupai.utils.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the calling-code label, the get-code button and Next;
 * onClick dispatches by view id.
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for ChooseStateCodeActivity; onActivityResult takes the chosen code only when
     * this code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_CHOOSE_STATE_CODE = 200;
    /**
     * These values are compared with the caller's "login_bind_or_change_phone" extra. Only
     * BIND_PHONE_STATE selects PersonalSettingActivity as the result target; any other value,
     * including a missing extra read as -1, selects PersonalModifyPhoneActivity.
     */
    public static final int BIND_PHONE_STATE = 1;
    public static final int CHANFE_PHONE_STATE = 2;
    /**
     * Passed to setResult only after a successful bind; on failure the screen stays open and no
     * result is set.
     */
    public static final int RESULT_CODE_BIND_PHONE_SUCCESS = 100;
    /**
     * Tick length in milliseconds, shared by both countdowns.
     */
    private static final long TIME_COUNT_DELAY = 1000;
    /**
     * Starting value of the resend countdown. The label then shows 29 down to 1, and the get-code
     * button comes back about 29 seconds after the code arrives.
     */
    private static final int TIME_OUT_MAX_VALUE = 30;
    /**
     * Number of one-second ticks a code request gets before it is cancelled and reported as a
     * network error.
     */
    private static final int LOADING_MAX_VALUE = 5;
    /**
     * Message what codes. A pending message of either kind is how phoneWatch and initData tell
     * that this countdown is still running, so removing the message both stops the countdown and
     * clears the flag.
     */
    private static final int TIME_COUNT_SUBTRACT = 0x10;
    private static final int TIME_COUNT_LOADING = 0x20;
    /**
     * Exact code length at which vcodeWatch enables Next.
     */
    private static final int MOBILE_VCODE_LENGTH = 4;
    private EditText mPhoneTxt;
    private EditText mVCodeTxt;
    /**
     * ISO country code to calling code. initStateCode fills it on a background thread and reads it
     * once the load has finished.
     */
    private Map<String, String> countryMap = new HashMap<String, String>();
    private TextView mStateCodeTxt;
    private TokenClient tokenClient;
    private ObtainVCodeLoader obtainLoader;
    private BindPhoneLoader bindPhoneLoader;
    /**
     * Each message handles one tick and posts the next one a second later; the chain ends when the
     * counter runs out or the pending message is removed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_COUNT_SUBTRACT:
                    // Trace: onLoadEnd sets 30 and posts at once, so the first tick shows 29. The
                    // tick that moves 2 to 1 shows 1, and the next tick, seeing 1, restores the
                    // get-code label and enables the button.
                    if (SubtractTimeOut > 1) {
                        SubtractTimeOut--;
                        mObtainVCodeBtn.setText(getResources().getString(R.string.resend_vcode) + "(" + String.valueOf(SubtractTimeOut) + ")");
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT_SUBTRACT, TIME_COUNT_DELAY);
                    } else {
                        mObtainVCodeBtn.setEnabled(true);
                        mObtainVCodeBtn.setText(getResources().getString(R.string.obtain_vcode));
                    }
                    break;
                case TIME_COUNT_LOADING:
                    // With loadingTimeOut at 5, the ticks at 0 to 4 seconds count it down to 0.
                    // The tick at 5 seconds finds 0, cancels the request and shows the network
                    // error. A reply before then removes this message and ends the loop.
                    if (loadingTimeOut > 0) {
                        loadingTimeOut--;
                        mHandler.sendEmptyMessageDelayed(TIME_COUNT_LOADING, TIME_COUNT_DELAY);
                    } else {
                        obtainLoader.cancel();
                        mLoading.setVisibility(View.GONE);
                        mObtainVCodeBtn.setEnabled(true);
                        mObtainVCodeBtn.setText(getResources().getString(R.string.obtain_vcode));
                        ToastUtil.showToast(ChangePhoneActivity.this, getResources().getString(R.string.common_network_error), Toast.LENGTH_SHORT, Gravity.CENTER);
                    }
                    break;
            }
        }
    };

    /**
     * Handles the get-code reply. Both callbacks first remove the pending loading tick so the
     * timeout cannot fire after a reply has arrived.
     */
    private LoadListenner obtainListener = new LoadListenner() {
        @Override

        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // Any successful reply starts the resend countdown, even when the returned code is
            // empty, so the get-code button stays disabled until the countdown ends.
            mVCodeTxt.requestFocus();
            mHandler.removeMessages(TIME_COUNT_LOADING);
            mLoading.setVisibility(View.GONE);
            SubtractTimeOut = TIME_OUT_MAX_VALUE;
            mObtainVCodeBtn.setText(SubtractTimeOut + getResources().getString(R.string.resend_vcode));
            mObtainVCodeBtn.setEnabled(false);
            mHandler.sendEmptyMessage(TIME_COUNT_SUBTRACT);
            // The reply data is the code string itself. Setting it into the field fires
            // vcodeWatch, which enables Next when the code has MOBILE_VCODE_LENGTH characters.
            final String tmpVacode = (String) data;
            if (tmpVacode != null && !tmpVacode.isEmpty()) {
                mVCodeTxt.setText(tmpVacode);
            } else {
                ToastUtil.showToast(ChangePhoneActivity.this, getResources().getString(R.string.common_data_error), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            // A failed request re-enables the get-code button at once, with no resend countdown.
            mHandler.removeMessages(TIME_COUNT_LOADING);
            mLoading.setVisibility(View.GONE);
            mObtainVCodeBtn.setEnabled(true);
            mObtainVCodeBtn.setText(getResources().getString(R.string.obtain_vcode));
            // Selected server error codes get their own messages. Code 10101 shows no toast, and
            // any other unlisted code shows the generic network error.
            if (errorCode == 20104) {
                ToastUtil.showToast(ChangePhoneActivity.this, getResources().getString(R.string.login_invalid_state_code), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else if (errorCode == 20106) {
                ToastUtil.showToast(ChangePhoneActivity.this, getResources().getString(R.string.login_invalid_phone_number), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else if (errorCode == 20107) {
                ToastUtil.showToast(ChangePhoneActivity.this, getResources().getString(R.string.common_phone_forbinding), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else if (errorCode == 20108) {
                ToastUtil.showToast(ChangePhoneActivity.this, getResources().getString(R.string.sendvcode_times_too_ofter), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else if (errorCode == 20110) {
                ToastUtil.showToast(ChangePhoneActivity.this, getResources().getString(R.string.sendvcode_time_too_short), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else if (errorCode != 10101) {
                ToastUtil.showToast(ChangePhoneActivity.this, getResources().getString(R.string.common_network_error), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }
    };

    /**
     * Handles the bind request started by Next. Next stays disabled and its spinner visible until
     * one of these callbacks runs.
     */
    private LoadListenner bindListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // The resend countdown is removed because the activity finishes below; otherwise it
            // would keep posting ticks after the screen has closed.
            mHandler.removeMessages(TIME_COUNT_SUBTRACT);
            mVcodeLoading.setVisibility(View.GONE);
            mNextBtn.setEnabled(true);
            // The result carries the new number under "bind_change_phone". The class set on it
            // follows the caller's mode extra (see BIND_PHONE_STATE).
            Intent intent = new Intent();
            intent.putExtra("bind_change_phone", mPhoneTxt.getText().toString());
            if (getIntent().getIntExtra("login_bind_or_change_phone", -1) == ChangePhoneActivity.BIND_PHONE_STATE) {
                intent.setClass(ChangePhoneActivity.this, PersonalSettingActivity.class);
            } else {
                intent.setClass(ChangePhoneActivity.this, PersonalModifyPhoneActivity.class);
            }
            setResult(RESULT_CODE_BIND_PHONE_SUCCESS, intent);
            finish();
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            mVcodeLoading.setVisibility(View.GONE);
            mNextBtn.setEnabled(true);

            // Works like obtainListener's error mapping, but 20105 selects the
            // common_phone_forbinding message and no code is silent. Toasts here use the
            // cancellable variant.
            if (errorCode == 20104) {
                ToastUtil.showToastCanCancel(ChangePhoneActivity.this, getResources().getString(R.string.login_invalid_state_code), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else if (errorCode == 20106) {
                ToastUtil.showToastCanCancel(ChangePhoneActivity.this, getResources().getString(R.string.login_invalid_phone_number), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else if (errorCode == 20105) {
                ToastUtil.showToastCanCancel(ChangePhoneActivity.this, getResources().getString(R.string.common_phone_forbinding), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else {
                ToastUtil.showToastCanCancel(ChangePhoneActivity.this, getResources().getString(R.string.common_network_error), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }
    };
    private Button mNextBtn;
    /**
     * Seconds left in the resend countdown; only obtainListener sets it and only mHandler
     * decrements it.
     */
    private int SubtractTimeOut;
    /**
     * Emptying the phone field stops the resend countdown and disables the obtain button.
     * afterTextChanged re-enables it whenever the field is non-empty and neither the countdown
     * nor a code request is running.
     */
    private TextWatcher phoneWatch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (mPhoneTxt.getText().toString().isEmpty()) {
                if (null != mHandler) {
                    mHandler.removeMessages(TIME_COUNT_SUBTRACT);
                }
                mObtainVCodeBtn.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!mPhoneTxt.getText().toString().isEmpty()
                    && !mHandler.hasMessages(TIME_COUNT_SUBTRACT)
                    && !mHandler.hasMessages(TIME_COUNT_LOADING)) {
                mObtainVCodeBtn.setEnabled(true);
            }

        }
    };
    /**
     * Next is turned off only when the field becomes empty and turned on only at exactly
     * MOBILE_VCODE_LENGTH characters; any other length keeps Next as it was.
     */
    private TextWatcher vcodeWatch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mVCodeTxt.getText().toString().isEmpty()) {
                mNextBtn.setEnabled(false);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!mVCodeTxt.getText().toString().isEmpty() && mVCodeTxt.getText().toString().length() == MOBILE_VCODE_LENGTH) {
                mNextBtn.setEnabled(true);
            }
        }
    };
    private ProgressBar mVcodeLoading;
    private Button mObtainVCodeBtn;
    private ProgressBar mLoading;
    /**
     * Ticks left before an outstanding code request times out; obtainVCode resets it to
     * LOADING_MAX_VALUE.
     */
    private int loadingTimeOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initStateCode and initData, because both read and write the
        // views it looks up.
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_change_phone);
        initActionBar();
        initView();
        initStateCode();
        initData();
    }

    /**
     * Sets both buttons from the current field contents; the get-code button stays off while the
     * resend countdown or a code request runs. If the token manager is not ready yet,
     * the same check waits until it is. Here any non-empty code enables Next, not only one of
     * MOBILE_VCODE_LENGTH characters.
     */
    private void initData() {
        tokenClient = getTokenClient();
        if (tokenClient.getTokenManager() == null) {
            registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    if (mPhoneTxt.getText().toString().length() > 0 && !mHandler.hasMessages(TIME_COUNT_SUBTRACT)
                            && !mHandler.hasMessages(TIME_COUNT_LOADING)) {
                        mObtainVCodeBtn.setEnabled(true);
                    } else {
                        mObtainVCodeBtn.setEnabled(false);
                    }
                    if (mVCodeTxt.getText().toString().length() > 0) {
                        mNextBtn.setEnabled(true);
                    } else {
                        mNextBtn.setEnabled(false);
                    }
                }
            });
        } else {
            if (mPhoneTxt.getText().toString().length() > 0 && !mHandler.hasMessages(TIME_COUNT_SUBTRACT)
                    && !mHandler.hasMessages(TIME_COUNT_LOADING)) {
                mObtainVCodeBtn.setEnabled(true);
            } else {
                mObtainVCodeBtn.setEnabled(false);
            }
            if (mVCodeTxt.getText().toString().length() > 0) {
                mNextBtn.setEnabled(true);
            } else {
                mNextBtn.setEnabled(false);
            }
        }
    }

    /**
     * Prefills the calling code. With a ready SIM card, the bundled asset's "state" array is
     * parsed into countryMap off the main thread, and the code for the upper-cased network country
     * ISO is shown. Without a SIM card the default code string is used. If the asset cannot be
     * opened or parsed, the label is left unchanged.
     */
    private void initStateCode() {
        if (MobileUtil.isSimCardReady(this)) {
            (new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    InputStream open;
                    try {
                        open = getAssets().open("country/country_json.txt");
                    } catch (IOException e) {
                        return false;
                    }
                    StringWriter sw = new StringWriter();
                    FileUtil.copy(open, sw);
                    JSONObject rawJson;
                    try {
                        rawJson = new JSONObject(sw.toString());
                    } catch (JSONException e) {
                        return false;
                    }
                    try {
                        String stateJson = rawJson.getString("state");
                        List<CountryCodeForm> dataList = JSON.parseArray(stateJson, CountryCodeForm.class);

                        for (CountryCodeForm item : dataList) {
                            countryMap.put(item.getIso(), item.getCode());
                        }

                    } catch (JSONException e) {
                        throw new AssertionError(e);
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        String stateName = MobileUtil.getNetworkCountryIso(ChangePhoneActivity.this).toUpperCase();
                        String stateCode = countryMap.get(stateName);
                        mStateCodeTxt.setText(stateCode);
                    }

                }

            }).execute();
        } else {
            mStateCodeTxt.setText(R.string.login_default_state_code);
        }
    }

    /**
     * Looks up the views, attaches the watchers and click handler, and starts with both buttons
     * disabled so initData decides when they become usable.
     */
    private void initView() {

        mLoading = (ProgressBar) findViewById(R.id.change_phone_obtain_vcode_loading);
        mStateCodeTxt = (TextView) findViewById(R.id.login_state_code);
        mPhoneTxt = (EditText) findViewById(R.id.login_phone);
        mVCodeTxt = (EditText) findViewById(R.id.change_phone_vcode_txt);

        mObtainVCodeBtn = (Button) findViewById(R.id.change_phone_obtain_vcode_btn);

        mNextBtn = (Button) findViewById(R.id.register_next);
        mVcodeLoading = (ProgressBar) findViewById(R.id.vcode_loading);

        //注册手机号输入框和验证码输入框变化监听
        mPhoneTxt.addTextChangedListener(phoneWatch);
        mVCodeTxt.addTextChangedListener(vcodeWatch);

        mPhoneTxt.setFocusable(true);
        mPhoneTxt.setFocusableInTouchMode(true);
        mPhoneTxt.requestFocus();

        //设置获取验证码和下一步按钮不可用
        mObtainVCodeBtn.setEnabled(false);
        mNextBtn.setEnabled(false);

        //按钮注册监听
        mStateCodeTxt.setOnClickListener(this);
        mObtainVCodeBtn.setOnClickListener(this);
        mNextBtn.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // initData runs on every start, so button states are rebuilt from the field contents
        // whenever the screen becomes visible again, for example after the calling-code chooser
        // returns.
        initData();
        super.onStart();
    }

    //获取验证码
    private void obtainVCode() {
        // The spinner replaces the button label, and the loading timeout starts before the request
        // is sent. The parameter list order is calling code, phone number, 0, edition name.
        mLoading.setVisibility(View.VISIBLE);
        mObtainVCodeBtn.setEnabled(false);
        mObtainVCodeBtn.setText("");
        loadingTimeOut = LOADING_MAX_VALUE;
        mHandler.sendEmptyMessage(TIME_COUNT_LOADING);
        int isBind = 0;
        ArrayList<Object> paramsList = new ArrayList<Object>();
        paramsList.add(mStateCodeTxt.getText().toString());
        paramsList.add(mPhoneTxt.getText().toString());
        paramsList.add(isBind);
        if (EditionUtils.EditionIsCommon(this)) {
            paramsList.add("common");
        } else
            paramsList.add("funny");
        // Each request creates a new loader. obtainLoader always holds the latest one, and that is
        // what the timeout and onBackPressed cancel.
        obtainLoader = new ObtainVCodeLoader(tokenClient);
        obtainLoader.init(obtainListener, null, paramsList);
        obtainLoader.reload();
    }


    /**
     * Sends the calling code, the number, the typed code, the caller's "login_bind_phone_token"
     * extra and the edition name, in that order. bindListener handles the reply.
     */
    private void bindPhone() {
        String Token = getIntent().getStringExtra("login_bind_phone_token");
        ArrayList<Object> paramsList = new ArrayList<Object>();
        paramsList.add(mStateCodeTxt.getText().toString());
        paramsList.add(mPhoneTxt.getText().toString());
        paramsList.add(mVCodeTxt.getText().toString());
        paramsList.add(Token);      //用于绑定手机后的登录token
        if (EditionUtils.EditionIsCommon(this)) {
            paramsList.add("common");
        } else
            paramsList.add("funny");
        bindPhoneLoader = new BindPhoneLoader(tokenClient);
        bindPhoneLoader.init(bindListener, null, paramsList);
        bindPhoneLoader.reload();
    }


    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mNextBtn.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {

        // Stops both countdowns and cancels any request in flight so their listeners do not
        // update a closing screen.
        if (mHandler != null) {
            mHandler.removeMessages(TIME_COUNT_SUBTRACT);
            mHandler.removeMessages(TIME_COUNT_LOADING);
        }
        if (bindPhoneLoader != null) {
            bindPhoneLoader.cancel();
        }
        if (obtainLoader != null) {
            obtainLoader.cancel();
        }
        super.onBackPressed();
    }

    private void initActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setTitle(R.string.change_phone_actbar_title);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up button finishes directly; unlike onBackPressed, it leaves handler messages and
        // loaders as they are.
        boolean handled = false;
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without inflating anything, so this screen adds no menu items of its own.
        return true;
    }

    @Override
    public void bindComplete() {
        super.bindComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the chooser for a result; onActivityResult writes the chosen code into the
            // label.
            case R.id.login_state_code: {
                Intent in = new Intent(ChangePhoneActivity.this, ChooseStateCodeActivity.class);
                startActivityForResult(in, REQUEST_CODE_CHOOSE_STATE_CODE);
            }
            break;
            case R.id.change_phone_obtain_vcode_btn:
                obtainVCode();
                break;
            case R.id.register_next:
                hideSoftInput();
                // The spinner and the disabled Next button stay until bindListener reports either
                // outcome.
                mVcodeLoading.setVisibility(View.VISIBLE);
                mNextBtn.setEnabled(false);
                bindPhone();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled chooser, leaves the label unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE_STATE_CODE && resultCode == RESULT_OK) {
            String stateCode = data.getStringExtra("choose_country_code");
            mStateCodeTxt.setText(stateCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
