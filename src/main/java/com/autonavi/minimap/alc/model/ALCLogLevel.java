package com.autonavi.minimap.alc.model;

/** Log levels; key is the level's name in the cloud settings. */
public enum ALCLogLevel {
    /**
     * Masks are distinct powers of two, so levels combine with |; e.g. WARN | ERROR is 24.
     */
    VERBOSE("v", 1),
    DEBUG("d", 2),
    INFO("i", 4),
    WARN("w", 8),
    ERROR("e", 16),
    FATAL("f", 32);

    public final String key;
    /** The level's bit in a record log level mask. */
    public final int mask;

    ALCLogLevel(String key, int mask) {
        this.key = key;
        this.mask = mask;
    }
}
