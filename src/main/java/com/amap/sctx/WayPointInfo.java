package com.amap.sctx;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;

/**
 * One stop of a shared order: type 1 picks the user up, type 2 drops the user off. State 2 means
 * the driver has arrived there.
 */
public class WayPointInfo {
    /**
     * Compared with getType(). The constructor checks nothing, so any other int is stored as
     * given.
     */
    public static final int TYPE_PICK_UP = 1;
    public static final int TYPE_DROP_OFF = 2;

    /** The marker icon of one stop; without an icon the overlay's own way point icons are used. */
    public static class Style {
        private final BitmapDescriptor icon;

        public Style(BitmapDescriptor icon) {
            this.icon = icon;
        }

        public BitmapDescriptor getIcon() { return icon; }

        /**
         * An icon is all a style carries, so a style without one counts as absent and the
         * overlay's way point icons are used.
         */
        public boolean isValid() {
            return icon != null;
        }
    }

    private final int type;
    private final String userId;
    private final LatLng position;
    private String poiId;
    /**
     * 0 until setState is called; only 2 has a meaning here (driver arrived).
     */
    private int state;
    private Style style;

    public WayPointInfo(int type, String userId, LatLng position) {
        this.type = type;
        this.userId = userId;
        this.position = position;
    }

    public int getType() { return type; }
    public String getUserId() { return userId; }
    public LatLng getPosition() { return position; }
    public String getPoiId() { return poiId; }
    public void setPoiId(String poiId) { this.poiId = poiId; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public Style getStyle() { return style; }
    public void setStyle(Style style) { this.style = style; }
}
