package com.autonavi.common;

/**
 * Result callback of an asynchronous job: {@link #callback} with the value on success,
 * {@link #error} with the cause otherwise.
 */
public interface Callback<T> {

    /**
     * Called with the value on success; error is called instead on failure.
     */
    void callback(T result);

    /**
     * @param callbackError true when the failure happened while handling an answer that did
     *                      arrive (e.g. it could not be parsed), false when no answer came
     */
    void error(Throwable ex, boolean callbackError);

    /** Handle of a running job that can be stopped. */
    interface Cancelable {

        void cancel();

        boolean isCancelled();
    }
}
