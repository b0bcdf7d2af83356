package com.mi.milink.ipc.callback;

import com.mi.milink.sdk.aidl.PacketData;

interface PacketReceivedCallback {
    void onPacketReceived(in PacketData packet);
}
