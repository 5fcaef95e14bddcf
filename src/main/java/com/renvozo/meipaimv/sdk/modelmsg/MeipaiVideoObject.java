package com.renvozo.meipaimv.sdk.modelmsg;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvozo.meipaimv.sdk.utils.MPLog;

import java.io.File;

/**
 * A local video file to share.
 */
public class MeipaiVideoObject extends MeipaiBaseObject {

    public String videoPath;

    public MeipaiVideoObject() {
    }

    protected MeipaiVideoObject(Parcel in) {
        videoPath = in.readString();
    }

    @Override
    public boolean checkArgs() {
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            MPLog.e("MeipaiVideoObject-checkArgs fail, video file not found: " + videoPath);
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoPath);
    }

    public static final Parcelable.Creator<MeipaiVideoObject> CREATOR = new Parcelable.Creator<MeipaiVideoObject>() {
        @Override
        public MeipaiVideoObject createFromParcel(Parcel source) {
            return new MeipaiVideoObject(source);
        }

        @Override
        public MeipaiVideoObject[] newArray(int size) {
            return new MeipaiVideoObject[size];
        }
    };
}
