// Stand-in for the Sina Weibo SDK (not served by any registry): request parameters (older API).
package com.sina.weibo.sdk.auth;

import java.util.LinkedHashMap;

public class WeiboParameters {

    final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public void add(String key, String value) {
        values.put(key, value);
    }
}
