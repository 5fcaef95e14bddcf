package com.renvozo.meipaimv.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseObject {
    public String transaction;
    
    public abstract int getType();
    
    /**
     * Save information to bundle.
     *
     * @param bundle bundle
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt("mp_command_type", getType());
        bundle.putString("mp_transaction", this.transaction);
    }

    /**
     * Get information from bundle.
     *
     * @param bundle bundle
     */
    public void fromBundle(Bundle bundle) {
        this.transaction = bundle.getString("mp_transaction");
    }
    
    public void setTransaction(String transaction){
        this.transaction = transaction;
    }
    
}
