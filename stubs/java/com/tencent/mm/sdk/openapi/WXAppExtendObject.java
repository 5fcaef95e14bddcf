// Stand-in for the WeChat SDK (old package, not served by any registry): app-defined data in a message.
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
