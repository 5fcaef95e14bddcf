// Stand-in for the Sina Weibo SDK (not served by any registry): request parameters (newer API).
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters {

    final String appKey;
    final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public WeiboParameters() {
        this(null);
    }

    public WeiboParameters(String appKey) {
        this.appKey = appKey;
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
