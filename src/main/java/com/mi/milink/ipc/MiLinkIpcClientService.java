/*
 * Exposes a MiLinkClient, supplied by the subclass through getMiLinkClient, to other processes as
 * a bound Android service whose binder is an IMiLinkRemoteService stub. Each remote call on the
 * stub forwards to a protected method of the outer service, which delegates to the client, so
 * subclasses can override any step. Remote callbacks of four kinds are kept in lazily created
 * RemoteCallbackLists. The service attaches itself to the client as the matching listener when the
 * first callback of a kind arrives, and detaches when the last one leaves. Every client event is
 * then broadcast to that kind's remote callbacks. onDestroy disconnects the client, detaches all
 * four listeners and kills every list.
 */
package com.mi.milink.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.mi.milink.ipc.aidl.SyncResponse;
import com.mi.milink.ipc.callback.ACallback;
import com.mi.milink.ipc.callback.AsyncIpcCallback;
import com.mi.milink.ipc.callback.ConnectStatusCallback;
import com.mi.milink.ipc.callback.LoginStatusCallback;
import com.mi.milink.ipc.callback.PacketReceivedCallback;
import com.mi.milink.ipc.callback.PushReceivedCallback;
import com.mi.milink.log.MiLinkLog;
import com.mi.milink.log.logger.Logger;
import com.mi.milink.sdk.Callback;
import com.mi.milink.sdk.MiLinkClient;
import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.callback.OnConnectStatusListener;
import com.mi.milink.sdk.callback.OnLoginStatusChangedListener;
import com.mi.milink.sdk.callback.OnPacketReceivedListener;
import com.mi.milink.sdk.callback.OnPushReceivedListener;
import com.mi.milink.sdk.data.ConnectStatus;
import com.mi.milink.sdk.data.LoginStatus;
import com.mi.milink.sdk.exception.ResponseException;

/**
 * milink client service.
 */
