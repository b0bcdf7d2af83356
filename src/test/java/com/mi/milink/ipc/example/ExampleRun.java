/*
 * A runnable walk-through that asserts nothing. It binds ExampleService under Robolectric and
 * registers one printing callback of each kind. It then connects, logs in, sends a sync and an
 * async request, plays a push, sends a null request, logs out and disconnects, printing each state
 * and answer along the way. It uses the binder from onBind without the remote() wrapper of
 * MiLinkIpcClientServiceTest, so asInterface may return the local object and calls need not be
 * parcelled.
 */
package com.mi.milink.ipc.example;

import android.content.Intent;

import com.mi.milink.ipc.IMiLinkRemoteService;
import com.mi.milink.ipc.aidl.SyncResponse;
import com.mi.milink.ipc.callback.ACallback;
import com.mi.milink.ipc.callback.ConnectStatusCallback;
import com.mi.milink.ipc.callback.LoginStatusCallback;
import com.mi.milink.ipc.callback.PacketReceivedCallback;
import com.mi.milink.ipc.callback.PushReceivedCallback;
import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.data.LoginStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Binds ExampleService as a client process would and drives each of its jobs, printing what
 * comes back: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's logcat output to standard output, so the Log lines appear among the
        // printed callbacks.
        ShadowLog.stream = System.out;
        final ServiceController<ExampleService> controller =
                Robolectric.buildService(ExampleService.class).create();
        final IMiLinkRemoteService service =
                IMiLinkRemoteService.Stub.asInterface(controller.get().onBind(new Intent()));

        service.addConnectStatusCallback(new ConnectStatusCallback.Stub() {
            @Override
            public void onConnecting(int type, boolean isWaitingConnect) {
                System.out.println("callback onConnecting type:" + type
                        + ",isWaitingConnect:" + isWaitingConnect);
            }

            @Override
            public void onConnected(int type) {
                System.out.println("callback onConnected type:" + type);
            }

            @Override
            public void onDisconnected(boolean isActive, int errno, String errorMsg) {
                System.out.println("callback onDisconnected isActive:" + isActive
                        + ",errno:" + errno + ",errorMsg:" + errorMsg);
            }
        });
        service.addLoginStatusChangedCallback(new LoginStatusCallback.Stub() {
            @Override
            public void onLoginStatusChanged(LoginStatus status) {
                System.out.println("callback onLoginStatusChanged:" + status);
            }
        });
        service.addPushReceivedCallback(new PushReceivedCallback.Stub() {
            @Override
            public void onPushReceived(PacketData packetData) {
                System.out.println("callback onPushReceived:" + packetData);
            }
        });
        service.addPacketReceivedCallback(new PacketReceivedCallback.Stub() {
            @Override
            public void onPacketReceived(PacketData packet) {
                System.out.println("callback onPacketReceived:" + packet);
            }
        });

        service.connect();
        System.out.println("isConnected:" + service.isConnected()
                + ",status:" + service.getConnectStatus());
        // This login comes after connect(), so the login status changes at once and its callback
        // prints before the next line.
        service.login("10001", "token", "security", null, true);
        System.out.println("isLogin:" + service.isLogin() + ",userId:" + service.getUserId());

        System.out.println("sendSync answer:" + service.sendSync(packet("demo.echo", "hello"), 5000));
        final CountDownLatch answered = new CountDownLatch(1);
        // The answer can come on another thread. The latch below holds the run until the answer
        // has printed.
        service.sendAsync(packet("demo.async", "world"), 5000, new ACallback.Stub() {
            @Override
            public void onResponse(SyncResponse response) {
                System.out.println("sendAsync answer:" + response);
                answered.countDown();
            }
        });
        // The result of await is not checked: after five seconds the run goes on even without an
        // answer.
        answered.await(5, TimeUnit.SECONDS);

        // Plays a server push straight through the client, which reaches the push callback
        // registered above.
        controller.get().getMiLinkClient().push(packet("demo.push", "news"));
        // A null request comes back as an error SyncResponse and is printed, not thrown.
        System.out.println("sendSync(null) answer:" + service.sendSync(null, 5000));

        service.logout();
        System.out.println("isLogin:" + service.isLogin() + ",userId:" + service.getUserId());
        service.disconnect();
        System.out.println("isConnected:" + service.isConnected()
                + ",status:" + service.getConnectStatus());
        // unbind() runs before destroy(), the order a bound service goes through.
        controller.unbind().destroy();
    }

    private static PacketData packet(String command, String data) {
        return new PacketData(command, data.getBytes(StandardCharsets.UTF_8));
    }
}
