// Stand-in for the Renren SDK (not served by any registry): a Renren session token ("mac" type).
package com.renn.rennsdk;

public class AccessToken {

    public String accessToken;
    public String macKey;
    public String macAlgorithm;
    /** Remaining lifetime in seconds. */
    public long expiresIn;
}
