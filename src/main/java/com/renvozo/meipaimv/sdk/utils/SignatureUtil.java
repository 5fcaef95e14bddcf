/*
 * Reduces signing certificates to one string by joining the MD5.md5sum result of each
 * certificate's bytes in array order, then compares or returns that string. checkSignature looks
 * up a named package, validateAppSignature checks a supplied array against a fixed value, and
 * getCurAppSignature reports the calling app's own string.
 */
package com.renvozo.meipaimv.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.text.TextUtils;

public class SignatureUtil {
    /**
     * Returns true only on an exact match with signature; a null context, empty signature, unknown
     * package or empty certificate list gives false.
     */
    public static boolean checkSignature(Context context, String packageName, String signature) {
        if (context == null || TextUtils.isEmpty(signature)) {
            return false;
        }

        boolean checked = false;
        PackageManager pm = context.getPackageManager();
        String md5Sign = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0) {
                StringBuffer value = new StringBuffer();
                // No separator is added, so with two certificates the expected string is the first
                // digest directly followed by the second, and order matters.
                for (int i = 0; i < signatures.length; i++) {
                    value.append(MD5.md5sum(signatures[i].toByteArray()));
                }
                // endfor
                md5Sign = value.toString();
                if (signature.equals(md5Sign)) {
                    checked = true;
                }
            } // endif
        } catch (NameNotFoundException e) {
        }

        return checked;
    }

    public static boolean validateAppSignature(Context context, Signature[] signatures, boolean checkSig) {
        // With checkSig false the comparison is skipped and the result is true; otherwise it stays
        // false unless the digests match.
        boolean checked = !checkSig;

        if (!checked) {
            String md5Sign = null;
            // A null or empty array leaves the result false when checking is on.
            if (signatures != null && signatures.length > 0) {
                StringBuffer value = new StringBuffer();
                for (int i = 0; i < signatures.length; i++) {
                    value.append(MD5.md5sum(signatures[i].toByteArray()));
                }
                // endfor
                md5Sign = value.toString();
                // MD5 of the expected signing certificate(s)
                if ("8e1d5ad9ea79e1b3068afa19c8e07ebe".equals(md5Sign)) {
                    checked = true;
                }
            } // endif
        } // endif

        return checked;
    }

    /**
     * Returns null for a null context, a failed lookup of the app's own package, or no
     * certificates.
     */
    public static String getCurAppSignature(Context context) {
        if (context == null) {
            return null;
        }

        PackageManager pm = context.getPackageManager();
        String md5Sign = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0) {
                StringBuffer value = new StringBuffer();
                for (int i = 0; i < signatures.length; i++) {
                    value.append(MD5.md5sum(signatures[i].toByteArray()));
                }
                // endfor
                md5Sign = value.toString();
            } // endif
        } catch (NameNotFoundException e) {
        }

        return md5Sign;
    }
}
