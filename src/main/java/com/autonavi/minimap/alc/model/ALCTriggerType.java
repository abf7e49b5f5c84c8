package com.autonavi.minimap.alc.model;

/** What made the collected logs be sent. */
public enum ALCTriggerType {
    /**
     * ALCManager.upload sends the same way whatever the type.
     */
    appEnterForeground
}
