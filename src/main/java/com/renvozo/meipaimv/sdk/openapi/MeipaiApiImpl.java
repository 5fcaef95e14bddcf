/*
 * Connects this app to the external package com.renvozo.meipaimv for sharing. Before sending a
 * request or accepting a returned intent, checkValid runs three checks: the package is installed
 * with a valid signature, its content provider reports an API level above 41, and the provider's
 * package name passes a signature check. sendRequest turns a BaseRequest into an explicit share
 * intent, and handleIntent turns a returned intent into a MeipaiSendMessageResponse for the
 * handler. supportInfo is refreshed on every support check, and validation errors go to the
 * optional error callback.
 */
package com.renvozo.meipaimv.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.renvozo.meipaimv.sdk.modelbase.BaseRequest;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiSendMessageResponse;
import com.renvozo.meipaimv.sdk.utils.MPLog;
import com.renvozo.meipaimv.sdk.utils.SignatureUtil;

public class MeipaiApiImpl {
    private Context context;
    private String appId;
    private boolean checkSignature;
    private IErrrorCallback errorCallback;
    /**
     * API level (first) and package name (second) from the provider's first row; null when the
     * provider is absent or reports nothing usable.
     */
    private Pair<Integer, String> supportInfo;
    
    public MeipaiApiImpl(Context context, String appId,boolean checkSignature) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.checkSignature = checkSignature;
        // A null result here is only logged; checkValid queries again, so a later install can
        // still pass.
        supportInfo = getSupportApi(context);
        if (supportInfo == null) {
            MPLog.e("support info is null");
        }
    }
    public boolean handleIntent(Intent intent,IMeipaiAPIEventHandler iMeipaiAPIEventHandler){
        boolean isSuccess = false;
        if (intent == null) {
            return isSuccess;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return isSuccess;
        }
        int type = bundle.getInt("mp_command_type");
        String transcation = bundle.getString("mp_transaction");
        String packageName = bundle.getString("mp_package_name");
        String signature = bundle.getString("mp_signature");
        // Intents missing a transaction, or whose package name or signature extras don't match the
        // expected constants, are ignored before any package check.
        if (TextUtils.isEmpty(transcation) || !"com.renvozo.meipaimv".equals(packageName) || !"8e1d5ad9ea79e1b3068afa19c8e07ebe".equals(signature)) {
            return isSuccess;
        }
        try {
            checkValid();
            // Only command type 1 is treated as a response; MeipaiSendMessageRequest writes type
            // 0.
            if (type != 1) {
                return isSuccess;
            }
        } catch (MeipaiSdkException exception) {
            MPLog.e(exception.getMessage());
            callErrorBack(exception.getMessage());
            return isSuccess;
        }
        MeipaiSendMessageResponse response = new MeipaiSendMessageResponse();
        response.fromBundle(intent.getExtras());
        if (iMeipaiAPIEventHandler != null) {
            iMeipaiAPIEventHandler.onResponse(response);
        }
        // True once the response is built, even when no handler was given.
        isSuccess = true;
        return isSuccess;
    }
    
    /**
     * 检验美拍版本是否可用
     */
    public boolean isMeipaiAppInstalled() {
        boolean isSuccess = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.renvozo.meipaimv", PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                // Whether signatures are really compared depends on the checkSignature flag passed
                // to SignatureUtil.
                isSuccess = SignatureUtil.validateAppSignature(context, packageInfo.signatures, checkSignature);
            }
        } catch (PackageManager.NameNotFoundException exception) {
        }
        return isSuccess;
    }
    
    /**
     * 验测美拍是否支持此SDK
     */
    public boolean isMeipaiAppSupportAPI(){
        // Re-queries the provider on every call, so checkValid's later use of supportInfo sees the
        // current value. For example, a reported level of 42 passes and 41 fails.
        supportInfo = getSupportApi(context);
        if (supportInfo != null && supportInfo.first > 41) {
            return true;
        }
        return false;
    }

    public boolean sendRequest(Activity activity, BaseRequest request) {
        boolean isSuccess = false;
        if (activity == null || request == null) {
            return isSuccess;
        }
        // checkArgs runs first, so an invalid request fails before any package check or provider
        // query.
        if (request.checkArgs()) {
            try {
                if (checkValid()) {
                    Bundle bundle = new Bundle();
                    request.toBundle(bundle);
                    Intent intent = new Intent();
                    // Caller identity is appended after the request's own fields: package name,
                    // label, app key, SDK version name and code, and signing signature.
                    bundle.putString("3trd_package_name", activity.getApplicationContext().getPackageName());
                    bundle.putString("3trd_app_name", MeipaiApiImpl.getAppName(activity));
                    bundle.putString("3trd_app_key", appId);
                    bundle.putString("meipai_sdk_version_name", "1.0.0");
                    bundle.putInt("meipai_sdk_version_code", 100);
                    String signature = SignatureUtil.getCurAppSignature(activity);
                    bundle.putString("3trd_keystore_signature", signature);
                    intent.setAction("com.renvozo.mp.sdk.action.ACTION_SHARE");
                    // Setting the package makes the intent explicit, so only the
                    // com.renvozo.meipaimv app can receive the share action.
                    intent.setPackage("com.renvozo.meipaimv");
                    intent.putExtras(bundle);
                    try {
                        activity.startActivity(intent);
                        // True means only that startActivity returned without
                        // ActivityNotFoundException, not that the share completed.
                        isSuccess = true;
                    }catch (ActivityNotFoundException exception){
                        MPLog.e(exception.getMessage());
                    }
                }
                
            } catch (MeipaiSdkException exception) {
                MPLog.e(exception.getMessage());
                callErrorBack(exception.getMessage());
            }

        }
        return isSuccess;
    }
    
    public void setIErrorCallbackInterface(IErrrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    private static final String getAppName(Context cntext) {
        PackageManager packageManager = cntext.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(cntext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String label = (String) packageManager.getApplicationLabel(applicationInfo);
        return label;
    }

    /**
     * Checks run in the order install, API level, provider signature; the API check refreshes
     * supportInfo before the signature check reads it. Failure throws instead of returning false.
     */
    private boolean checkValid() throws MeipaiSdkException {
        if (!isMeipaiAppInstalled()) {
            throw new MeipaiSdkException("meipai application is not installed");
        }
        if(!isMeipaiAppSupportAPI()) {
            throw new MeipaiSdkException("meipai current version do not support share api");
        }
        
        if(!SignatureUtil.checkSignature(context, supportInfo != null ? supportInfo.second : null, "8e1d5ad9ea79e1b3068afa19c8e07ebe")) {
            throw new MeipaiSdkException("meipai signature is incorrect");
        }
        return true;
    }
    
    /**
     * Reads only the first row of the provider's cursor. A pair is built only when support_api is
     * positive and package_name is non-empty, and the cursor is closed either way.
     */
    public final synchronized Pair<Integer, String> getSupportApi(Context context){
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.meipai.sdkProvider/query/support"), null, null, null, null);
        Pair<Integer, String> pair = null;
        if (cursor != null) {
            int supportApiIndex = cursor.getColumnIndex("support_api");
            int packageIndex = cursor.getColumnIndex("package_name");
            if (cursor.moveToFirst()) {
                int supportApi = cursor.getInt(supportApiIndex);
                String packgName = cursor.getString(packageIndex);
                if (supportApi > 0 && !TextUtils.isEmpty(packgName)) {
                    pair = new Pair<Integer, String>(supportApi, packgName);
                }
            }
            cursor.close();
        }
        return pair;
    }
    
    private void callErrorBack(String errorMsg) {
        // No-op when no callback was registered via setIErrorCallbackInterface.
        if (this.errorCallback != null) {
            this.errorCallback.errorCall(errorMsg);
        }
    }

}
