// Stand-in for the Renren SDK (not served by any registry): runs Renren API calls.
package com.renn.rennsdk;

public final class RennExecutor {

    private RennExecutor() {
    }

    public interface CallBack {

        void onSuccess(RennResponse response);

        void onFailed(String errorCode, String errorMessage);
    }
}
