// Stand-in for the MiLink SDK's OnConnectStatusListener.
package com.mi.milink.sdk.callback;

public interface OnConnectStatusListener {
    void onConnecting(int type, boolean isWaitingConnect);

    void onConnected(int type);

    void onDisconnected(boolean isActive, int errno, String errorMsg);
}
