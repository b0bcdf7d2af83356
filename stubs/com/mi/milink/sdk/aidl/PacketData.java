// Stand-in for the MiLink SDK's PacketData: a command and its bytes.
package com.mi.milink.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;

public class PacketData implements Parcelable {

    private final String mCommand;
    private final byte[] mData;

    public PacketData(String command, byte[] data) {
        mCommand = command;
        mData = data;
    }

    public String getCommand() {
        return mCommand;
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCommand);
        dest.writeByteArray(mData);
    }

    public static final Creator<PacketData> CREATOR = new Creator<PacketData>() {
        @Override
        public PacketData createFromParcel(Parcel in) {
            return new PacketData(in.readString(), in.createByteArray());
        }

        @Override
        public PacketData[] newArray(int size) {
            return new PacketData[size];
        }
    };

    @Override
    public String toString() {
        return "PacketData{" + mCommand + ", "
                + (mData == null ? null : new String(mData, StandardCharsets.UTF_8)) + "}";
    }
}
