/*
 * Share request of command type 0. It writes the BaseObject fields, then the message's fields,
 * then req_scene into one Bundle, and reads them back in the same layout.
 */
package com.renvozo.meipaimv.sdk.modelmsg;

import android.os.Bundle;

import com.renvozo.meipaimv.sdk.modelbase.BaseRequest;
import com.renvozo.meipaimv.sdk.utils.MPLog;

public class MeipaiSendMessageRequest extends BaseRequest {
	
    private MeipaiMessage message;
    
    private int scene = 0;
    
	@Override
	public void toBundle(Bundle bundle) {
	    super.toBundle(bundle);
	    // The message must be set first; sendRequest's checkArgs call rejects a null message
	    // before toBundle is reached.
	    this.message.toBundle(bundle);
	    bundle.putInt("req_scene", scene);
	}

	@Override
	public void fromBundle(Bundle bundle) {
	    super.fromBundle(bundle);
	    this.message = new MeipaiMessage().toObject(bundle);
	    // A missing req_scene key reads as 0, the same as the default scene.
	    this.scene = bundle.getInt("req_scene");
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
    public boolean checkArgs() {
		
        boolean isSuccess = false;
        if (message == null) {
            MPLog.e("MomoSendMessageRequest-checkArgs fail, message is null");
        } else {
            isSuccess = message.checkArgs();
        }
        return isSuccess;
    }
	
	public void setMessage(MeipaiMessage message){
	    this.message = message;
	}
	
	public void setScene(int scene){
	    this.scene = scene;
	}
}
