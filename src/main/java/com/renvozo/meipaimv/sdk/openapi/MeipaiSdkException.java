package com.renvozo.meipaimv.sdk.openapi;

/**
 * The sharing app can't take a request: not installed, too old, or wrongly signed.
 */
public class MeipaiSdkException extends Exception {

    public MeipaiSdkException(String message) {
        super(message);
    }
}
