package com.autonavi.foundation.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import com.amap.api.location.AMapLocation;

/**
 * The location engine: takes the raw fixes and passes on those that are usable — no failed fix,
 * no 0,0, none older than the last one passed on. A fix without a bearing gets the device heading
 * that {@link SensorCollector} measures. Also keeps the number of satellites used in the fix.
 */
public final class LocWrapper {

    private static final LocWrapper INSTANCE = new LocWrapper();
    /**
     * Volatile because it is written by the GNSS callback and read from any thread without the
     * lock.
     */
    private static volatile int sGpsNumber;

    private LocationListener mListener;
    private long mLastTime;
    /**
     * NaN means no heading has been measured yet.
     */
    private float mAzimuth = Float.NaN;

    private LocWrapper() {
    }

    public static LocWrapper getInstance() {
        return INSTANCE;
    }

    public synchronized void initLocEngine(Context context, LocationListener listener) {
        mListener = listener;
        // Reset so the first fix of a new session is not dropped as older than the previous
        // session's last fix.
        mLastTime = 0;
    }

    public synchronized void destroyLocEngine(Context context) {
        mListener = null;
        mLastTime = 0;
        mAzimuth = Float.NaN;
    }

    /**
     * Feeds a raw fix to the engine.
     *
     * @param isMock a simulated fix, passed on even when it is older than the last one
     */
    public void setGpsInfo(Location location, boolean isMock) {
        LocationListener listener;
        Location fix;
        synchronized (this) {
            listener = mListener;
            // A fix with the same time as the last one still passes, since only strictly older
            // fixes are dropped.
            if (listener == null || location == null
                    || (location instanceof AMapLocation && ((AMapLocation) location).getErrorCode() != 0)
                    || (location.getLatitude() == 0 && location.getLongitude() == 0)
                    || (!isMock && location.getTime() < mLastTime)) {
                return;
            }
            // Mock fixes move this too, so a real fix older than a mock one is dropped afterwards.
            mLastTime = location.getTime();
            // A copy, so setting the bearing leaves the caller's Location untouched.
            fix = new Location(location);
            if (!fix.hasBearing() && !Float.isNaN(mAzimuth)) {
                fix.setBearing(mAzimuth);
            }
        }
        // Called outside the lock, so a slow listener does not block setAzimuth or other fixes.
        // After a destroy racing this call, one fix may still reach the old listener.
        listener.onLocationChanged(fix);
    }

    /** Device heading in degrees from north, from the orientation sensors. */
    synchronized void setAzimuth(float azimuth) {
        mAzimuth = azimuth;
    }

    /** Satellites used in the last GNSS fix. */
    public static int getGpsNumber() {
        return sGpsNumber;
    }

    static void setGpsNumber(int number) {
        sGpsNumber = number;
    }
}
