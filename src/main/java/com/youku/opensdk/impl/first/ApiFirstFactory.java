/*
 * Supplies YoukuAPIFactory with ApiFirstVersion, built from the given Context, as its YoukuOpenAPI
 * implementation.
 */
package com.youku.opensdk.impl.first;

import android.content.Context;

import com.youku.opensdk.YoukuAPIFactory;
import com.youku.opensdk.YoukuOpenAPI;

public class ApiFirstFactory extends YoukuAPIFactory {

    @Override
    protected YoukuOpenAPI createApiInstance(Context context) {
        return new ApiFirstVersion(context);
    }

}
