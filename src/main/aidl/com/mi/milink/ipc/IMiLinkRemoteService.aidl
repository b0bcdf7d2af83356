package com.mi.milink.ipc;

import com.mi.milink.ipc.aidl.SyncResponse;
import com.mi.milink.ipc.callback.ACallback;
import com.mi.milink.ipc.callback.ConnectStatusCallback;
import com.mi.milink.ipc.callback.LoginStatusCallback;
import com.mi.milink.ipc.callback.PacketReceivedCallback;
import com.mi.milink.ipc.callback.PushReceivedCallback;
import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.data.ConnectStatus;

/**
 * The binder that MiLinkIpcClientService hands to client processes.
 */
interface IMiLinkRemoteService {
    int getId();
    String getLogPath();
    boolean isConnectedCalled();
    boolean isConnected();
    ConnectStatus getConnectStatus();
    void connect();
    void disconnect();
    void reconnect();
    void addConnectStatusCallback(ConnectStatusCallback listener);
    void removeConnectStatusCallback(ConnectStatusCallback listener);
    void removeAllConnectStatusCallbacks();

    void login(String userId, String serviceToken, String sSecurity, in byte[] fastLoginExtra,
            boolean isAccountLogin);
    void logout();
    String getUserId();
    boolean isLogin();
    boolean hasLoginAction();
    void addLoginStatusChangedCallback(LoginStatusCallback listener);
    void removeLoginStatusChangedCallback(LoginStatusCallback listener);
    void removeAllLoginStatusChangedCallbacks();

    void addPushReceivedCallback(PushReceivedCallback listener);
    void removePushReceivedCallback(PushReceivedCallback listener);
    void removeAllPushReceivedCallbacks();
    void addPacketReceivedCallback(PacketReceivedCallback listener);
    void removePacketReceivedCallback(PacketReceivedCallback listener);
    void removeAllPacketReceivedCallbacks();

    SyncResponse sendSync(in PacketData req, int timeout);
    void sendAsync(in PacketData req, int timeout, ACallback listener);

    void clearCache();
    void clearLogFile();
    void setHeartInitInterval(int interval);
    void setHeartMaxInterval(int interval);
    void setHeartIncreaseInterval(int interval);
    void setHeartDecreaseInterval(int interval);
}
