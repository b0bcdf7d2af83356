// Stand-in for the MiLink SDK's ConnectStatus.
package com.mi.milink.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum ConnectStatus implements Parcelable {
    NOT_CONNECTED, CONNECTING, CONNECTED;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<ConnectStatus> CREATOR = new Creator<ConnectStatus>() {
        @Override
        public ConnectStatus createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public ConnectStatus[] newArray(int size) {
            return new ConnectStatus[size];
        }
    };
}
