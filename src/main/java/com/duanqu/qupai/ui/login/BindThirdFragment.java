/*
 * Links a QQ or Sina account after phone verification, then performs one full login that combines
 * the phone, state code and verification code with the third-party credentials. A tap calls
 * bindThirdPart, whose BaseBind callback copies the returned credentials into mUserSubmit, pushes
 * them to the host through BindThirdListener, and calls fullLogin. fullListener then routes by the
 * returned uid: zero goes to the personal-info step, while any other value uploads device info,
 * writes the LoginForm to disk, and finishes the activity with RESULT_OK. updateListener stores
 * the server's numberId and starts the SyncContacts service.
 */
package com.duanqu.qupai.ui.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.BindSubmit;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.bean.UploadInfoForm;
import com.duanqu.qupai.bean.UserSubmit;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.FullLoginLoader;
import com.duanqu.qupai.dao.http.loader.UpdateDeviceInfoLoader;
import com.duanqu.qupai.services.SyncContacts;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.preference.bind.BaseBind;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.preference.bind.TencentBindEntry;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class BindThirdFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    /**
     * These are public because BindPhoneActivity.onActivityResult forwards authorization results
     * to them; each stays null until its platform is first tapped.
     */
    public TencentBindEntry tencentEntry;
    public SinaBindEntry sinaEntry;
    private FullLoginLoader fullLoginLoader;
    /**
     * One object gathers whichever platform's credentials arrive last, and fullLogin reads from
     * it.
     */
    private UserSubmit mUserSubmit;
    /**
     * Blocks a second bind while one is in flight. It is reset when either platform reports
     * success with data, and when either platform's binding fails.
     */
    private boolean isClickFlag;
    private String mStateCode;
    private String mPhone;
    private String mVCode;
    /**
     * These values become both the openType sent to the server and the platform stored in the host
     * activity.
     */
    private static int SINA_PLAT = 1;
    private static int TENCENT_PLAT = 2;
    //平台标识 android
    private final static int PLAT_FORM_ANDROID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // If the arguments are missing, all three fields stay null and are sent to the server that
        // way.
        if (bundle != null) {
            mStateCode = bundle.getString("stateCode");
            mPhone = bundle.getString("phoneNumber");
            mVCode = bundle.getString("verificationCode");
        }
        mUserSubmit = new UserSubmit();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is captured here because the loader listeners later need a Context and may
        // run after getActivity() would return null.
        mContext = getActivity();
        View view = FontUtil.applyFontByInflate(getActivity(), R.layout.activity_login_third_plant, container, false);
        //qq
        ImageView tencentImage = (ImageView) view.findViewById(R.id.im_login_other_qq);
        ImageView sinaImage = (ImageView) view.findViewById(R.id.im_login_other_sina);
        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);

        tencentImage.setOnClickListener(this);
        sinaImage.setOnClickListener(this);
        cancelBtn.setOnClickListener(cancelBtnListener);

        return view;
    }

    /**
     * Any openType other than SINA_PLAT takes the Tencent path.
     */
    private void bindThirdPart(int openType) {
        if (openType == SINA_PLAT) {
            // Each Sina tap builds a fresh entry. Tencent reuses the instance returned by
            // getInstance, so the callback set on it replaces any earlier one.
            sinaEntry = new SinaBindEntry();
            sinaEntry.setIsLogin(true);
            sinaEntry.setBindSuccess(new BaseBind() {
                @Override
                public void bindStart() {
                }

                @Override
                public void bindSuccess(int platForm) {
                }

                @Override
                public void bindFailed() {
                    isClickFlag = false;
                }

                @Override
                public void bindSuccess(BindSubmit bindSubmit) {
                    if (bindSubmit != null) {
                        mUserSubmit.setOpenNickName(bindSubmit.getOpenNickName());
                        mUserSubmit.setAvatarUrl(bindSubmit.getAvatarUrl());
                        mUserSubmit.setAccessToken(bindSubmit.getAccessToken());
                        mUserSubmit.setOpenUid(bindSubmit.getOpenUid());
                        mUserSubmit.setExpiresDate(bindSubmit.getExpiresDate());
                        mUserSubmit.setExpiresTime(bindSubmit.getExpiresTime());
                        mUserSubmit.setRefreshToken(bindSubmit.getRefreshToken());
                        mUserSubmit.setOpenType(SINA_PLAT);
                        // getActivity() is null once the fragment is detached, so in that case the
                        // host is not updated but login still proceeds.
                        if (getActivity() != null) {
                            ((BindThirdListener) getActivity()).setThirdPlatInfo(mUserSubmit);
                            ((BindThirdListener) getActivity()).setPlatForm(SINA_PLAT);
                        }
                        // The flag is cleared before login starts, so the account buttons accept
                        // taps again while the login request is still running.
                        isClickFlag = false;
                        fullLogin();
                    }
                }
            });
            // This starts authorization; its result comes back through
            // BindPhoneActivity.onActivityResult, which hands it to this entry.
            sinaEntry.onCreate(getActivity(), null);
        } else {
            tencentEntry = TencentBindEntry.getInstance();
            tencentEntry.setIsLogin(true);
            tencentEntry.setBindSuccess(new BaseBind() {
                @Override
                public void bindStart() {
                }

                @Override
                public void bindSuccess(int platForm) {
                }

                @Override
                public void bindFailed() {
                    isClickFlag = false;
                }

                @Override
                public void bindSuccess(BindSubmit bindSubmit) {
                    if (bindSubmit != null) {
                        mUserSubmit.setOpenNickName(bindSubmit.getOpenNickName());
                        mUserSubmit.setAvatarUrl(bindSubmit.getAvatarUrl());
                        mUserSubmit.setAccessToken(bindSubmit.getAccessToken());
                        mUserSubmit.setOpenUid(bindSubmit.getOpenUid());
                        mUserSubmit.setExpiresDate(bindSubmit.getExpiresDate());
                        mUserSubmit.setExpiresTime(bindSubmit.getExpiresTime());
                        mUserSubmit.setRefreshToken(bindSubmit.getRefreshToken());
                        mUserSubmit.setOpenType(TENCENT_PLAT);
                        if (getActivity() != null) {
                            ((BindThirdListener) getActivity()).setThirdPlatInfo(mUserSubmit);
                            ((BindThirdListener) getActivity()).setPlatForm(TENCENT_PLAT);
                        }
                        isClickFlag = false;
                        fullLogin();
                    }
                }
            });
            tencentEntry.onCreate(getActivity(), null);
        }
    }

    @Override
    public void onStop() {
        // Cancelling on stop keeps a late login response from switching fragments or finishing the
        // activity while it is stopped.
        if (fullLoginLoader != null) fullLoginLoader.cancel();
        super.onStop();
    }

    private void fullLogin() {
        // The parameters go into an untyped ordered list, so inserting or moving one entry shifts
        // every value after it.
        ArrayList<Object> paramsList = new ArrayList<>();
        //平台 安卓
        paramsList.add(mUserSubmit.getPlatform());
        //来源一般
        if (EditionUtils.EditionIsCommon(mContext)) {
            paramsList.add("common");
        } else {
            paramsList.add("common");
        }
        //国家编码
        paramsList.add(mStateCode);
        //手机号
        paramsList.add(mPhone);
        //验证码
        paramsList.add(mVCode);
        //平台
        paramsList.add(mUserSubmit.getOpenType());
        //openUid
        paramsList.add(mUserSubmit.getOpenUid());
        //openToken
        paramsList.add(mUserSubmit.getAccessToken());
        //openRefreshToken
        paramsList.add(mUserSubmit.getRefreshToken());
        //过期日期
        paramsList.add(mUserSubmit.getExpiresDate());
        //昵称
        paramsList.add(mUserSubmit.getOpenNickName());
        //头像
        paramsList.add(mUserSubmit.getAvatarUrl());
        //过期时间
        paramsList.add(mUserSubmit.getExpiresTime());

        // A single loader is created on first use and then re-initialised on each attempt, which
        // lets onStop cancel the latest request.
        if (fullLoginLoader == null) {
            fullLoginLoader = new FullLoginLoader(null);
        }
        fullLoginLoader.init(fullListener, null, paramsList);
        fullLoginLoader.reload();

    }

    private void updateDeviceInfo(String token) {
        // If nothing was saved under upload_numberId, an empty string is sent; updateListener
        // fills that key after a successful upload.
        AppGlobalSetting sp = new AppGlobalSetting(mContext);
        String clientId = sp.getMiPushClientID();
        String numberId = sp.getStringGlobalItem("upload_numberId", "");

        ArrayList<Object> list = new ArrayList<>();
        list.add(token);
        list.add(clientId);
        list.add(PLAT_FORM_ANDROID);
        list.add(numberId);

        UpdateDeviceInfoLoader loader = new UpdateDeviceInfoLoader(null);
        loader.init(updateListener, null, list);
        loader.reload();

    }

    private LoadListenner fullListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // A null response is ignored, leaving the user on this screen.
            if (data != null) {
                LoginForm form = (LoginForm) data;
                // A uid of 0 sends the user to PersonalInfoFragment with the same phone data. Any
                // other uid is handled as a completed login.
                if (form.getUser().getUid() == 0) {
                    if (getActivity() != null)
                        ((BindPhoneActivity) getActivity()).changerFragment(false, mStateCode, mPhone, mVCode);
                } else {
                    //上传设备信息
                    updateDeviceInfo(((LoginForm) data).getUser().getToken());
                    //保存用户信息
                    SerializeObject.WriteSettings(form, new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(getActivity())));

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            // Each listed code maps to its own toast, and any other code shows the generic
            // exception text. 20106 also sends a num_error tracking event, and 10006 picks its
            // text by edition.
            if (errorCode == 20106) {
                UmengTrackingAgent.getInstance(getActivity()).sendEvent("num_error");
                ToastUtil.showToastCanCancel(mContext, mContext.getResources().getString(R.string.toast_vcode_failed), Toast.LENGTH_SHORT,
                        Gravity.CENTER);
            } else if (errorCode == 20105) {
                ToastUtil.showToastCanCancel(mContext, mContext.getResources().getString(R.string.time_out_failed), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else if (errorCode == 20406) {
                ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.vcode_too_more), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else if (errorCode == 10006) {
                int id;
                if (EditionUtils.EditionIsCommon(mContext)) {
                    id = R.string.server_glitch;
                } else {
                    id = R.string.server_glitch_customized;
                }
                ToastUtil.showToast(mContext, mContext.getResources().getString(id),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
            } else if (errorCode == 10003) {
                ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.SystemError), Toast.LENGTH_SHORT,
                        Gravity.CENTER);
            } else {
                ToastUtil.showToastCanCancel(mContext, mContext.getResources().getString(R.string.exception), Toast.LENGTH_SHORT,
                        Gravity.CENTER);
            }
        }
    };


    private LoadListenner updateListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int flag, DataLoader.LoadType type) {
            if (data == null) return;
            UploadInfoForm infoForm = (UploadInfoForm) data;
            AppGlobalSetting sp = new AppGlobalSetting(mContext);
            // Saving the numberId means the next updateDeviceInfo call sends it instead of an
            // empty string.
            sp.saveGlobalConfigItem("upload_numberId", infoForm.getNumberId());

            Intent in = new Intent(mContext, SyncContacts.class);
            // The server's isTotal value is passed through to SyncContacts unchanged.
            in.putExtra("isTotal", infoForm.getIsTotal());
            mContext.startService(in);
        }

        // A failed device-info upload is ignored, and login has already finished by then.
        @Override
        public void onLoadError(int statecode, Object message, DataLoader.LoadType type) {

        }
    };


    /**
     * Cancel skips binding and goes straight to PersonalInfoFragment with the same state code,
     * phone and verification code.
     */
    private View.OnClickListener cancelBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((BindPhoneActivity) getActivity()).changerFragment(false, mStateCode, mPhone, mVCode);
        }
    };

    @Override
    public void onClick(View v) {
        // Only the QQ and Sina images use this listener, so every view other than QQ is treated as
        // Sina.
        if (v.getId() == R.id.im_login_other_qq) {
            // While isClickFlag is set, taps on either platform are ignored.
            if (!isClickFlag) {
                isClickFlag = true;
                bindThirdPart(TENCENT_PLAT);

            }

        } else {
            if (!isClickFlag) {
                isClickFlag = true;
                bindThirdPart(SINA_PLAT);
            }
        }
    }

    /**
     * BindPhoneActivity implements this interface and stores both values in its launching Intent.
     */
    public interface BindThirdListener {
        void setPlatForm(int plat);

        void setThirdPlatInfo(UserSubmit userSubmit);
    }
}
