/* Stand-in for the AJX3 JavaScript engine's script error value: a code and a message, handed to a
   script callback as its error argument. */
package com.autonavi.minimap.ajx3.exception;

public class JsException extends Exception {
    private final int mCode;

    public JsException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
