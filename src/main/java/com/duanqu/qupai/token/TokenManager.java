/*
 * Reads the current user's token from the user context and sends a logout broadcast when the token
 * is invalidated. The invalidate flag lets only the first invalidateToken call broadcast until
 * notifyTokenAvailable resets it.
 */
package com.duanqu.qupai.token;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.duanqu.qupai.bean.UserProfile;
import com.duanqu.qupai.utils.UserContext;

public class TokenManager {
    private String mToken;
    private boolean invalidate;
    private TokenManager(){

    }

    private LocalBroadcastManager mLocalBroadcastManager;
    public TokenManager(Context context){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public String getToken(){
        UserProfile userPro = UserContext.getInstance();
        // With no logged-in user form this returns null and leaves mToken as it was.
        if(userPro.getUserForm() == null) {
            return null;
        }
        mToken = userPro.getUserForm().getToken();
        return mToken;
    }

    public void notifyTokenAvailable() {
        invalidate = false;
    }

    public void invalidateToken() {
        // Repeated invalidations send one broadcast until notifyTokenAvailable is called.
        if (!invalidate) {
            invalidate = true;
            Intent logoutIntent = new Intent("com.duanqu.qupai.util.Infoupdate");
            logoutIntent.putExtra("logout",true);
            mLocalBroadcastManager.sendBroadcast(logoutIntent);
        }
    }
}
