package com.autonavi.business.wing;

/**
 * A business line that lives inside the app like an application of its own: the VAppManager
 * tells it when the host activity is ready, when the map first shows and, if it asks for the
 * lifecycle, when the app goes to the back or comes to the front.
 */
public class VirtualApplication {

    /** Whether this app wants onEnterForeground / onEnterBackground. */
    public boolean isRegisterLifeCycle() {
        // Off by default; a subclass returns true to get the foreground and background calls.
        return false;
    }

    /** The host activity was created with the permissions it needs. */
    public void onActivityCreate() {
    }

    /** The map showed for the first time. */
    public void onMapFirstRendered() {
    }

    /**
     * Called each time the app comes to the front, only while isRegisterLifeCycle returns true.
     */
    public void onEnterForeground() {
    }

    public void onEnterBackground() {
    }
}
