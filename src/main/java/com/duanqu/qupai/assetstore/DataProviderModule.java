/*
 * Creates one ProviderUris and one DataProvider2 from the context at construction and hands out
 * those same instances on every provide call.
 */
package com.duanqu.qupai.assetstore;

import android.content.Context;

import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.provider.DataProvider2;
import com.duanqu.qupai.provider.ProviderUris;

public class DataProviderModule {
    private final DataProvider2 _DataProvider;
    private final ProviderUris _Uris;

    /**
     * The URIs are built first because DataProvider2 takes them as an argument.
     */
    public DataProviderModule(Context context,JSONSupport json) {
        _Uris = new ProviderUris(context);
        _DataProvider = new DataProvider2(context, _Uris, json);
    }

    public ProviderUris provideProviderUris() {
        return _Uris;
    }

    public DataProvider2 provideDataProvider() {
        return _DataProvider;
    }
}
