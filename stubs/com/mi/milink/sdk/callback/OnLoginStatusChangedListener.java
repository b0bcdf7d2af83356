// Stand-in for the MiLink SDK's OnLoginStatusChangedListener.
package com.mi.milink.sdk.callback;

import com.mi.milink.sdk.data.LoginStatus;

public interface OnLoginStatusChangedListener {
    void onLoginStatusChanged(LoginStatus status);
}
