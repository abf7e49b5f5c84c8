/*
 * Turns rotation-vector sensor events into a compass heading in degrees and hands it to
 * LocWrapper. Two independent requests, ordinary and navigation, each set a flag; update
 * re-registers the listener so it runs while either flag is set, at game rate when navigating and
 * UI rate otherwise. init must run first, because without a sensor every request only changes the
 * flags.
 */
package com.autonavi.foundation.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Measures the device heading from the rotation vector sensor and gives it to
 * {@link LocWrapper}. Ordinary listening is slow; while navigating it is fast.
 */
public class SensorCollector implements SensorEventListener {

    private final Context mContext;
    private SensorManager mSensorManager;
    private Sensor mRotation;
    /**
     * Ordinary listening request, toggled independently of mNavi.
     */
    private boolean mOri;
    private boolean mNavi;
    /**
     * Reused for each event: a 3x3 rotation matrix and azimuth, pitch, roll in radians.
     */
    private final float[] mMatrix = new float[9];
    private final float[] mOrientation = new float[3];

    public SensorCollector(Context context) {
        mContext = context;
    }

    public void init() {
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // Null when the device has no rotation vector sensor; update then does nothing.
        mRotation = mSensorManager != null ? mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) : null;
    }

    public void registerOriSensorListener() {
        mOri = true;
        update();
    }

    public void unregisterOriSensorListener() {
        mOri = false;
        update();
    }

    public void registerNaviSensorListener() {
        mNavi = true;
        update();
    }

    public void unregisterNaviSensorListener() {
        mNavi = false;
        update();
    }

    public void destroy() {
        mOri = false;
        mNavi = false;
        update();
    }

    private void update() {
        if (mRotation == null) {
            return;
        }
        // Unregistering first lets a change from UI rate to game rate, or back, take effect, since
        // the listener is registered again with the new rate.
        mSensorManager.unregisterListener(this);
        if (mOri || mNavi) {
            mSensorManager.registerListener(this, mRotation,
                    mNavi ? SensorManager.SENSOR_DELAY_GAME : SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(mMatrix, event.values);
        SensorManager.getOrientation(mMatrix, mOrientation);
        // getOrientation gives azimuth in radians from -π to π; -90 degrees becomes 270, so the
        // heading passed on is always from 0 up to 360.
        float azimuth = (float) Math.toDegrees(mOrientation[0]);
        LocWrapper.getInstance().setAzimuth(azimuth < 0 ? azimuth + 360 : azimuth);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
