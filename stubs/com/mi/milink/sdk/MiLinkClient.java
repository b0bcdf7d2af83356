// Stand-in for the MiLink SDK client, together with the server behind it: no network. Connect and
// login change state at once, a request is answered with its own command and bytes, and push()
// plays the server's push.
package com.mi.milink.sdk;

import android.content.Context;

import com.mi.milink.log.MiLinkLog;
import com.mi.milink.log.logger.Logger;
import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.callback.OnConnectStatusListener;
import com.mi.milink.sdk.callback.OnLoginStatusChangedListener;
import com.mi.milink.sdk.callback.OnPacketReceivedListener;
import com.mi.milink.sdk.callback.OnPushReceivedListener;
import com.mi.milink.sdk.data.ConnectStatus;
import com.mi.milink.sdk.data.LoginStatus;
import com.mi.milink.sdk.exception.ResponseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MiLinkClient {

    private static final String TAG = "MiLinkClient";
    private static final int CONNECT_TYPE_DIRECT = 0;
    public static final int ERROR_NOT_CONNECTED = -1001;

    private final int mId;
    private final File mLogFile;
    private final Logger mLogger;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    private final CopyOnWriteArrayList<OnConnectStatusListener> mConnectListeners =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnLoginStatusChangedListener> mLoginListeners =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnPushReceivedListener> mPushListeners =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnPacketReceivedListener> mPacketListeners =
            new CopyOnWriteArrayList<>();

    private volatile boolean mConnectCalled;
    private volatile ConnectStatus mConnectStatus = ConnectStatus.NOT_CONNECTED;
    private volatile LoginStatus mLoginStatus = LoginStatus.LOGGED_OUT;
    /** The kept login's user id, null when no login is kept. */
    private volatile String mLoginUserId;

    private volatile int mHeartInitInterval;
    private volatile int mHeartMaxInterval;
    private volatile int mHeartIncreaseInterval;
    private volatile int mHeartDecreaseInterval;

    public MiLinkClient(Context context, int id) {
        mId = id;
        mLogFile = new File(context.getFilesDir(), "milink_" + id + ".log");
        MiLinkLog.setLogFile(id, mLogFile);
        mLogger = MiLinkLog.get(id);
    }

    public int getId() {
        return mId;
    }

    public String getLogPath() {
        return mLogFile.getAbsolutePath();
    }

    public boolean isConnectCalled() {
        return mConnectCalled;
    }

    public boolean isConnected() {
        return mConnectStatus == ConnectStatus.CONNECTED;
    }

    public ConnectStatus getConnectStatus() {
        return mConnectStatus;
    }

    public synchronized void connect() {
        mConnectCalled = true;
        mConnectStatus = ConnectStatus.CONNECTING;
        for (OnConnectStatusListener listener : mConnectListeners) {
            listener.onConnecting(CONNECT_TYPE_DIRECT, false);
        }
        mConnectStatus = ConnectStatus.CONNECTED;
        mLogger.d(TAG, "connected.");
        for (OnConnectStatusListener listener : mConnectListeners) {
            listener.onConnected(CONNECT_TYPE_DIRECT);
        }
        if (mLoginUserId != null) {
            setLoginStatus(LoginStatus.LOGGED_IN);
        }
    }

    public synchronized void disconnect() {
        mConnectCalled = false;
        mConnectStatus = ConnectStatus.NOT_CONNECTED;
        mLogger.d(TAG, "disconnected.");
        for (OnConnectStatusListener listener : mConnectListeners) {
            listener.onDisconnected(true, 0, "disconnect called.");
        }
        setLoginStatus(LoginStatus.LOGGED_OUT);
    }

    public synchronized void reconnect() {
        disconnect();
        connect();
    }

    /**
     * The sign-in stand-in: the login is kept, and is logged in while connected.
     */
    public synchronized void login(String userId, String serviceToken, String sSecurity,
            byte[] fastLoginExtra, boolean isAccountLogin) {
        mLoginUserId = userId;
        if (isConnected()) {
            setLoginStatus(LoginStatus.LOGGED_IN);
        }
    }

    public synchronized void logout() {
        mLoginUserId = null;
        setLoginStatus(LoginStatus.LOGGED_OUT);
    }

    public String getUserId() {
        return mLoginUserId;
    }

    public boolean isLogin() {
        return mLoginStatus == LoginStatus.LOGGED_IN;
    }

    public boolean hasLoginAction() {
        return mLoginUserId != null;
    }

    private void setLoginStatus(LoginStatus status) {
        if (mLoginStatus == status) {
            return;
        }
        mLoginStatus = status;
        mLogger.d(TAG, "login status:" + status + ",userId:" + mLoginUserId);
        for (OnLoginStatusChangedListener listener : mLoginListeners) {
            listener.onLoginStatusChanged(status);
        }
    }

    public Call newCall(PacketData req, int timeout) {
        return new Call(req);
    }

    /**
     * The server stand-in's push.
     */
    public void push(PacketData packet) {
        for (OnPushReceivedListener listener : mPushListeners) {
            listener.onPushReceived(packet);
        }
    }

    public void addOnConnectStatusListener(OnConnectStatusListener listener) {
        mConnectListeners.addIfAbsent(listener);
    }

    public void removeOnConnectStatusListener(OnConnectStatusListener listener) {
        mConnectListeners.remove(listener);
    }

    public void addOnLoginStatusChangedListener(OnLoginStatusChangedListener listener) {
        mLoginListeners.addIfAbsent(listener);
    }

    public void removeOnLoginStatusChangedListener(OnLoginStatusChangedListener listener) {
        mLoginListeners.remove(listener);
    }

    public void addOnPushReceivedListener(OnPushReceivedListener listener) {
        mPushListeners.addIfAbsent(listener);
    }

    public void removeOnPushReceivedListener(OnPushReceivedListener listener) {
        mPushListeners.remove(listener);
    }

    public void addOnPacketReceivedListener(OnPacketReceivedListener listener) {
        mPacketListeners.addIfAbsent(listener);
    }

    public void removeOnPacketReceivedListener(OnPacketReceivedListener listener) {
        mPacketListeners.remove(listener);
    }

    /**
     * Drops the kept login without logging out now.
     */
    public void clearCache() {
        mLoginUserId = null;
    }

    public synchronized void clearLogFile() {
        try {
            new FileOutputStream(mLogFile).close();
        } catch (IOException e) {
            mLogger.d(TAG, "clearLogFile failed:", e);
        }
    }

    public void setHeartInitInterval(int interval) {
        mHeartInitInterval = interval;
        mLogger.d(TAG, "heart init interval:" + interval);
    }

    public void setHeartMaxInterval(int interval) {
        mHeartMaxInterval = interval;
        mLogger.d(TAG, "heart max interval:" + interval);
    }

    public void setHeartIncreaseInterval(int interval) {
        mHeartIncreaseInterval = interval;
        mLogger.d(TAG, "heart increase interval:" + interval);
    }

    public void setHeartDecreaseInterval(int interval) {
        mHeartDecreaseInterval = interval;
        mLogger.d(TAG, "heart decrease interval:" + interval);
    }

    /**
     * One request to the server stand-in, which answers with the request's command and bytes.
     */
    public class Call {

        private final PacketData mRequest;

        Call(PacketData request) {
            mRequest = request;
        }

        public PacketData execute() throws ResponseException {
            if (!isConnected()) {
                throw new ResponseException(ERROR_NOT_CONNECTED, "not connected.");
            }
            final PacketData response = new PacketData(mRequest.getCommand(), mRequest.getData());
            mLogger.d(TAG, "answer cmd:" + response.getCommand());
            for (OnPacketReceivedListener listener : mPacketListeners) {
                listener.onPacketReceived(response);
            }
            return response;
        }

        public void enqueue(Callback callback) {
            mWorker.execute(() -> {
                try {
                    callback.onSuccess(execute());
                } catch (ResponseException e) {
                    callback.onFailure(e);
                }
            });
        }
    }
}
