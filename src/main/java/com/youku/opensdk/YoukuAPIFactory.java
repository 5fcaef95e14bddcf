package com.youku.opensdk;

import android.app.Activity;
import android.content.Context;

import com.youku.opensdk.impl.first.ApiFirstFactory;

/**
 * Makes the YoukuOpenAPI of the version this SDK ships (the first one).
 */
public abstract class YoukuAPIFactory {

    protected abstract YoukuOpenAPI createApiInstance(Context context);

    public static YoukuOpenAPI createYoukuApi(Activity activity) {
        YoukuAPIFactory factory = new ApiFirstFactory();
        return factory.createApiInstance(activity);
    }
}
