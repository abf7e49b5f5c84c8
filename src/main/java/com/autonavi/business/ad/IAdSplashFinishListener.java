package com.autonavi.business.ad;

import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

/**
 * The host of the splash: lets script code ask to be called back when the splash closes.
 */
public interface IAdSplashFinishListener {
    void setOpenScreenCallback(JsFunctionCallback callback);

    /**
     * Undoes setOpenScreenCallback.
     */
    void removeOpenScreenCallback();
}
