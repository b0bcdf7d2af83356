package com.mi.milink.ipc.callback;

import com.mi.milink.sdk.data.LoginStatus;

interface LoginStatusCallback {
    void onLoginStatusChanged(in LoginStatus status);
}
