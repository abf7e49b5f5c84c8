package com.amap.api.col.driver;

/** Told when one of the drawn backup routes is chosen on the map. */
public interface RouteFocusListener {
    /**
     * Receives the chosen backup route object itself, not its index.
     */
    void onFocusRoute(BackupRoute route);
}
