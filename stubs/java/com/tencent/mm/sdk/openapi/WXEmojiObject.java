// Stand-in for the WeChat SDK (old package, not served by any registry): an animated picture (by path) in a message.
package com.tencent.mm.sdk.openapi;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {

    final String emojiPath;

    public WXEmojiObject(String emojiPath) {
        this.emojiPath = emojiPath;
    }
}
