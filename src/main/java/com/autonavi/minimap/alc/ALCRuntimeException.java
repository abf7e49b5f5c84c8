package com.autonavi.minimap.alc;

/** A wrong use of the log collector, such as init parameters missing. */
public class ALCRuntimeException extends RuntimeException {

    /**
     * Unchecked: it marks a mistake in the caller, not a condition to recover from.
     */
    public ALCRuntimeException(String message) {
        super(message);
    }
}
