// Stand-in for the Renren SDK (not served by any registry): the Renren open API.
// Sign-in never succeeds here, so every call fails for want of a session.
package com.renn.rennsdk;

import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;

public class RennService {

    RennService() {
    }

    public void sendAsynRequest(GetUserParam param, RennExecutor.CallBack callBack) throws RennException {
        throw new RennException("not signed in to Renren");
    }
}
