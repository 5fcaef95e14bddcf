// Stand-in for the WeChat SDK (old package, not served by any registry): the message content sent to WeChat.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Only app-defined data travels back from WeChat as a media object. */
    void toBundle(Bundle bundle) {
        bundle.putString("_wxobject_title", title);
        bundle.putString("_wxobject_description", description);
        bundle.putByteArray("_wxobject_thumbdata", thumbData);
        if (mediaObject instanceof WXAppExtendObject) {
            bundle.putString("_wxappextendobject_extInfo", ((WXAppExtendObject) mediaObject).extInfo);
        }
    }

    static WXMediaMessage fromBundle(Bundle bundle) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = bundle.getString("_wxobject_title");
        msg.description = bundle.getString("_wxobject_description");
        msg.thumbData = bundle.getByteArray("_wxobject_thumbdata");
        if (bundle.containsKey("_wxappextendobject_extInfo")) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = bundle.getString("_wxappextendobject_extInfo");
            msg.mediaObject = obj;
        }
        return msg;
    }
}
