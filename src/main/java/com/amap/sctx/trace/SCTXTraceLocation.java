/*
 * An immutable value holder: every field is final and is set only by the constructor, so a
 * recorded location cannot change after it is built.
 */
package com.amap.sctx.trace;

/** One recorded driver position of the order's trace: coordinates, bearing, speed (m/s) and time (ms). */
public class SCTXTraceLocation {
    private final double latitude;
    private final double longitude;
    private final float bearing;
    private final float speed;
    private final long time;

    /**
     * The arguments come in latitude-then-longitude order, the reverse of GeoPoint's (longitude,
     * latitude) constructor.
     */
    public SCTXTraceLocation(double latitude, double longitude, float bearing, float speed, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.bearing = bearing;
        this.speed = speed;
        this.time = time;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getBearing() { return bearing; }
    public float getSpeed() { return speed; }
    public long getTime() { return time; }
}
