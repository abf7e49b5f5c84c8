package com.autonavi.business.permission;

/**
 * Told when every required permission has been granted.
 */
public interface GrantSuccessCallback {
    /**
     * Takes no arguments, so which permissions were granted is not passed.
     */
    void onGrantSuccess();
}
