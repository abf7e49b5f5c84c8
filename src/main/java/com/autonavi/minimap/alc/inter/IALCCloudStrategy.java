package com.autonavi.minimap.alc.inter;

/** The log collector's settings from the cloud, and the network state they depend on. */
public interface IALCCloudStrategy {

    /**
     * JSON: "records" maps a level key ("e", "f", "w", "i"...) to its settings, and "storge"
     * lists the level keys that are kept, e.g. "i,w,e,f".
     */
    String cloudStrategy();

    /** 2 when a network is connected, else 1. */
    int currentNetworkStatus();
}
