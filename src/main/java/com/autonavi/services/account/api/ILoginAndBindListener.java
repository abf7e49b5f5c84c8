package com.autonavi.services.account.api;

/**
 * Told how a login (and account binding) ended.
 */
public interface ILoginAndBindListener {

    /**
     * Called at most once per registration, because the dispatcher drops listeners after notifying
     * them.
     */
    void onComplete(boolean isLoginSuc);

    void loginOrBindCancel();
}
