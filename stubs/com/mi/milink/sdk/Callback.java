// Stand-in for the MiLink SDK's Callback of an async call.
package com.mi.milink.sdk;

import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.exception.ResponseException;

public interface Callback {
    void onSuccess(PacketData response);

    void onFailure(ResponseException e);
}
