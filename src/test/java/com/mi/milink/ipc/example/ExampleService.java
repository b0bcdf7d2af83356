/*
 * Supplies the one MiLinkClient the service works with. It is built lazily under the object's
 * lock, so concurrent first calls share a single instance.
 */
package com.mi.milink.ipc.example;

import com.mi.milink.ipc.MiLinkIpcClientService;
import com.mi.milink.sdk.MiLinkClient;

/**
 * The app's part: the concrete service, which supplies its MiLinkClient.
 */
public class ExampleService extends MiLinkIpcClientService {

    static final int CLIENT_ID = 1;

    private MiLinkClient mClient;

    /**
     * Created on first use: the service asks for it from onCreate on, once its Context is attached.
     */
    @Override
    protected synchronized MiLinkClient getMiLinkClient() {
        if (mClient == null) {
            mClient = new MiLinkClient(this, CLIENT_ID);
        }
        return mClient;
    }
}
