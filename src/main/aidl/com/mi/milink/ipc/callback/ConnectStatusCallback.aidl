package com.mi.milink.ipc.callback;

interface ConnectStatusCallback {
    void onConnecting(int type, boolean isWaitingConnect);
    void onConnected(int type);
    void onDisconnected(boolean isActive, int errno, String errorMsg);
}
