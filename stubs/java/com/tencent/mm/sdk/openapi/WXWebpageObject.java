// Stand-in for the WeChat SDK (old package, not served by any registry): a web page link in a message.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
