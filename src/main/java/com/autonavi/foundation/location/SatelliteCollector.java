/*
 * Registers a GNSS status callback on a caller-supplied looper and, on every status update, counts
 * the satellites marked as used in the fix and stores that number in LocWrapper. The count is
 * reset to 0 when the platform reports GNSS stopped and whenever stop is called.
 */
package com.autonavi.foundation.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/** Counts the satellites used in the GNSS fix and gives the count to {@link LocWrapper}. */
public class SatelliteCollector {

    private final LocationManager mLocationManager;
    private final Handler mHandler;
    private boolean mStarted;

    private final GnssStatus.Callback mCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            int used = 0;
            for (int i = 0; i < status.getSatelliteCount(); i++) {
                if (status.usedInFix(i)) {
                    used++;
                }
            }
            LocWrapper.setGpsNumber(used);
        }

        @Override
        public void onStopped() {
            LocWrapper.setGpsNumber(0);
        }
    };

    public SatelliteCollector(Context context, Looper looper) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The GnssStatus callbacks run on this handler's looper, not on the thread that calls
        // start.
        mHandler = new Handler(looper);
    }

    public void start() {
        if (!mStarted && mLocationManager != null) {
            try {
                // mStarted takes the platform's return value, and a SecurityException when
                // location permission is missing leaves it false, so a later start can try again.
                mStarted = mLocationManager.registerGnssStatusCallback(mCallback, mHandler);
            } catch (SecurityException ignored) {
            }
        }
    }

    public void stop() {
        if (mStarted) {
            mLocationManager.unregisterGnssStatusCallback(mCallback);
            mStarted = false;
        }
        // Reset even when nothing was registered, so the count is 0 after any stop.
        LocWrapper.setGpsNumber(0);
    }
}
