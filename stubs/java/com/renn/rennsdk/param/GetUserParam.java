// Stand-in for the Renren SDK (not served by any registry): the parameters of the "get user" API call.
package com.renn.rennsdk.param;

public class GetUserParam {

    private Long userId;

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
