// Stand-in for the MiLink SDK's ResponseException: a failed request, with its code.
package com.mi.milink.sdk.exception;

public class ResponseException extends Exception {

    private final int mCode;

    public ResponseException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
