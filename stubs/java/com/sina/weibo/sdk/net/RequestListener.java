// Stand-in for the Sina Weibo SDK (not served by any registry): the open API's reply callback.
// The code implements two SDK generations of it: onComplete/onWeiboException (newer) and
// onComplete/onComplete4binary/onIOException/onError (older).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface RequestListener {

    void onComplete(String response);

    default void onWeiboException(WeiboException e) {
        onError(e);
    }

    default void onComplete4binary(ByteArrayOutputStream responseOS) {
    }

    default void onIOException(IOException e) {
    }

    default void onError(WeiboException e) {
    }
}
