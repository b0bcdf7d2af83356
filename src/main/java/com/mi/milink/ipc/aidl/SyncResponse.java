/*
 * Carries the outcome of a request across a binder call as a Parcelable. success() keeps the
 * response packet with code 0 and no message; error() keeps the code and message of a
 * ResponseException with no packet. writeToParcel and CREATOR must write and read the same four
 * fields in the same order: the flag as an int, then the packet, the code and the message.
 */
package com.mi.milink.ipc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.exception.ResponseException;

/**
 * The answer of a request as it crosses the binder: the response packet on success, or the code
 * and message of the ResponseException on failure.
 */
public class SyncResponse implements Parcelable {

    private final boolean mSuccess;
    private final PacketData mPacketData;
    private final int mErrorCode;
    private final String mErrorMsg;

    private SyncResponse(boolean success, PacketData packetData, int errorCode, String errorMsg) {
        mSuccess = success;
        mPacketData = packetData;
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public static SyncResponse success(PacketData packetData) {
        return new SyncResponse(true, packetData, 0, null);
    }

    public static SyncResponse error(ResponseException e) {
        return new SyncResponse(false, null, e.getCode(), e.getMessage());
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public PacketData getPacketData() {
        return mPacketData;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as 1 or 0, and the reader takes any non-zero value as success.
        dest.writeInt(mSuccess ? 1 : 0);
        // writeParcelable also takes the null packet of an error answer, and readParcelable gives
        // it back as null.
        dest.writeParcelable(mPacketData, flags);
        dest.writeInt(mErrorCode);
        dest.writeString(mErrorMsg);
    }

    public static final Creator<SyncResponse> CREATOR = new Creator<SyncResponse>() {
        @Override
        public SyncResponse createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the order used by
            // writeToParcel. Reordering either side would mix up the fields.
            return new SyncResponse(in.readInt() != 0,
                    in.<PacketData>readParcelable(PacketData.class.getClassLoader()),
                    in.readInt(), in.readString());
        }

        @Override
        public SyncResponse[] newArray(int size) {
            return new SyncResponse[size];
        }
    };

    @Override
    public String toString() {
        return mSuccess ? "SyncResponse{success, " + mPacketData + "}"
                : "SyncResponse{error " + mErrorCode + ", " + mErrorMsg + "}";
    }
}