public abstract class MiLinkIpcClientService extends Service implements OnLoginStatusChangedListener
        , OnConnectStatusListener, OnPushReceivedListener, OnPacketReceivedListener {

    private static final String TAG = "MiLinkIpcClientService";

    /**
     * The locks are static, so every instance of every subclass shares them. Each lock serialises
     * the beginBroadcast/finishBroadcast pairs for one event kind, because a RemoteCallbackList
     * refuses to start a broadcast while another is still open on it.
     */
    private static final Object LOCK_CONNECT = new Object();
    private static final Object LOCK_LOGIN = new Object();
    private static final Object LOCK_PUSH = new Object();
    private static final Object LOCK_PACKET = new Object();
    /**
     * Each list stays null until its getter first creates it, and is set back to null by its clear
     * method after kill. volatile lets the getters' first null check, made outside the lock, see a
     * list published by another thread.
     */
    private volatile RemoteCallbackList<ConnectStatusCallback> mConnectStatusCallbacks = null;
    private volatile RemoteCallbackList<LoginStatusCallback> mLoginStatusCallbacks = null;
    private volatile RemoteCallbackList<PushReceivedCallback> mPushReceivedCallbacks = null;
    private volatile RemoteCallbackList<PacketReceivedCallback> mPacketReceivedCallbacks = null;
    /**
     * The one binder handed out by onBind. The add and remove methods are synchronized on this
     * stub object, not on the service, so registration changes for all four kinds run one at a
     * time across binder threads.
     */
    private final IMiLinkRemoteService mRemoteService = new IMiLinkRemoteService.Stub() {
        @Override
        public int getId() throws RemoteException {
            return MiLinkIpcClientService.this.getId();
        }

        @Override
        public String getLogPath() throws RemoteException {
            return MiLinkIpcClientService.this.getLogPath();
        }

        @Override
        public boolean isConnectedCalled() throws RemoteException {
            return MiLinkIpcClientService.this.isConnectCalled();
        }

        @Override
        public boolean isConnected() throws RemoteException {
            return MiLinkIpcClientService.this.isConnected();
        }

        @Override
        public ConnectStatus getConnectStatus() throws RemoteException {
            return MiLinkIpcClientService.this.getConnectStatus();
        }

        @Override
        public void connect() throws RemoteException {
            MiLinkIpcClientService.this.connect();
        }

        @Override
        public void disconnect() throws RemoteException {
            MiLinkIpcClientService.this.disconnect();
        }

        @Override
        public void reconnect() throws RemoteException {
            MiLinkIpcClientService.this.reconnect();
        }

        @Override
        public synchronized void addConnectStatusCallback(ConnectStatusCallback listener)
                throws RemoteException {
            if (listener == null) {
                return;
            }

            // The count is read before registering so that only the first callback attaches the
            // service to the client. With 0 registered, the listener is added and then the
            // callback registered; a second caller sees 1 and only registers.
            final int preCount = getConnectStatusCallbacks().getRegisteredCallbackCount();
            if (preCount == 0) {
                addOnConnectStatusListener(MiLinkIpcClientService.this);
            }

            getConnectStatusCallbacks().register(listener);
        }

        @Override
        public synchronized void removeConnectStatusCallback(ConnectStatusCallback listener)
                throws RemoteException {
            if (listener == null) {
                return;
            }

            // The callback is unregistered before counting, so removing the last one takes the
            // count from 1 to 0 and detaches the service. Removing a callback that was never
            // registered leaves the count as it was.
            getConnectStatusCallbacks().unregister(listener);

            final int currentCount = getConnectStatusCallbacks().getRegisteredCallbackCount();
            if (currentCount == 0) {
                removeOnConnectStatusListener(MiLinkIpcClientService.this);
            }
        }

        @Override
        public synchronized void removeAllConnectStatusCallbacks() throws RemoteException {
            // Killing the list also sets the field to null. A later add then builds a fresh list,
            // sees a count of 0 and attaches the service again.
            clearConnectStatusCallbacks();
            removeOnConnectStatusListener(MiLinkIpcClientService.this);
        }

        @Override
        public void login(String userId, String serviceToken, String sSecurity,
                byte[] fastLoginExtra, boolean isAccountLogin) throws RemoteException {
            MiLinkIpcClientService.this.login(userId, serviceToken, sSecurity, fastLoginExtra, isAccountLogin);
        }

        @Override
        public void logout() throws RemoteException {
            MiLinkIpcClientService.this.logout();
        }

        @Override
        public String getUserId() throws RemoteException {
            return MiLinkIpcClientService.this.getUserId();
        }

        @Override
        public boolean isLogin() throws RemoteException {
            return MiLinkIpcClientService.this.isLogin();
        }

        @Override
        public boolean hasLoginAction() throws RemoteException {
            return MiLinkIpcClientService.this.hasLoginAction();
        }

        @Override
        public synchronized void addLoginStatusChangedCallback(LoginStatusCallback listener)
                throws RemoteException {
            if (listener == null) {
                return;
            }

            // Same first-callback rule as for connect status: a count of 0 before registering
            // attaches the service as the client's login listener.
            final int preCount = getLoginStatusCallbacks().getRegisteredCallbackCount();
            logger().d(TAG, MiLinkIpcClientService.this + " addLoginStatusChangedCallback..."
                    + "pre callback size:" + preCount);

            if (preCount == 0) {
                addOnLoginStatusChangedListener(MiLinkIpcClientService.this);
            }

            getLoginStatusCallbacks().register(listener);
        }

        @Override
        public synchronized void removeLoginStatusChangedCallback(LoginStatusCallback listener)
                throws RemoteException {
            if (listener == null) {
                return;
            }

            getLoginStatusCallbacks().unregister(listener);

            // Counted after unregistering, so the callback that empties the list detaches the
            // service from login events.
            final int currentCount = getLoginStatusCallbacks().getRegisteredCallbackCount();
            logger().d(TAG, "removeLoginStatusChangedCallback..."
                    + "current callback size:" + currentCount);

            if (currentCount == 0) {
                removeOnLoginStatusChangedListener(MiLinkIpcClientService.this);
            }
        }

        @Override
        public synchronized void removeAllLoginStatusChangedCallbacks() throws RemoteException {
            // The list is killed and nulled before the listener is removed, so the next add starts
            // again from a count of 0.
            clearLoginStatusCallbacks();
            removeOnLoginStatusChangedListener(MiLinkIpcClientService.this);
        }

        @Override
        public synchronized void addPushReceivedCallback(PushReceivedCallback listener)
                throws RemoteException {
            if (listener == null) {
                return;
            }

            // Same first-callback rule: only a count of 0 before registering makes the service the
            // client's push listener.
            final int preCount = getPushReceivedCallbacks().getRegisteredCallbackCount();
            logger().d(TAG, MiLinkIpcClientService.this + " addPushReceivedCallback..."
                    + "pre callback size:" + preCount);

            if (preCount == 0) {
                addOnPushReceivedListener(MiLinkIpcClientService.this);
            }

            getPushReceivedCallbacks().register(listener);
        }

        @Override
        public synchronized void removePushReceivedCallback(PushReceivedCallback listener)
                throws RemoteException {
            if (listener == null) {
                return;
            }

            // Counted after unregistering, so removing the last push callback detaches the
            // service.
            getPushReceivedCallbacks().unregister(listener);

            final int currentCount = getPushReceivedCallbacks().getRegisteredCallbackCount();
            if (currentCount == 0) {
                removeOnPushReceivedListener(MiLinkIpcClientService.this);
            }
        }

        @Override
        public synchronized void removeAllPushReceivedCallbacks() throws RemoteException {
            clearPushReceivedCallbacks();
            removeOnPushReceivedListener(MiLinkIpcClientService.this);
        }

        @Override
        public synchronized void addPacketReceivedCallback(PacketReceivedCallback listener)
                throws RemoteException {
            if (listener == null) {
                return;
            }

            // Same first-callback rule for raw packets: only a count of 0 before registering
            // attaches the service as the packet listener.
            final int preCount = getPacketReceivedCallbacks().getRegisteredCallbackCount();
            logger().d(TAG, MiLinkIpcClientService.this + " addPacketReceivedCallback..."
                    + "pre callback size:" + preCount);

            if (preCount == 0) {
                addOnPacketReceivedListener(MiLinkIpcClientService.this);
            }

            getPacketReceivedCallbacks().register(listener);
        }

        @Override
        public synchronized void removePacketReceivedCallback(PacketReceivedCallback listener)
                throws RemoteException {
            if (listener == null) {
                return;
            }

            // Counted after unregistering, so removing the last packet callback detaches the
            // service from the client.
            getPacketReceivedCallbacks().unregister(listener);

            final int currentCount = getPacketReceivedCallbacks().getRegisteredCallbackCount();
            if (currentCount == 0) {
                removeOnPacketReceivedListener(MiLinkIpcClientService.this);
            }
        }

        @Override
        public synchronized void removeAllPacketReceivedCallbacks() throws RemoteException {
            clearPacketReceivedCallbacks();
            removeOnPacketReceivedListener(MiLinkIpcClientService.this);
        }

        @Override
        public SyncResponse sendSync(PacketData req, int timeout) throws RemoteException {
            // A null request gets an error response instead of an exception thrown back across the
            // binder.
            if (req == null) {
                return SyncResponse.error(new ResponseException(-1007, "request data is null."));
            }

            SyncResponse result;
            final String cmd = req.getCommand();
            try {
                logger().d(TAG, "sendSync begin req,cmd:" + cmd + ",timeout:" + timeout);
                // The outer sendSync gives back the response packet or throws ResponseException.
                // Both outcomes are packed into a SyncResponse, so the remote caller learns of a
                // request failure from the returned value. A RemoteException still propagates.
                final PacketData resp = MiLinkIpcClientService.this.sendSync(req, timeout);
                logger().d(TAG, "sendSync req success,cmd:" + cmd + ",timeout:" + timeout);
                result = SyncResponse.success(resp);
            } catch (ResponseException e) {
                e.printStackTrace();
                logger().d(TAG, "sendSync req error,cmd:" + cmd + ",timeout:" + timeout);
                result = SyncResponse.error(e);
            }

            return result;
        }

        @Override
        public void sendAsync(PacketData req, int timeout, ACallback listener)
                throws RemoteException {
            // The remote ACallback is wrapped in an AsyncIpcCallback so it can be passed where the
            // client expects its own Callback type. The request is handed on without the null
            // check that sendSync makes.
            MiLinkIpcClientService.this.sendAsync(
                    req, timeout, new AsyncIpcCallback(listener));
        }

        @Override
        public void clearCache() throws RemoteException {
            MiLinkIpcClientService.this.clearCache();
        }

        @Override
        public void clearLogFile() throws RemoteException {
            MiLinkIpcClientService.this.clearLogFile();
        }

        @Override
        public void setHeartInitInterval(int interval) throws RemoteException {
            // The heartbeat interval setters pass the value through unchanged; no range is checked
            // at this layer.
            MiLinkIpcClientService.this.setHeartInitInterval(interval);
        }

        @Override
        public void setHeartMaxInterval(int interval) throws RemoteException {
            MiLinkIpcClientService.this.setHeartMaxInterval(interval);
        }

        @Override
        public void setHeartIncreaseInterval(int interval) throws RemoteException {
            MiLinkIpcClientService.this.setHeartIncreaseInterval(interval);
        }

        @Override
        public void setHeartDecreaseInterval(int interval) throws RemoteException {
            MiLinkIpcClientService.this.setHeartDecreaseInterval(interval);
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();
        logger().d(TAG, this + " onCreate.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger().d(TAG, this + " onStartCommand.");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger().d(TAG, this + " onBind.");
        // Every bind receives the same stub, so all bound processes share one set of callback
        // lists and one client.
        return mRemoteService.asBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logger().d(TAG, this + " onUnbind.");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // On destroy the client is disconnected, the service leaves it as a listener, and then
        // every remote callback list is killed so no remote callback is kept past the service's
        // life.
        final MiLinkClient client = getMiLinkClient();
        client.disconnect();
        client.removeOnConnectStatusListener(this);
        client.removeOnLoginStatusChangedListener(this);
        client.removeOnPushReceivedListener(this);
        client.removeOnPacketReceivedListener(this);
        // The listeners are removed before the lists are cleared. A client event arriving after
        // the clear would otherwise make the lazy getter create a new, empty list.
        clearConnectStatusCallbacks();
        clearLoginStatusCallbacks();
        clearPushReceivedCallbacks();
        clearPacketReceivedCallbacks();

        super.onDestroy();
        logger().d(TAG, this + " onDestroy.");
    }

    /**
     * Double-checked creation: the unsynchronized check skips the lock once the list exists, and
     * the check inside the lock on the service stops two threads from each creating a list.
     */
    private RemoteCallbackList<LoginStatusCallback> getLoginStatusCallbacks() {
        if (mLoginStatusCallbacks == null) {
            synchronized (this) {
                if (mLoginStatusCallbacks == null) {
                    mLoginStatusCallbacks = new RemoteCallbackList<>();
                }
            }
        }
        return mLoginStatusCallbacks;
    }

    private void clearLoginStatusCallbacks() {
        // kill unregisters every callback, and the list rejects later registrations. Nulling the
        // field lets the getter build a fresh list on the next use.
        synchronized (this) {
            if (mLoginStatusCallbacks != null) {
                mLoginStatusCallbacks.kill();
                mLoginStatusCallbacks = null;
            }
        }
    }

    private RemoteCallbackList<ConnectStatusCallback> getConnectStatusCallbacks() {
        if (mConnectStatusCallbacks == null) {
            synchronized (this) {
                if (mConnectStatusCallbacks == null) {
                    mConnectStatusCallbacks = new RemoteCallbackList<>();
                }
            }
        }
        return mConnectStatusCallbacks;
    }

    private void clearConnectStatusCallbacks() {
        synchronized (this) {
            if (mConnectStatusCallbacks != null) {
                mConnectStatusCallbacks.kill();
                mConnectStatusCallbacks = null;
            }
        }
    }

    private RemoteCallbackList<PushReceivedCallback> getPushReceivedCallbacks() {
        if (mPushReceivedCallbacks == null) {
            synchronized (this) {
                if (mPushReceivedCallbacks == null) {
                    mPushReceivedCallbacks = new RemoteCallbackList<>();
                }
            }
        }
        return mPushReceivedCallbacks;
    }

    private void clearPushReceivedCallbacks() {
        synchronized (this) {
            if (mPushReceivedCallbacks != null) {
                mPushReceivedCallbacks.kill();
                mPushReceivedCallbacks = null;
            }
        }
    }

    private RemoteCallbackList<PacketReceivedCallback> getPacketReceivedCallbacks() {
        if (mPacketReceivedCallbacks == null) {
            synchronized (this) {
                if (mPacketReceivedCallbacks == null) {
                    mPacketReceivedCallbacks = new RemoteCallbackList<>();
                }
            }
        }
        return mPacketReceivedCallbacks;
    }

    private void clearPacketReceivedCallbacks() {
        synchronized (this) {
            if (mPacketReceivedCallbacks != null) {
                mPacketReceivedCallbacks.kill();
                mPacketReceivedCallbacks = null;
            }
        }
    }

    @Override
    public void onConnecting(int type, boolean isWaitingConnect) {
        // The list reference is taken before the lock, and the broadcast below runs under
        // LOCK_CONNECT. That lock is shared with onConnected and onDisconnected, so no two
        // connect-status broadcasts overlap.
        final RemoteCallbackList<ConnectStatusCallback> callbackList = getConnectStatusCallbacks();

        synchronized (LOCK_CONNECT) {
            int count = 0;
            try {
                count = callbackList.beginBroadcast();
                if (count > 0) {
                    logger().d(TAG, this + " onConnecting() notify connecting,type:"
                            + type + ",isWaitingConnect:" + isWaitingConnect);
                }

                // Callbacks are called from the highest index down. With 3 registered they are
                // called at indexes 2, 1 and 0.
                while (count > 0) {
                    count--;
                    final ConnectStatusCallback callback = callbackList.getBroadcastItem(count);
                    if (callback != null) {
                        try {
                            callback.onConnecting(type, isWaitingConnect);
                        } catch (RemoteException e) {
                            logger().d(TAG, this + " onConnecting() callback remote error:" + e);
                        }
                    }
                }
            } catch (Throwable e) {
                logger().d(TAG, this + " onConnecting() callback error:" + e);
            } finally {
                callbackList.finishBroadcast();
            }
        }
    }

    @Override
    public void onConnected(int type) {
        // Same broadcast pattern as onConnecting, under the same connect lock, delivering the
        // connection type.
        final RemoteCallbackList<ConnectStatusCallback> callbackList = getConnectStatusCallbacks();

        synchronized (LOCK_CONNECT) {
            int count = 0;
            try {
                count = callbackList.beginBroadcast();
                if (count > 0) {
                    logger().d(TAG, this + " onConnected() notify connected,type:" + type);
                }

                while (count > 0) {
                    count--;
                    final ConnectStatusCallback callback = callbackList.getBroadcastItem(count);
                    if (callback != null) {
                        try {
                            callback.onConnected(type);
                        } catch (RemoteException e) {
                            logger().d(TAG, this + " onConnected() callback remote error:" + e);
                        }
                    }
                }
            } catch (Throwable e) {
                logger().d(TAG, this + " onConnected() callback error:" + e);
            } finally {
                callbackList.finishBroadcast();
            }
        }
    }

    @Override
    public void onDisconnected(boolean isActive, int errno, String errorMsg) {
        // Same broadcast pattern under the connect lock. The active flag, error number and message
        // reach every callback unchanged.
        final RemoteCallbackList<ConnectStatusCallback> callbackList = getConnectStatusCallbacks();

        synchronized (LOCK_CONNECT) {
            int count = 0;
            try {
                count = callbackList.beginBroadcast();
                if (count > 0) {
                    logger().d(TAG, this
                            + " onDisconnected() notify disconnected,isActive:" + isActive
                            + ",errno:" + errno + ",errMsg:" + errorMsg);
                }
                while (count > 0) {
                    count--;
                    final ConnectStatusCallback callback = callbackList.getBroadcastItem(count);
                    if (callback != null) {
                        try {
                            callback.onDisconnected(isActive, errno, errorMsg);
                        } catch (RemoteException e) {
                            logger().d(TAG, this
                                    + " onDisconnected() callback remote error:" + e);
                        }
                    }
                }
            } catch (Throwable e) {
                logger().d(TAG, this + " onDisconnected() callback error:" + e);
            } finally {
                callbackList.finishBroadcast();
            }
        }
    }

    @Override
    public void onLoginStatusChanged(LoginStatus status) {
        // Login status uses its own lock, so a login broadcast can run at the same time as a
        // connect, push or packet broadcast. Calls stay in reverse index order.
        final RemoteCallbackList<LoginStatusCallback> callbackList = getLoginStatusCallbacks();

        synchronized (LOCK_LOGIN) {
            int count = 0;
            try {
                count = callbackList.beginBroadcast();
                if (count > 0) {
                    logger().d(TAG, this
                            + " onLoginStatusChanged() notify login status changed:" + status);
                }

                while (count > 0) {
                    count--;
                    final LoginStatusCallback callback = callbackList.getBroadcastItem(count);
                    if (callback != null) {
                        try {
                            callback.onLoginStatusChanged(status);
                        } catch (RemoteException e) {
                            logger().d(TAG, this
                                    + " onLoginStatusChanged() notify login status changed remote error:" + e);
                        }
                    }

                }
            } catch (Throwable e) {
                // Unlike the other handlers, the throwable is passed to the logger as a separate
                // argument rather than joined to the message.
                logger().d(TAG, this
                        + " onLoginStatusChanged() notify login status changed error:", e);
            } finally {
                callbackList.finishBroadcast();
            }
        }
    }

    @Override
    public void onPushReceived(PacketData packetData) {
        // Push events use LOCK_PUSH and the same reverse-order loop. Each callback receives the
        // same PacketData object.
        final RemoteCallbackList<PushReceivedCallback> callbackList = getPushReceivedCallbacks();

        synchronized (LOCK_PUSH) {
            int count = 0;
            try {
                count = callbackList.beginBroadcast();
                if (count > 0) {
                    // The command is read only when at least one callback is registered. A null
                    // packet therefore fails only with listeners present, inside the try, where
                    // the catch logs it and finally still ends the broadcast.
                    logger().d(TAG, this
                            + " onPushReceived() notify push received:"
                            + packetData.getCommand());
                }
                while (count > 0) {
                    count--;
                    final PushReceivedCallback callback = callbackList.getBroadcastItem(count);
                    if (callback != null) {
                        try {
                            callback.onPushReceived(packetData);
                        } catch (RemoteException e) {
                            logger().d(TAG, this
                                    + " onPushReceived() notify push received remote error:" + e);
                        }
                    }
                }
            } catch (Throwable e) {
                logger().d(TAG, this + " onPushReceived() notify push received error:" + e);
            } finally {
                callbackList.finishBroadcast();
            }
        }
    }

    @Override
    public void onPacketReceived(PacketData packet) {
        // Raw packets use their own lock and list, separate from push events, with the same
        // reverse-order broadcast.
        final RemoteCallbackList<PacketReceivedCallback> callbackList = getPacketReceivedCallbacks();

        synchronized (LOCK_PACKET) {
            int count = 0;
            try {
                count = callbackList.beginBroadcast();
                if (count > 0) {
                    // The command is only read when there are listeners, so a packet arriving with
                    // no callbacks registered does no work beyond opening and closing the
                    // broadcast.
                    logger().d(TAG, this + " notify packet received:"
                            + packet.getCommand());
                }
                while (count > 0) {
                    count--;
                    final PacketReceivedCallback callback = callbackList.getBroadcastItem(count);
                    if (callback != null) {
                        try {
                            callback.onPacketReceived(packet);
                        } catch (RemoteException e) {
                            logger().d(TAG, this + " onPacketReceived() notify packet remote error:" + e);
                        }
                    }
                }
            } catch (Throwable e) {
                logger().d(TAG, this + " onPacketReceived() notify packet received error:" + e);
            } finally {
                callbackList.finishBroadcast();
            }
        }
    }

    /**
     * The logger is looked up on every call from the client's id. If getId throws a
     * RemoteException, the logger for id 0 is used instead. getId reaches getMiLinkClient, so the
     * client must already be available when onCreate logs.
     */
    protected Logger logger() {
        int id = 0;
        try {
            id = getId();
        } catch (RemoteException e) {
            // Do nothing.
        }
        return MiLinkLog.get(id);
    }

    /**
     * Every delegating method, logger() and onDestroy call this on each use instead of caching the
     * result. The client must be usable from onCreate until onDestroy, because onDestroy
     * dereferences it directly.
     */
    protected abstract MiLinkClient getMiLinkClient();

    protected int getId() throws RemoteException {
        return getMiLinkClient().getId();
    }

    protected String getLogPath() throws RemoteException {
        return getMiLinkClient().getLogPath();
    }

    protected boolean isConnectCalled() throws RemoteException {
        return getMiLinkClient().isConnectCalled();
    }

    protected boolean isConnected() throws RemoteException {
        return getMiLinkClient().isConnected();
    }

    protected ConnectStatus getConnectStatus() throws RemoteException {
        return getMiLinkClient().getConnectStatus();
    }

    protected void connect() throws RemoteException {
        // The connect call is logged before it is made, so the log shows the attempt even if the
        // client then fails.
        logger().d(TAG, this + " call milink connect().");
        getMiLinkClient().connect();
    }

    protected void disconnect() throws RemoteException {
        logger().d(TAG, this + " call milink disconnect().");
        getMiLinkClient().disconnect();
    }

    protected void reconnect() throws RemoteException {
        getMiLinkClient().reconnect();
    }

    protected void addOnConnectStatusListener(OnConnectStatusListener listener)
            throws RemoteException {
        // Called by the stub only when a kind's first remote callback arrives, so the client sees
        // at most one such registration per add cycle.
        getMiLinkClient().addOnConnectStatusListener(listener);
    }

    protected void removeOnConnectStatusListener(OnConnectStatusListener listener)
            throws RemoteException {
        // Called by the stub when a kind's callbacks drop to zero or are removed all at once.
        getMiLinkClient().removeOnConnectStatusListener(listener);
    }

    protected void login(String userId, String serviceToken, String sSecurity,
            byte[] fastLoginExtra, boolean isAccountLogin) throws RemoteException {
        // Only the user id is logged. The token and security values are passed to the client
        // without being recorded.
        logger().d(TAG, this + " call milink login() userId:" + userId);
        getMiLinkClient().login(userId, serviceToken, sSecurity, fastLoginExtra, isAccountLogin);
    }

    protected void logout() throws RemoteException {
        getMiLinkClient().logout();
    }

    protected String getUserId() throws RemoteException {
        return getMiLinkClient().getUserId();
    }

    protected boolean isLogin() throws RemoteException {
        return getMiLinkClient().isLogin();
    }

    protected boolean hasLoginAction() throws RemoteException {
        return getMiLinkClient().hasLoginAction();
    }

    protected void addOnLoginStatusChangedListener(OnLoginStatusChangedListener listener)
            throws RemoteException {
        getMiLinkClient().addOnLoginStatusChangedListener(listener);
    }

    protected void removeOnLoginStatusChangedListener(OnLoginStatusChangedListener listener)
            throws RemoteException {
        getMiLinkClient().removeOnLoginStatusChangedListener(listener);
    }

    protected void addOnPushReceivedListener(OnPushReceivedListener listener)
            throws RemoteException {
        getMiLinkClient().addOnPushReceivedListener(listener);
    }

    protected void removeOnPushReceivedListener(OnPushReceivedListener listener)
            throws RemoteException {
        getMiLinkClient().removeOnPushReceivedListener(listener);
    }

    protected void addOnPacketReceivedListener(OnPacketReceivedListener listener)
            throws RemoteException {
        getMiLinkClient().addOnPacketReceivedListener(listener);
    }

    protected void removeOnPacketReceivedListener(OnPacketReceivedListener listener)
            throws RemoteException {
        getMiLinkClient().removeOnPacketReceivedListener(listener);
    }

    protected PacketData sendSync(PacketData req, int timeout)
            throws RemoteException, ResponseException {
        // execute returns the response on the calling thread, so the stub's binder thread waits
        // for it. Failures come out as ResponseException and are handed to the stub's catch.
        return getMiLinkClient().newCall(req, timeout).execute();
    }

    protected void sendAsync(PacketData req, int timeout, Callback callback)
            throws RemoteException {
        // enqueue hands the call to the client and returns. The result reaches the given callback
        // later instead of being returned here.
        getMiLinkClient().newCall(req, timeout).enqueue(callback);
    }

    protected void clearCache() throws RemoteException {
        getMiLinkClient().clearCache();
    }

    protected void clearLogFile() throws RemoteException {
        getMiLinkClient().clearLogFile();
    }

    protected void setHeartInitInterval(int interval) {
        getMiLinkClient().setHeartInitInterval(interval);
    }

    protected void setHeartMaxInterval(int interval) {
        getMiLinkClient().setHeartMaxInterval(interval);
    }

    protected void setHeartIncreaseInterval(int interval) {
        getMiLinkClient().setHeartIncreaseInterval(interval);
    }

    protected void setHeartDecreaseInterval(int interval) {
        getMiLinkClient().setHeartDecreaseInterval(interval);
    }
}
