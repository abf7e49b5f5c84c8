package com.autonavi.business.ajx3.modules.sdk;

/**
 * Something drawn on the map that scripts can show and hide by id.
 */
public interface IOverlay {
    /**
     * Puts it on the map; hide() takes it off until the next show().
     */
    void show();

    void hide();
}
