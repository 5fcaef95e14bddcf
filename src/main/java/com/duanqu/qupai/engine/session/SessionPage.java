package com.duanqu.qupai.engine.session;

/**
 * Activity with SessionPageRequest as intent.
 */
@Deprecated
public interface SessionPage {

    /**
     * Returns the request the activity was started with.
     */
    SessionPageRequest getPageRequest();
}
