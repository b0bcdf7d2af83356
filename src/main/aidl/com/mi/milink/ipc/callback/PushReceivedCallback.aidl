package com.mi.milink.ipc.callback;

import com.mi.milink.sdk.aidl.PacketData;

interface PushReceivedCallback {
    void onPushReceived(in PacketData packetData);
}
