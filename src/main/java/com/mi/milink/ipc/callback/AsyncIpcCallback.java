/*
 * Turns an SDK Callback into a one-shot report to a caller's ACallback. Success and failure are
 * both wrapped in a SyncResponse and go through the same onResponse call, so the caller gets
 * errors as data rather than as a thrown exception.
 */
package com.mi.milink.ipc.callback;

import android.os.RemoteException;
import android.util.Log;

import com.mi.milink.ipc.aidl.SyncResponse;
import com.mi.milink.sdk.Callback;
import com.mi.milink.sdk.aidl.PacketData;
import com.mi.milink.sdk.exception.ResponseException;

/**
 * Reports the result of an async call to the remote ACallback of the calling process.
 */
public class AsyncIpcCallback implements Callback {

    private static final String TAG = "AsyncIpcCallback";

    private final ACallback mCallback;

    public AsyncIpcCallback(ACallback callback) {
        mCallback = callback;
    }

    @Override
    public void onSuccess(PacketData response) {
        respond(SyncResponse.success(response));
    }

    @Override
    public void onFailure(ResponseException e) {
        respond(SyncResponse.error(e));
    }

    /**
     * A RemoteException is only logged, so a failed delivery never reaches the code that called
     * onSuccess or onFailure.
     */
    private void respond(SyncResponse response) {
        try {
            mCallback.onResponse(response);
        } catch (RemoteException e) {
            // The calling process has gone; nobody is left to hear the answer.
            Log.w(TAG, "onResponse() remote error:" + e);
        }
    }
}
