/*
 * Static factory that builds a MeipaiApiImpl from a context, app id and signature-check flag.
 */
package com.renvozo.meipaimv.sdk.openapi;

import android.content.Context;

public class MeipaiAPIFactory {
    public static MeipaiApiImpl createMeipaiApi(Context context, String appId,boolean checkSignature){
        return new MeipaiApiImpl(context,appId,checkSignature);
    }
}
