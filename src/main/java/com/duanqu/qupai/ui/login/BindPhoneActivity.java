/*
 * Runs a phone-number flow by swapping fragments in R.id.container: it starts with
 * InputPhoneFragment, and each fragment's changerFragment callback replaces it with
 * ObtainVCodeFragment, then BindThirdFragment or PersonalInfoFragment. The state code, phone
 * number and verification code travel forward in each new fragment's argument bundle. The
 * launching Intent serves as shared state: the getters read its extras, and the setters write
 * platform and third-party info back into it so later fragments can read them. Third-party
 * authorization results that arrive in onActivityResult are forwarded to the current
 * BindThirdFragment's entries.
 */
package com.duanqu.qupai.ui.login;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.UserSubmit;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ThemeUtils;
import com.tencent.tauth.Tencent;

/**
 * 手机号登录
 */
public class BindPhoneActivity extends FragmentActivity implements BindThirdFragment.BindThirdListener,
        InputPhoneFragment.PhoneListener, ObtainVCodeFragment.ChangeListener, PersonalInfoFragment.platListener {
    /**
     * These hold the last fragment of each kind created here; onActivityResult and onBackPressed
     * test them, and after recreation they stay null until the next changerFragment call.
     */
    private InputPhoneFragment phoneFragment;
    private ObtainVCodeFragment vcodeFragment;
    private PersonalInfoFragment perFragment;
    private BindThirdFragment thirdFragment;

    public static final int BIND_PHONE_STATE = 1;
    public static final int CHANGE_PHONE_STATE = 2;
    //绑定成功结果码
    public static final int RESULT_CODE_BIND_PHONE_SUCCESS = 100;
    public static final int MSG_RESIZE = 0x20;
    public static final int BIGGER = 100;
    public static final int SMALLER = 200;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.setCurrentTheme(this);
        FontUtil.applyFontByContentView(this, R.layout.activity_bind_phone);
        setSystemBar();
        // On recreation the fragment manager restores the container's fragment itself, so adding
        // another here would stack a second InputPhoneFragment on top.
        if (savedInstanceState == null) {
            setFragment();
        }
    }


    private void setSystemBar() {
        getActionBar().hide();
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat, so older devices keep the default
        // opaque status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void setFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        phoneFragment = new InputPhoneFragment();
        fragmentTransaction.add(R.id.container, phoneFragment);
        fragmentTransaction.commit();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After recreation the field is null even when a BindThirdFragment is showing, so it is
        // recovered from the container before results are forwarded.
        if (thirdFragment == null && getFragmentManager().findFragmentById(R.id.container) instanceof BindThirdFragment) {
            thirdFragment = (BindThirdFragment) getFragmentManager().findFragmentById(R.id.container);
        }
        // Every result, whatever its codes, goes to the Sina SSO handler when one exists.
        if (thirdFragment != null && thirdFragment.sinaEntry != null && thirdFragment.sinaEntry.mSsoHandler != null) {
            thirdFragment.sinaEntry.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Tencent login data is handed over only for request code 10100 together with result code
        // 10101.
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                if (thirdFragment != null && thirdFragment.tencentEntry != null) {
                    thirdFragment.tencentEntry.handleLoginData(data);
                }
            }
        }
        // Super is called last, so fragments still receive the result after the third-party
        // handlers.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The bundle keys must match the ones BindThirdFragment.onCreate reads.
     * commitAllowingStateLoss lets this run from async callbacks after onSaveInstanceState, but
     * the swap can be lost if state is later restored.
     */
    @Override
    public void changerFragment(boolean isBind, String stateCode, String phoneNumber, String verificationCode) { //true为完成绑定 跳转至绑定第三方  false为手机号登录 跳转填写个人信息
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("stateCode", stateCode);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("verificationCode", verificationCode);
        if (isBind) {
            thirdFragment = new BindThirdFragment();
            thirdFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.container, thirdFragment);
        } else {
            perFragment = new PersonalInfoFragment();
            perFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.container, perFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void changerFragment(boolean vCode, String stateCode, String phoneNumber) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("stateCode", stateCode);
        bundle.putString("phoneNumber", phoneNumber);
        vcodeFragment = new ObtainVCodeFragment();
        vcodeFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.container, vcodeFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void changerFragment(String stateCode, String phoneNumber) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        vcodeFragment = new ObtainVCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("stateCode", stateCode);
        bundle.putString("phoneNumber", phoneNumber);
        vcodeFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.container, vcodeFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean isNewUser() { //是否为新用户
        // This returns false when the extra is absent.
        return getIntent().getBooleanExtra("login_is_new_user", false);
    }

    /**
     * BIND_PHONE_STATE = 1
     * CHANGE_PHONE_STATE = 2
     */
    @Override
    public int isBinding() {
        return getIntent().getIntExtra("login_is_binding", 0);
    }

    @Override
    public int getPlatForm() {
        return getIntent().getIntExtra("login_new_user_from", -1);
    }

    @Override
    public void setPlatForm(int platForm) {
        // Writing into getIntent() changes the Intent that getPlatForm reads, so a value set by
        // BindThirdFragment is seen by later fragments in this activity.
        getIntent().putExtra("login_new_user_from", platForm);
    }

    @Override
    public UserSubmit getThirdPlatInfo() {
        return (UserSubmit) getIntent().getSerializableExtra("login_third_platform_info");
    }

    @Override
    public void setThirdPlatInfo(UserSubmit info) {
        getIntent().putExtra("login_third_platform_info", info);
    }

    @Override
    public String getToken() {
        return getIntent().getStringExtra("login_bind_phone_token");
    }

    @Override
    public boolean bindOrChangePhone() {
        return getIntent().getBooleanExtra("login_bind_or_change_phone", false);
    }

    @Override
    public void onBackPressed() {
        // These checks are not exclusive: with an ObtainVCodeFragment present, the Tencent session
        // is logged out and the fragment handles back. Then either perFragment handles it too, or
        // the default back action also runs.
        if (vcodeFragment != null) {
            String uid = getResources().getString(R.string.qupai_tencent_uid);
            Tencent mTencent = Tencent.createInstance(uid, this.getApplicationContext());
            mTencent.logout(this);
            vcodeFragment.onBackPressed();
        }
        if (perFragment != null) {
            perFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
