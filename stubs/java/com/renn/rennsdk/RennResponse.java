// Stand-in for the Renren SDK (not served by any registry): the reply of a Renren API call.
package com.renn.rennsdk;

import org.json.JSONObject;

public class RennResponse {

    private final JSONObject responseObject;

    public RennResponse(JSONObject responseObject) {
        this.responseObject = responseObject;
    }

    public JSONObject getResponseObject() {
        return responseObject;
    }
}
