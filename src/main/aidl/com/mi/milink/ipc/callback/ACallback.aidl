package com.mi.milink.ipc.callback;

import com.mi.milink.ipc.aidl.SyncResponse;

/**
 * The remote listener of sendAsync: the result arrives in the same form as a sync one.
 */
interface ACallback {
    void onResponse(in SyncResponse response);
}
