package com.renvozo.meipaimv.sdk.modelmsg;

import android.os.Parcelable;

/**
 * The media a MeipaiMessage carries; travels to the sharing app as a Parcelable.
 */
public abstract class MeipaiBaseObject implements Parcelable {

    public abstract boolean checkArgs();
}
