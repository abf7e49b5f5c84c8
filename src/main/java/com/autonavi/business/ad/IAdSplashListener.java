package com.autonavi.business.ad;

/**
 * Told once the splash is over (finished, skipped or failed) so the app can go on starting.
 */
public interface IAdSplashListener {
    /**
     * Implementations continue app start-up here; the splash is already closed by then.
     */
    void startApp();
}
