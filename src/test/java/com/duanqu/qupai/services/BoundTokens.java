package com.duanqu.qupai.services;

import android.content.Context;

/** Gives tests a TokenClient bound to a TokenManager of the given context, as the token service's bind does. */
public final class BoundTokens {

    private BoundTokens() {
    }

    public static TokenClient bind(Context context) {
        TokenClient client = new TokenClient();
        client.onServiceConnected(null, manager(context));
        return client;
    }

    /** What the token service's bind hands out. */
    public static TokenManager manager(Context context) {
        return new TokenManager(context);
    }
}
