package com.autonavi.services.account.network;

import com.autonavi.services.account.api.ILoginAndBindListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the listeners waiting on a login how it ended. A listener waits for one login: it is
 * dropped once it has heard the outcome (completed, or the login or a binding inside it cancelled).
 */
public final class AccountStateDispatcher {

    private static final AccountStateDispatcher INSTANCE = new AccountStateDispatcher();

    private final List<ILoginAndBindListener> mListeners = new ArrayList<>();

    private AccountStateDispatcher() {
    }

    public static AccountStateDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void addLoginListener(ILoginAndBindListener listener) {
        // Null and repeated listeners are ignored, so none hears an outcome twice.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Copies and clears under the lock. Listeners are then called outside it, and one added during
     * a notification waits for the next outcome.
     */
    private synchronized List<ILoginAndBindListener> takeListeners() {
        List<ILoginAndBindListener> listeners = new ArrayList<>(mListeners);
        mListeners.clear();
        return listeners;
    }

    public void notifyLoginCompleteListeners(boolean isLoginSuc) {
        for (ILoginAndBindListener listener : takeListeners()) {
            listener.onComplete(isLoginSuc);
        }
    }

    public void notifyLoginCancelListeners() {
        notifyCancel();
    }

    /** The phone number step of the login was cancelled. */
    public void notifyMobileCancelListeners() {
        notifyCancel();
    }

    /** Binding a third-party account to the login was cancelled. */
    public void notifyBindCancelListeners() {
        notifyCancel();
    }

    private void notifyCancel() {
        for (ILoginAndBindListener listener : takeListeners()) {
            listener.loginOrBindCancel();
        }
    }
}
