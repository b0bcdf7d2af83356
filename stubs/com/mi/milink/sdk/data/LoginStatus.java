// Stand-in for the MiLink SDK's LoginStatus.
package com.mi.milink.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum LoginStatus implements Parcelable {
    LOGGED_OUT, LOGGED_IN;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<LoginStatus> CREATOR = new Creator<LoginStatus>() {
        @Override
        public LoginStatus createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public LoginStatus[] newArray(int size) {
            return new LoginStatus[size];
        }
    };
}
