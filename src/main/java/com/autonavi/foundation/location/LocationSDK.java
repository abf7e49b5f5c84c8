/*
 * Wraps a location client and a separate positioning engine as one process-wide instance that
 * hands fixes to registered listeners, tracks cellular signal strength, and offers blocking
 * reverse-geocode and POI lookups. Raw client fixes arrive in mOriPosCallback, which reports the
 * error code to status callbacks, feeds the fix to the engine through LocWrapper and passes it on
 * as the original location. The engine's refined fixes come back through mEnginePosCallback and
 * become mLastLocation, which the getters read first. Sensor and satellite collectors run on a
 * worker HandlerThread that init starts. Collector work requested before that thread's looper is
 * ready waits in mPendingRunnables and is posted once the looper exists. The geocode and search
 * methods throw when called on the main thread.
 */
package com.autonavi.foundation.location;

import android.app.Service;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.autonavi.ae.route.model.GeoPoint;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ad.AdDownloadManager;
import com.autonavi.business.ae.location.GPSUtils;
import com.autonavi.business.map.core.MapHostActivity;
import com.autonavi.business.pages.fragmentcontainer.page.DoNotUseTool;
import com.autonavi.common.Callback;
import com.autonavi.foundation.location.util.SignalStrengthsHandler;
import com.autonavi.foundation.utils.AppIdUtil;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.server.aos.serverkey;
import com.autonavi.utils.os.ThreadExecutor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import unnamed.OfflineActionLog;

public class LocationSDK {

    /**
     * Preference keys for the last engine fix, written by saveLocationCache as floats and read
     * back by getLocationFromCache.
     */
    private final static String SP_KEY_CACHE_LATITUDE = "sp_key_cache_latitude";
    private final static String SP_KEY_CACHE_LONGTITUDE = "sp_key_cache_lontitude";
    private final static String TAG = "LocationSDK";

    private static LocationSDK sInstance = null;
    /**
     * Status callbacks; each one receives the error code of every raw client fix.
     */
    private List<Callback> mListCallback = new ArrayList<>();
    /**
     * Listeners told about both raw client fixes and refined engine fixes; null entries are
     * skipped when notifying.
     */
    private List<LocationCallback> mListLocationCallback = new ArrayList<>();
    /**
     * True only after init ran with fine-location permission; guards against starting the engine
     * and client twice.
     */
    private boolean mInit = false;
    /**
     * Stays null until the worker looper is prepared; addOrPostRunnable treats null as "queue
     * instead of post".
     */
    private Handler mWorkHandler = null;
    private WorkerThread mWorkThread = null;
    /**
     * Also serves as the lock around mWorkHandler and mWorkThread.
     */
    private List<Runnable> mPendingRunnables = new ArrayList<>();
    /**
     * Last reported signal in dBm; stays 0 until a signal listener first reports.
     */
    private int mSignalStrength = 0;
    private Location mLastLocation;
    /**
     * Last non-empty adcode seen by getAdCode, kept even when later lookups fail.
     */
    private String mAdCodeCache;
    private Location mOriginalLocaiton;

    /**
     * Lazily creates the single instance, so the first call also runs the constructor's client and
     * signal setup.
     */
    public static LocationSDK getInstance() {
        if (sInstance == null) {
            synchronized (LocationSDK.class) {
                if (sInstance == null) {
                    sInstance = new LocationSDK();
                }
            }
        }
        return sInstance;
    }

