package com.duanqu.qupai.utils;

/**
 * Serializes the operations that ask the system for a guarded device (microphone, camera), so
 * only one such request is open at a time.
 */
public class PermissionUtil {

    public static final Object permissionLock = new Object();
}
