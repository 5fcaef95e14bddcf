package com.duanqu.qupai.android.permission;

/**
 * Wraps an operation that needs a runtime permission (e.g. starting the microphone): the start
 * returns a token that is handed back to stop once the operation has been attempted, whether it
 * succeeded or not.
 */
public interface PermissionChecker {

    Object startPrivilegedOperation(String permission);

    void stopPrivilegedOperation(Object token);
}
