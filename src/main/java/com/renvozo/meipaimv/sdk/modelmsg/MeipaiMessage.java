/*
 * Holds a text note and a parcelable media object and copies them to and from a Bundle under the
 * mp_message_ keys. toObject fills this instance and returns it, so
 * MeipaiSendMessageRequest.fromBundle can build a message in one expression.
 */
package com.renvozo.meipaimv.sdk.modelmsg;

import android.os.Bundle;

import com.renvozo.meipaimv.sdk.utils.MPLog;

public class MeipaiMessage {
    private String textPlus;
    protected MeipaiBaseObject mediaObject;
    public Bundle toBundle(Bundle bundle){
        bundle.putString("mp_message_text_plus", textPlus);
        bundle.putParcelable("mp_message_media", mediaObject);
        return bundle;
    }
    public MeipaiMessage toObject(Bundle bundle){
        this.textPlus = bundle.getString("mp_message_text_plus");
        this.mediaObject = bundle.getParcelable("mp_message_media");
        return this;
    }
    /**
     * Passes only when the media object exists and its own checkArgs is true; the text is never
     * checked.
     */
    public boolean checkArgs(){
        boolean isSucess = false;
        
        if (mediaObject == null) {
            MPLog.e("MomoMessage-checkArgs fail, mediaObject is null");
        } else if (mediaObject != null && !mediaObject.checkArgs()) {
            MPLog.e("MomoMessage-checkArgs fail, mediaObject is invalid");
        } else{
            isSucess = mediaObject.checkArgs();
        }
        
        return isSucess;
    }
    
    public void setMediaObject(MeipaiBaseObject mediaObject){
        this.mediaObject = mediaObject;
    }
    
}
