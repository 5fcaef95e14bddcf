// Stand-in for the QQ SDK (not served by any registry): the errors of a QQ open API request (newer SDK package).
// Unchecked, so that callers of either package may catch them whatever Tencent.request declares.
package com.tencent.open.utils;

public final class HttpUtils {

    private HttpUtils() {
    }

    public static class NetworkUnavailableException extends RuntimeException {
    }

    public static class HttpStatusException extends RuntimeException {
    }
}
