/*
 * Abstract request adding an argument check to BaseObject; its bundle methods only delegate to the
 * base class.
 */
package com.renvozo.meipaimv.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseRequest extends BaseObject {

	public abstract boolean checkArgs();
	
	@Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
    }
    
    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
    }
    
}
