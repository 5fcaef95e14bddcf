/*
 * Holds integer error codes and a lookup from a code's name to its value.
 */
package com.duanqu.qupai.media;

import java.util.HashMap;

public class Errno {
    public static int UNKNOWN           = -1;
    public static int EIO               = 5;
    public static int ENETUNREACH       = 101;
    public static int ETIMEDOUT         = 110;
    public static int ECONNREFUSED      = 111;

    private static final HashMap errnoTable = new HashMap() {{
        put("UNKNOWN",      UNKNOWN);
        put("ENETUNREACH",  ENETUNREACH);
        put("ETIMEDOUT",    ETIMEDOUT);
        put("ECONNREFUSED", ECONNREFUSED);
    }};

    /**
     * Returns the mapped value, or 0 for any name missing from the table, including null.
     */
    public static int errno(String str) {
        return errnoTable.containsKey(str) ? (Integer)errnoTable.get(str) : 0;
    }
}
