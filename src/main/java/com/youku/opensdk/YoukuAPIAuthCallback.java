/*
 * Reports an authorization outcome through two argument-less methods.
 */
package com.youku.opensdk;

public interface YoukuAPIAuthCallback {
    void success();
    void failed();
}
