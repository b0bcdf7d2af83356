// Stand-in for the MiLink SDK's OnPacketReceivedListener.
package com.mi.milink.sdk.callback;

import com.mi.milink.sdk.aidl.PacketData;

public interface OnPacketReceivedListener {
    void onPacketReceived(PacketData packet);
}
