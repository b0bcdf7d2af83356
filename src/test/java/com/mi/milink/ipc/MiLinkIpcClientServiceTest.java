/*
 * Tests the IMiLinkRemoteService binder of a MiLinkIpcClientService subclass under Robolectric.
 * The binder and every callback are wrapped by remote(), so each call is marshalled as it would be
 * between processes. Before each test, setUp builds and creates a CountingService and takes its
 * binder. The tests then call the binder, record what the callbacks hear in mHeard, and check both
 * the answers and the order of the events. client() reaches the service's MiLinkClient directly,
 * to play server pushes or to act behind the binder.
 */
package com.mi.milink.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mi.milink.ipc.aidl.SyncResponse;
import com.mi.milink.ipc.callback.ACallback;
import com.mi.milink.ipc.callback.ConnectStatusCallback;
import com.mi.milink.ipc.callback.LoginStatusCallback;
import com.mi.milink.ipc.callback.PacketReceivedCallback;
import com.mi.milink.ipc.callback.PushReceivedCallback;
import com.mi.milink.ipc.example.ExampleService;
import com.mi.milink.sdk.MiLinkClient;
import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.callback.OnConnectStatusListener;
import com.mi.milink.sdk.data.ConnectStatus;
import com.mi.milink.sdk.data.LoginStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Drives the service's binder as a client process does: through the AIDL proxy, with every
 * callback behind a proxy too, so that each argument and answer crosses a Parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class MiLinkIpcClientServiceTest {

    /** Counts the service joining and leaving MiLinkClient as a connect listener. */
    public static class CountingService extends ExampleService {
        /**
         * These count how often addOnConnectStatusListener and removeOnConnectStatusListener ran
         * on the service. The last test reads them from the service object directly.
         */
        int mJoins;
        int mLeaves;

        @Override
        protected void addOnConnectStatusListener(OnConnectStatusListener listener)
                throws RemoteException {
            mJoins++;
            super.addOnConnectStatusListener(listener);
        }

        @Override
        protected void removeOnConnectStatusListener(OnConnectStatusListener listener)
                throws RemoteException {
            mLeaves++;
            super.removeOnConnectStatusListener(listener);
        }
    }

    /**
     * A CopyOnWriteArrayList, so callbacks arriving on another thread and the test's reads need no
     * locking.
     */
    private final List<String> mHeard = new CopyOnWriteArrayList<>();
    private ServiceController<CountingService> mController;
    private IMiLinkRemoteService mService;

    @Before
    public void setUp() {
        // create() runs the service's onCreate before its binder is taken.
        mController = Robolectric.buildService(CountingService.class).create();
        // queryLocalInterface returns null on the wrapper, so asInterface gives the AIDL proxy
        // rather than the Stub itself, and every call is parcelled.
        mService = IMiLinkRemoteService.Stub.asInterface(
                remote(mController.get().onBind(new Intent())));
    }

    /** An IBinder of another process: no local interface, every call goes through a Parcel. */
    private static IBinder remote(IBinder local) {
        // Every transact() on this wrapper reaches onTransact, which hands the same Parcels to the
        // real binder. Arguments and replies are therefore written and read as between processes.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * Each call builds a new Stub behind remote(), so two calls give two distinct callbacks.
     * Events are recorded as the name plus the event, and onDisconnected also records isActive.
     */
    private ConnectStatusCallback connectCallback(String name) {
        return ConnectStatusCallback.Stub.asInterface(remote(new ConnectStatusCallback.Stub() {
            @Override
            public void onConnecting(int type, boolean isWaitingConnect) {
                mHeard.add(name + " connecting");
            }

            @Override
            public void onConnected(int type) {
                mHeard.add(name + " connected");
            }

            @Override
            public void onDisconnected(boolean isActive, int errno, String errorMsg) {
                mHeard.add(name + " disconnected " + isActive);
            }
        }));
    }

    /**
     * With processGone the callback throws RemoteException, as a client whose process has died
     * would.
     */
    private PushReceivedCallback pushCallback(String name, boolean processGone) {
        return PushReceivedCallback.Stub.asInterface(remote(new PushReceivedCallback.Stub() {
            @Override
            public void onPushReceived(PacketData packetData) throws RemoteException {
                if (processGone) {
                    throw new RemoteException("process gone");
                }
                mHeard.add(name + " push " + packetData.getCommand());
            }
        }));
    }

    private MiLinkClient client() {
        // The cast makes the call resolve to the method declared in MiLinkIpcClientService, in
        // this test's package, where protected access is allowed.
        return ((MiLinkIpcClientService) mController.get()).getMiLinkClient();
    }

    private static PacketData packet(String command, String data) {
        return new PacketData(command, data.getBytes(StandardCharsets.UTF_8));
    }

    private String logText() throws Exception {
        // The path comes over the binder, so this reads the file the client's Logger appends to.
        return new String(Files.readAllBytes(new File(mService.getLogPath()).toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void connectDisconnectReconnect() throws Exception {
        mService.addConnectStatusCallback(connectCallback("a"));

        mService.connect();
        assertTrue(mService.isConnected());
        assertTrue(mService.isConnectedCalled());
        assertEquals(ConnectStatus.CONNECTED, mService.getConnectStatus());

        mService.disconnect();
        assertFalse(mService.isConnected());
        assertFalse(mService.isConnectedCalled());
        assertEquals(ConnectStatus.NOT_CONNECTED, mService.getConnectStatus());

        mService.reconnect();
        assertEquals(ConnectStatus.CONNECTED, mService.getConnectStatus());
        // reconnect() disconnects before it connects, which gives the second "a disconnected true"
        // right after the first.
        assertEquals(List.of("a connecting", "a connected", "a disconnected true",
                "a disconnected true", "a connecting", "a connected"), mHeard);
    }

    @Test
    public void loginWaitsForConnectAndLogoutDropsIt() throws Exception {
        mService.addLoginStatusChangedCallback(LoginStatusCallback.Stub.asInterface(
                remote(new LoginStatusCallback.Stub() {
                    @Override
                    public void onLoginStatusChanged(LoginStatus status) {
                        mHeard.add(status.name());
                    }
                })));

        // Logging in while not connected only keeps the login. isLogin stays false until connect()
        // turns the kept login into LOGGED_IN.
        mService.login("u1", "token", "security", new byte[] {1}, true);
        assertFalse(mService.isLogin());
        assertTrue(mService.hasLoginAction());
        mService.connect();
        assertTrue(mService.isLogin());
        assertEquals("u1", mService.getUserId());

        // disconnect() reports LOGGED_OUT but keeps the login, so hasLoginAction stays true and
        // the next connect logs in again. Only logout() drops the login, and the events are IN,
        // OUT, IN, OUT.
        mService.disconnect();
        assertFalse(mService.isLogin());
        assertTrue(mService.hasLoginAction());
        mService.connect();
        mService.logout();
        assertFalse(mService.isLogin());
        assertFalse(mService.hasLoginAction());
        assertNull(mService.getUserId());
        assertEquals(List.of("LOGGED_IN", "LOGGED_OUT", "LOGGED_IN", "LOGGED_OUT"), mHeard);
    }

    @Test
    public void clearCacheKeepsTheNextConnectFromLoggingIn() throws Exception {
        mService.connect();
        mService.login("u1", "token", "security", null, false);
        // clearCache drops the kept login without changing the current status, so isLogin stays
        // true. reconnect then logs out, and with no kept login its connect does not log back in.
        mService.clearCache();
        assertTrue(mService.isLogin());
        assertFalse(mService.hasLoginAction());

        mService.reconnect();
        assertFalse(mService.isLogin());
    }

    @Test
    public void everyPushCallbackHearsEvenWhenOneProcessIsGone() throws Exception {
        mService.addPushReceivedCallback(pushCallback("a", false));
        mService.addPushReceivedCallback(pushCallback("gone", true));
        mService.addPushReceivedCallback(pushCallback("b", false));

        // The test expects both live callbacks to hear the push even though the one registered
        // between them throws. Only the two names are checked, not their order.
        client().push(packet("news", "x"));
        assertEquals(2, mHeard.size());
        assertTrue(mHeard.containsAll(List.of("a push news", "b push news")));
    }

    @Test
    public void sendSyncAnswersAndFansThePacketOut() throws Exception {
        mService.addPacketReceivedCallback(PacketReceivedCallback.Stub.asInterface(
                remote(new PacketReceivedCallback.Stub() {
                    @Override
                    public void onPacketReceived(PacketData packet) {
                        mHeard.add("packet " + packet.getCommand());
                    }
                })));
        mService.connect();

        // MiLinkClient's Call answers with the request's own command and bytes. The packet
        // callback hears that same answer once.
        final SyncResponse answer = mService.sendSync(packet("echo", "hello"), 1000);
        assertTrue(answer.isSuccess());
        assertEquals("echo", answer.getPacketData().getCommand());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8),
                answer.getPacketData().getData());
        assertEquals(List.of("packet echo"), mHeard);
    }

    @Test
    public void sendSyncErrorsComeBackAsData() throws Exception {
        // With no connect() first, the failure comes back as a SyncResponse carrying
        // ERROR_NOT_CONNECTED rather than as an exception across the binder.
        final SyncResponse notConnected = mService.sendSync(packet("echo", "hello"), 1000);
        assertFalse(notConnected.isSuccess());
        assertEquals(MiLinkClient.ERROR_NOT_CONNECTED, notConnected.getErrorCode());

        // A null request is also expected back as data: error -1007 with this exact message.
        final SyncResponse nullRequest = mService.sendSync(null, 1000);
        assertFalse(nullRequest.isSuccess());
        assertEquals(-1007, nullRequest.getErrorCode());
        assertEquals("request data is null.", nullRequest.getErrorMsg());
    }

    @Test
    public void sendAsyncAnswersThroughTheACallback() throws Exception {
        mService.connect();
        // The answer may arrive on another thread. The latch waits up to five seconds, and the
        // one-element array carries the answer out of the anonymous callback.
        final CountDownLatch answered = new CountDownLatch(1);
        final SyncResponse[] answer = new SyncResponse[1];
        mService.sendAsync(packet("async", "world"), 1000, ACallback.Stub.asInterface(
                remote(new ACallback.Stub() {
                    @Override
                    public void onResponse(SyncResponse response) {
                        answer[0] = response;
                        answered.countDown();
                    }
                })));

        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertTrue(answer[0].isSuccess());
        assertEquals("async", answer[0].getPacketData().getCommand());
    }

    @Test
    public void logFileHoldsTheServiceLinesUntilCleared() throws Exception {
        // The id is expected to be ExampleService.CLIENT_ID.
        assertEquals(1, mService.getId());
        mService.connect();
        mService.setHeartInitInterval(11);
        mService.setHeartMaxInterval(12);
        mService.setHeartIncreaseInterval(13);
        mService.setHeartDecreaseInterval(14);

        final String log = logText();
        // Each heart setter logs the value it was given, so every value set above must appear in
        // the file.
        assertTrue(log.contains("call milink connect()."));
        assertTrue(log.contains("heart init interval:11"));
        assertTrue(log.contains("heart max interval:12"));
        assertTrue(log.contains("heart increase interval:13"));
        assertTrue(log.contains("heart decrease interval:14"));

        mService.clearLogFile();
        // clearLogFile reopens the file without append, which truncates it to zero bytes, so it
        // reads back as an empty string.
        assertEquals("", logText());
    }

    @Test
    public void destroyDisconnectsAndDropsEveryCallback() throws Exception {
        mService.addConnectStatusCallback(connectCallback("a"));
        mService.addPushReceivedCallback(pushCallback("a", false));
        mService.connect();
        // Drops the events of connect() so that only those caused by destroy remain.
        mHeard.clear();

        // destroy is expected to disconnect the client, heard once by "a", and to drop every
        // callback. A later direct connect and push through the client must then add nothing.
        mController.destroy();
        assertFalse(client().isConnected());
        assertEquals(List.of("a disconnected true"), mHeard);

        client().connect();
        client().push(packet("news", "x"));
        assertEquals(List.of("a disconnected true"), mHeard);
    }

    @Test
    public void serviceJoinsTheClientOnlyForTheFirstCallbackAndLeavesAfterTheLast()
            throws Exception {
        final CountingService service = mController.get();
        final ConnectStatusCallback a = connectCallback("a");
        final ConnectStatusCallback b = connectCallback("b");

        // A null callback must not make the service add itself as a listener.
        mService.addConnectStatusCallback(null);
        assertEquals(0, service.mJoins);

        // Adding the same proxy twice and then a second proxy still joins only once. connect then
        // gives four events, connecting and connected for "a" and for "b", so "a" was kept once.
        mService.addConnectStatusCallback(a);
        mService.addConnectStatusCallback(a);
        mService.addConnectStatusCallback(b);
        assertEquals(1, service.mJoins);
        mService.connect();
        assertEquals(4, mHeard.size());

        // The service leaves only when the last callback goes: removing "a" keeps "b", and
        // removing "b" leaves.
        mService.removeConnectStatusCallback(a);
        assertEquals(0, service.mLeaves);
        mService.removeConnectStatusCallback(b);
        assertEquals(1, service.mLeaves);

        // After removeAllConnectStatusCallbacks, the next add joins again, which makes three joins
        // in all. The disconnect then reaches only "b".
        mService.addConnectStatusCallback(a);
        mService.removeAllConnectStatusCallbacks();
        mService.addConnectStatusCallback(b);
        assertEquals(3, service.mJoins);
        mHeard.clear();
        mService.disconnect();
        assertEquals(List.of("b disconnected true"), mHeard);
    }
}
