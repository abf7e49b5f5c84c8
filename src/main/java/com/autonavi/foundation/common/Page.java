package com.autonavi.foundation.common;

/**
 * A page of the app's page stack. A page that closes hands a {@link ResultType} and a
 * {@link PageBundle} back to the page that started it.
 */
public interface Page {

    /**
     * How a closing page ended; handed back together with its PageBundle.
     */
    enum ResultType {
        OK,
        CANCEL,
        NONE
    }
}
