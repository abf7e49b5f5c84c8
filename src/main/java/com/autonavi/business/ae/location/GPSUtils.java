/*
 * Wraps three system services fetched once in the constructor. GPS listening and cell/Wi-Fi
 * reading are separate switches, each guarded by a flag. The start and stop methods are
 * synchronized and can be called repeatedly without effect. The two getters return an empty string
 * until startCellAndWifiListen has run, and after that a JSON array built from the system's latest
 * data. sendExtraCommand passes a command described in JSON straight to the location manager.
 */
package com.autonavi.business.ae.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * Talks to the device's positioning hardware: keeps the GPS receiver running while listening,
 * and reads the visible cells and Wi-Fi access points as JSON.
 */
public class GPSUtils {
    /**
     * Any of these may be null when the service is unavailable, and each use checks for that
     * first. The exception is stopGpsListen, which relies on mGpsListening being set only after a
     * request has succeeded.
     */
    private final LocationManager mLocationManager;
    private final TelephonyManager mTelephonyManager;
    private final WifiManager mWifiManager;
    /**
     * Becomes true only after requestLocationUpdates succeeds, so repeated start or stop calls
     * never register or remove the listener twice.
     */
    private boolean mGpsListening;
    private boolean mCellWifiListening;

    private final LocationListener mGpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The fix itself reaches the app through the location client; listening keeps the
            // receiver powered so that fixes come quickly.
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public GPSUtils(Context context) {
        // Uses the application context when there is one, so the stored managers do not come from
        // a short-lived activity context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLocationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        mTelephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        mWifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Sends a provider command, given as {"provider": "gps", "command": "...", "extras": {...}}.
     */
    public boolean sendExtraCommand(JSONObject json) {
        if (mLocationManager == null) {
            return false;
        }
        // A missing provider defaults to "gps", and a missing command becomes "" through
        // optString.
        String provider = json.optString("provider", LocationManager.GPS_PROVIDER);
        String command = json.optString("command");
        Bundle extras = new Bundle();
        JSONObject extraJson = json.optJSONObject("extras");
        if (extraJson != null) {
            Iterator<String> keys = extraJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every extra is stored as a string, so a number or boolean in the JSON arrives as
                // its text; for example, 5 becomes "5".
                extras.putString(key, extraJson.optString(key));
            }
        }
        return mLocationManager.sendExtraCommand(provider, command, extras);
    }

    @SuppressLint("MissingPermission")
    public synchronized void startGpsListen() {
        if (mGpsListening || mLocationManager == null) {
            return;
        }
        try {
            // Asks for a fix at most once per 1000 ms with no minimum distance. Fixes are
            // delivered on the main looper, so the caller's thread needs no looper of its own.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGpsListener, Looper.getMainLooper());
            // Set only after the request returns normally, so a failed request leaves the next
            // start free to try again.
            mGpsListening = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission or no GPS provider on this device.
            e.printStackTrace();
        }
    }

    public synchronized void stopGpsListen() {
        if (mGpsListening) {
            mLocationManager.removeUpdates(mGpsListener);
            mGpsListening = false;
        }
    }

    /**
     * Asks for a Wi-Fi scan, so that getWifiInfo() sees fresh access points.
     */
    public synchronized void startCellAndWifiListen() {
        mCellWifiListening = true;
        if (mWifiManager != null) {
            // Only requests a scan, and the results arrive later, so a getWifiInfo call straight
            // after this may still see the previous scan's list.
            mWifiManager.startScan();
        }
    }

    public synchronized void stopCellAndWifiListen() {
        mCellWifiListening = false;
    }

    /**
     * Visible access points as [{"bssid","ssid","level"}], or "" when not listening.
     */
    public String getWifiInfo() {
        if (!mCellWifiListening || mWifiManager == null) {
            return "";
        }
        JSONArray array = new JSONArray();
        try {
            List<ScanResult> results = mWifiManager.getScanResults();
            // A null list yields "[]" rather than "".
            for (int i = 0; results != null && i < results.size(); i++) {
                ScanResult result = results.get(i);
                array.put(new JSONObject().put("bssid", result.BSSID).put("ssid", result.SSID).put("level", result.level));
            }
        } catch (SecurityException | JSONException e) {
            // A failure part-way through still returns the access points added before it.
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Visible cells as [{"type","registered","dbm"}], or "" when not listening.
     */
    @SuppressLint("MissingPermission")
    public String getCellsInfo() {
        if (!mCellWifiListening || mTelephonyManager == null) {
            return "";
        }
        JSONArray array = new JSONArray();
        try {
            List<CellInfo> cells = mTelephonyManager.getAllCellInfo();
            for (int i = 0; cells != null && i < cells.size(); i++) {
                CellInfo cell = cells.get(i);
                String type;
                int dbm;
                if (cell instanceof CellInfoLte) {
                    type = "lte";
                    dbm = ((CellInfoLte) cell).getCellSignalStrength().getDbm();
                } else if (cell instanceof CellInfoWcdma) {
                    type = "wcdma";
                    dbm = ((CellInfoWcdma) cell).getCellSignalStrength().getDbm();
                } else if (cell instanceof CellInfoGsm) {
                    type = "gsm";
                    dbm = ((CellInfoGsm) cell).getCellSignalStrength().getDbm();
                } else {
                    // Cells of any other type, such as CDMA, are skipped instead of being
                    // reported.
                    continue;
                }
                // registered is the system's flag for cells the device is registered with, and dbm
                // is the signal strength read from that cell type.
                array.put(new JSONObject().put("type", type).put("registered", cell.isRegistered()).put("dbm", dbm));
            }
        } catch (SecurityException | JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }
}
