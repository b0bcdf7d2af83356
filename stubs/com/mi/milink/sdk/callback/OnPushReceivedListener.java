// Stand-in for the MiLink SDK's OnPushReceivedListener.
package com.mi.milink.sdk.callback;

import com.mi.milink.sdk.aidl.PacketData;

public interface OnPushReceivedListener {
    void onPushReceived(PacketData packetData);
}
