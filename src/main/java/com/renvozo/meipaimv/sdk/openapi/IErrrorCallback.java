package com.renvozo.meipaimv.sdk.openapi;

/**
 * Told the reason when a request can't be sent or an answer can't be read.
 */
public interface IErrrorCallback {
    void errorCall(String error);
}
