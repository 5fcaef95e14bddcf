// Stand-in for the Renren SDK (not served by any registry): the error of a Renren API call.
package com.renn.rennsdk.exception;

public class RennException extends Exception {

    public RennException(String message) {
        super(message);
    }
}