    /**
     * Parses s as JSON and hands it to GPSUtils; an empty string, bad JSON or any exception while
     * sending gives false.
     */
    public boolean sendExtraCommand(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject json = new JSONObject(s);
                return mGPSUtils.sendExtraCommand(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Owns the looper that the satellite collector and mWorkHandler run on, so collector calls
     * never run on the caller's thread.
     */
    class WorkerThread extends HandlerThread {
        private WorkerThread(String name) {
            super(name);
        }

        @Override
        protected final void onLooperPrepared() {
            // Collectors are built before mWorkHandler is published, so any runnable posted
            // afterwards finds them non-null; queued runnables are then posted in the order they
            // were added.
            Looper looper = getLooper();
            mSatelliteCollector = new SatelliteCollector(AMapAppGlobal.getApplication(), looper);
            mSensorCollector = new SensorCollector(AMapAppGlobal.getApplication());
            mSensorCollector.init();
            mWorkHandler = new Handler(looper);
            synchronized (mPendingRunnables) {
                if (mPendingRunnables.size() > 0) {
                    for (Runnable r : mPendingRunnables) {
                        mWorkHandler.post(r);
                    }
                    mPendingRunnables.clear();
                }
            }
        }
    }

    /**
     * Does nothing without fine-location permission (0 is the granted result), leaving mInit
     * false. A repeated call skips startup, and the worker thread is created once and kept across
     * release, so a later init reuses it.
     */
    public synchronized void init() {
        if (ActivityCompat.checkSelfPermission(AMapAppGlobal.getApplication(),
                "android.permission.ACCESS_FINE_LOCATION") == 0) {
            if (!mInit) {
                // The engine is bound to mEnginePosCallback here, which is how refined fixes reach
                // mLastLocation.
                LocWrapper.getInstance().initLocEngine(AMapAppGlobal.getApplication(), mEnginePosCallback);
                mlocationClient.startLocation();
                mGPSUtils.startGpsListen();
                synchronized (mPendingRunnables) {
                    if (mWorkThread == null) {
                        mWorkThread = new WorkerThread("LocationSDK");
                        mWorkThread.start();
                    }
                }
            }
            mInit = true;
        }
    }

    public void startCellAndWifiListen() {
        mGPSUtils.startCellAndWifiListen();
    }

    public String getWifiInfo() {
        return mGPSUtils.getWifiInfo();
    }

    public String getCellsInfo() {
        return mGPSUtils.getCellsInfo();
    }

    /**
     * Clears queued and posted worker work first, then queues collector teardown so that the
     * clearing cannot remove it. After that it restores caching and stops the client, GPS, cell
     * and wifi listening, the engine and whichever signal listener the constructor set up. mInit
     * becomes false even when release is called without a prior init.
     */
    public synchronized void release() {
        if (mInit) {
            synchronized (mPendingRunnables) {
                // The pending list is cleared only once a handler exists; before that, queued
                // runnables stay and the teardown is added after them.
                if (mWorkHandler != null) {
                    mWorkHandler.removeCallbacksAndMessages(null);
                    mPendingRunnables.clear();
                }
            }
            addOrPostRunnable(new Runnable() {
                @Override
                public void run() {
                    mSensorCollector.destroy();
                    mSatelliteCollector.stop();
                }
            });
            setCacheEnable(true);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.stopLocation();
            mGPSUtils.stopGpsListen();
            mGPSUtils.stopCellAndWifiListen();
            LocWrapper.getInstance().destroyLocEngine(AMapAppGlobal.getApplication());
            // Set only on API 22 and later, while mPhoneStateListener is set only below 22, so at
            // most one of these two branches runs.
            if (mOnSignalStrengthsChangedListener != null) {
                try {
                    SignalStrengthsHandler.getInstance().unregisterOnSignalStrengthsChangedListener(mOnSignalStrengthsChangedListener);
                    SignalStrengthsHandler.getInstance().destroyInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mPhoneStateListener != null) {
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        mInit = false;
    }

    /**
     * The option object is shared, so every change has to be applied to the client again to take
     * effect.
     */
    public void setLocationMode(AMapLocationClientOption.AMapLocationMode mode) {
        mLocationOption.setLocationMode(mode);
        mlocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Plain list with no duplicate check; a listener added twice is called twice.
     */
    public void addLocationChangedListener(LocationCallback callback) {
        mListLocationCallback.add(callback);
    }

    public void removeLocationChangedListener(LocationCallback callback) {
        mListLocationCallback.remove(callback);
    }

    /**
     * Engine fix only; returns null until the engine has reported once, unlike getLatestLocation.
     */
    public Location getLastLocation() {
        return mLastLocation;
    }

    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    private GeocodeSearch mGeocoderSearch;
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;
    private SignalStrengthsHandler.OnSignalStrengthsChangedListener mOnSignalStrengthsChangedListener;
    private SatelliteCollector mSatelliteCollector;
    private SensorCollector mSensorCollector;
    private GPSUtils mGPSUtils = new GPSUtils(AMapAppGlobal.getApplication());

    /**
     * The API key is set before the client is created. The client then polls in high-accuracy mode
     * every 1000 ms without address lookup, and raw fixes go to mOriPosCallback.
     */
    private LocationSDK() {
        AMapLocationClient.setApiKey(AppIdUtil.getAmapOpenSdkKey());
        OfflineActionLog.a();
        new StringBuilder("设置开平key：AMapLocationClient.setApiKey(").append(AppIdUtil.getAmapOpenSdkKey()).append(")");
        OfflineActionLog.d();

        mlocationClient = new AMapLocationClient(AMapAppGlobal.getApplication());
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(mOriPosCallback);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(1000);
        mLocationOption.setNeedAddress(false);
        mlocationClient.setLocationOption(mLocationOption);
        mGeocoderSearch = new GeocodeSearch(AMapAppGlobal.getApplication());
        // Below API 22 the signal is read straight from TelephonyManager. From API 22 on, a
        // SignalStrengthsHandler listener is only created here and is registered later in
        // startLocation.
        if (Build.VERSION.SDK_INT < 22) {
            mTelephonyManager = (TelephonyManager) AMapAppGlobal.getApplication().getSystemService(Service.TELEPHONY_SERVICE);
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    // read the signal strength in dBm through reflection
                    try {
                        Class<?> cSignalStrength = signalStrength.getClass();
                        Method method = cSignalStrength.getMethod("getDbm");
                        Object result = method.invoke(signalStrength);
                        // A non-Integer result throws ClassCastException, which is caught, and the
                        // previous value stays.
                        mSignalStrength = (int) result;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } else {
            // SIM state changes are ignored; only the dBm value is kept.
            mOnSignalStrengthsChangedListener = new SignalStrengthsHandler.OnSignalStrengthsChangedListener() {
                @Override
                public void onSimStateChanged(boolean simReady, boolean does) {

                }

                @Override
                public void onSignalStrengthsChanged(SignalStrengthsHandler.SimCard simCard, int dbm) {
                    mSignalStrength = dbm;
                }
            };
        }
    }

    /**
     * Guards startLocation against repeated starts; stopLocation resets it.
     */
    private boolean mHasStartLocation = false;

    /**
     * Requires fine-location permission. If registering the signal listener throws, the listener
     * is dropped, so release later skips unregistering it. Collector start is queued for the
     * worker and runs only once init has started that thread.
     */
    public synchronized void startLocation() {
        if (ActivityCompat.checkSelfPermission(AMapAppGlobal.getApplication(),
                "android.permission.ACCESS_FINE_LOCATION") == 0) {
            if (!mHasStartLocation) {
                try {
                    if (mOnSignalStrengthsChangedListener != null) {
                        SignalStrengthsHandler.getInstance().registerOnSignalStrengthsChangedListener(mOnSignalStrengthsChangedListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mOnSignalStrengthsChangedListener = null;
                }
                mHasStartLocation = true;
                mlocationClient.startLocation();
                mGPSUtils.startGpsListen();
                addOrPostRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mSatelliteCollector.start();
                        mSensorCollector.registerOriSensorListener();
                    }
                });
            }
        }
    }

    /**
     * Unlike startLocation, there is no permission or started check; it always clears the flag and
     * queues the collector stop.
     */
    public synchronized void stopLocation() {
        mHasStartLocation = false;
        addOrPostRunnable(new Runnable() {
            @Override
            public void run() {
                mSensorCollector.unregisterOriSensorListener();
                mSatelliteCollector.stop();
            }
        });
        mlocationClient.stopLocation();
        mGPSUtils.stopGpsListen();
    }

    public void feedBack() {
    }


    /**
     * Writes the flag into the shared option and applies it to the client straight away.
     */
    public void setCacheEnable(boolean enable) {
        mLocationOption.setLocationCacheEnable(enable);
        mlocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Passing true turns the location cache off for the client during navigation; the navi sensor
     * listener is registered on the worker thread.
     */
    public void startNavi(boolean disableCache) {
        setCacheEnable(!disableCache);
        mlocationClient.setLocationOption(mLocationOption);
        addOrPostRunnable(new Runnable() {
            @Override
            public void run() {
                mSensorCollector.registerNaviSensorListener();
            }
        });
    }

    /**
     * Turns the cache back on and unregisters the navi sensor listener on the worker.
     */
    public void stopNavi() {
        setCacheEnable(true);
        mlocationClient.setLocationOption(mLocationOption);
        addOrPostRunnable(new Runnable() {
            @Override
            public void run() {
                mSensorCollector.unregisterNaviSensorListener();
            }
        });
    }

    /**
     * Blocking network lookup, so the main thread is refused with a RuntimeException. It searches
     * within 200 of the point with coordinate type "autonavi", adds a POI type filter when
     * poiTypes is true, and returns null if the search throws AMapException.
     */
    public RegeocodeAddress getRegeocodeAddress(boolean poiTypes, LatLonPoint point) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("location thread error");
        }
        RegeocodeAddress regeocodeAddress = null;
        RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");
        if (poiTypes) {
            query.setPoiType("190500");
        }
        try {
            regeocodeAddress = mGeocoderSearch.getFromLocation(query);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return regeocodeAddress;
    }

    /**
     * getLatestLocation(true) does not return null, so without any fix or map this
     * reverse-geocodes the fallback point, which can be (0, 0).
     */
    public RegeocodeAddress getRegeocodeAddress(boolean poiTypes) {
        Location location = getLatestLocation(true);
        return getRegeocodeAddress(poiTypes, new LatLonPoint(location.getLatitude(), location.getLongitude()));
    }

    public String getCityCode() {
        RegeocodeAddress address = getRegeocodeAddress(true);
        if (address != null) {
            return address.getCityCode();
        }
        return null;
    }

    /**
     * Returns the lookup's adcode even when empty, but only a non-empty one updates mAdCodeCache.
     */
    public String getAdCode() {
        String adCode = null;
        RegeocodeAddress address = getRegeocodeAddress(true);
        if (address != null) {
            adCode = address.getAdCode();
            if (!TextUtils.isEmpty(adCode)) {
                mAdCodeCache = adCode;
            }
        }
        return adCode;
    }

    public String getAdcodeCache() {
        return mAdCodeCache;
    }

    public int getSignalDBM() {
        return mSignalStrength;
    }

    /**
     * Lookup order: engine fix, then the client's last known fix, then, only with needFallBack,
     * the map camera centre. If the map exists but has no target, the saved cache is used. With
     * fallback and no map, the result is a new Location at (0, 0).
     */
    public Location getLatestLocation(boolean needFallBack) {
        Location location = mLastLocation;
        if (location == null) {
            location = mlocationClient.getLastKnownLocation();
        }
        if (location == null && needFallBack) {
            MapView mapView = ((MapHostActivity) DoNotUseTool.getActivity()).getMapView();
            AMap aMap = mapView != null ? mapView.getMap() : null;
            location = new Location(LocationManager.NETWORK_PROVIDER);
            if (aMap != null) {
                LatLng latLng = aMap.getCameraPosition().target;
                if (latLng != null) {
                    location.setLatitude(latLng.latitude);
                    location.setLongitude(latLng.longitude);
                } else {
                    location = getLocationFromCache();
                }
            }
        }
        return location;
    }

    /**
     * Missing keys default to 0, so with nothing saved this returns (0, 0); values come back with
     * float precision.
     */
    public Location getLocationFromCache() {
        MapSharePreference preference = new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences);

        double latitude = preference.getFloatValue(SP_KEY_CACHE_LATITUDE, 0);
        double lontitude = preference.getFloatValue(SP_KEY_CACHE_LONGTITUDE, 0);


        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(lontitude);

        return location;
    }

    /**
     * Only the engine fix is saved. The float cast keeps about 3.8e-6 degrees of resolution near
     * latitude 40, roughly 0.4 m.
     */
    public void saveLocationCache() {

        if (mLastLocation != null) {
            new MapSharePreference("SharedPreferences").sharedPrefs().edit()
                    .putFloat(SP_KEY_CACHE_LATITUDE, (float) mLastLocation.getLatitude())
                    .putFloat(SP_KEY_CACHE_LONGTITUDE, (float) mLastLocation.getLongitude()).apply();
        }

    }

    /**
     * accuracy is an age limit in minutes; zero or less returns a point regardless of age.
     * Example: accuracy 5 allows 300000 ms, so a 4-minute-old fix yields a point and a
     * 6-minute-old one, or no fix at all (timestamp 0), yields null. The limit is an int product,
     * so 35792 wraps to a negative limit and gives null.
     */
    public GeoPoint getLatestPosition(int accuracy) {
        long timeStamp = 0;
        GeoPoint point = null;
        Location location = mLastLocation;
        if (location == null) {
            location = mlocationClient.getLastKnownLocation();
        }
        if (location != null) {
            timeStamp = location.getTime();
        }
        if (accuracy <= 0 || (System.currentTimeMillis() - timeStamp) <= (accuracy * 60 * 1000)) {
            location = getLatestLocation(true);
            // Re-reads through getLatestLocation, so the point may come from the map or cache
            // fallback rather than the fix whose age was checked. GeoPoint takes longitude first.
            point = new GeoPoint(location.getLongitude(), location.getLatitude());
        }
        return point;
    }


    /**
     * Handles each raw client fix in a set order: store it as the original location, report its
     * error code to status callbacks, trigger the ad update check once, feed it to the engine,
     * then notify listeners. Fixes carrying an error code are not filtered out.
     */
    private AMapLocationListener mOriPosCallback = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                int errorInfo = location.getErrorCode();
                mOriginalLocaiton = location;
                Iterator<Callback> iterator = mListCallback.iterator();
                while (iterator.hasNext()) {
                    Callback callback = iterator.next();
                    callback.callback(errorInfo);
                }

                if (!AdDownloadManager.getInstance(AMapAppGlobal.getApplication()).hasCheckUpdate()) {
                    AdDownloadManager.getInstance(AMapAppGlobal.getApplication()).checkUpdate(true);
                }

                LocWrapper.getInstance().setGpsInfo(location, false);
                for (LocationCallback callback : mListLocationCallback) {
                    if (callback != null) {
                        callback.onOriginalLocaitonChanged(location);
                    }
                }
            }
            if ("jyj".equals("yueyue")) {
                ThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        serverkey.removeHooks(android.os.Process.myPid(), AMapAppGlobal.getApplication().getPackageName());
                    }
                });
            }
        }
    };

    /**
     * Engine fixes replace mLastLocation and go to listeners' onLocationChanged; null fixes and
     * status or provider events are ignored.
     */
    private LocationListener mEnginePosCallback = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                mLastLocation = location;
                for (LocationCallback callback : mListLocationCallback) {
                    if (callback != null) {
                        callback.onLocationChanged(location);
                    }
                }
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Callbacks are called from mOriPosCallback with the raw fix's error code.
     */
    public void addStatusCallback(Callback<Integer> c) {
        mListCallback.add(c);
    }

    public void removeStatusCallback(Callback<Integer> c) {
        mListCallback.remove(c);
    }

    /**
     * Empty city code or keyword returns null before the thread check, so that case does not throw
     * even on the main thread. Otherwise it blocks, asks only for page 1 with pageSize results,
     * and returns null on AMapException.
     */
    public PoiResult searchPoiByKeyword(String cityCode, String keyword, int pageSize) {
        PoiResult result = null;
        if (TextUtils.isEmpty(cityCode) || TextUtils.isEmpty(keyword)) {
            return null;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("location thread error");
        }
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", cityCode);
        query.setPageSize(pageSize);
        query.setPageNum(1);

        PoiSearch poiSearch = new PoiSearch(AMapAppGlobal.getApplication(), query);
        try {
            result = poiSearch.searchPOI();
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes longitude first but builds LatLonPoint as (latitude, longitude). It uses the same 200
     * radius and type as getRegeocodeAddress, without a POI filter.
     */
    public RegeocodeAddress regeo(double longitude, double latitude) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("location thread error");
        }
        RegeocodeAddress regeocodeAddress = null;
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, "autonavi");
        try {
            regeocodeAddress = mGeocoderSearch.getFromLocation(query);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        return regeocodeAddress;
    }

    /**
     * Queues under the same lock that onLooperPrepared takes to flush the queue, so a runnable is
     * either queued before the flush or posted directly to the worker.
     */
    private void addOrPostRunnable(Runnable r) {
        synchronized (mPendingRunnables) {
            if (mWorkHandler == null) {
                mPendingRunnables.add(r);
            } else {
                mWorkHandler.post(r);
            }
        }
    }

    /**
     * Latest raw client fix, including ones that carry an error code; null until the first
     * callback.
     */
    public Location getOriginalLocation() {
        return mOriginalLocaiton;
    }
}
