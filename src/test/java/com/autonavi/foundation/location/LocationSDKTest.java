/*
 * Checks the location singleton against location readings fed in through the location client's
 * host setter. Each helper call sets one reading and idles the main looper before the SDK is read.
 * Setup stores consent and permissions before init and startLocation, so location is running when
 * each test starts. The tests cover which reading is kept as the last location, restarting
 * location on screen-on while the main activity is paused, and the blocking reverse-geocode and
 * POI search calls, which run on a worker thread.
 */
package com.autonavi.foundation.location;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.poisearch.PoiResult;
import com.autonavi.business.activity.AppStartTest;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Location: the host's fixes reach the app, the last is kept; reverse geocode and POI search. */
@RunWith(RobolectricTestRunner.class)
public class LocationSDKTest {

    @Before
    public void setUp() {
        AppStartTest.grantConsentAndPermissions();
        LocationSDK.getInstance().init();
        LocationSDK.getInstance().startLocation();
    }

    /**
     * Posts one reading stamped with the current time and the given error code (0 for a good
     * reading), and returns it once the main looper has been idled.
     */
    private static AMapLocation fix(double lat, double lon, int error) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setErrorCode(error);
        AMapLocationClient.setHostLocation(fix);
        // Idling lets any delivery queued on the main looper run, so the caller reads the SDK
        // state after this reading and not before it.
        shadowOf(Looper.getMainLooper()).idle();
        return fix;
    }

    @Test
    public void fixesReachTheAppAndTheLastGoodOneIsKept() {
        fix(23.10, 113.20, 0);
        fix(23.12, 113.26, 0);
        assertEquals(23.12, LocationSDK.getInstance().getLastLocation().getLatitude(), 1e-9);
        // getLatestPosition(5) is expected to give the same second reading, checked here through
        // its longitude 113.26.
        assertEquals(113.26, LocationSDK.getInstance().getLatestPosition(5).getLongitude(), 1e-9);

        // A failed fix reaches the status listeners as the original fix but does not replace the kept one.
        AMapLocation failed = fix(0, 0, 12);
        assertEquals(failed.getErrorCode(), ((AMapLocation) LocationSDK.getInstance().getOriginalLocation()).getErrorCode());
        assertEquals(23.12, LocationSDK.getInstance().getLastLocation().getLatitude(), 1e-9);
    }

    @Test
    public void screenOnWhilePausedRestartsLocation() {
        Screens.serveKeepAlive();
        // The main activity is set up and then paused, so screen-on arrives while it is in the
        // background; serveKeepAlive runs first so its keep-alive binding gets a binder.
        ActivityController<NewMapActivity> controller = Robolectric.buildActivity(NewMapActivity.class).setup();
        controller.pause();
        LocationSDK.getInstance().stopLocation();
        fix(30.0, 120.0, 0);
        Location before = LocationSDK.getInstance().getLastLocation();
        // With location stopped, the reading at 30.0 must not become the last location; before may
        // be null if nothing was kept yet.
        assertTrue(before == null || before.getLatitude() != 30.0);

        // Screen-on is broadcast to the application, and the test expects location to start again,
        // so the next reading at 30.5 becomes the last location.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        fix(30.5, 120.5, 0);
        assertEquals(30.5, LocationSDK.getInstance().getLastLocation().getLatitude(), 1e-9);
    }

    @Test
    public void reverseGeocodeAndPoiSearchAnswerFromTheirInputOffTheMainThread() throws Exception {
        final AtomicReference<RegeocodeAddress> address = new AtomicReference<>();
        final AtomicReference<PoiResult> pois = new AtomicReference<>();
        final AtomicReference<PoiResult> noKeyword = new AtomicReference<>();
        // regeo and searchPoiByKeyword block, so they run on a separate thread that is joined
        // before the asserts; the atomic references carry the results back to the test thread.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                address.set(LocationSDK.getInstance().regeo(113.2644, 23.1291));
                pois.set(LocationSDK.getInstance().searchPoiByKeyword("020", "hotel", 5));
                noKeyword.set(LocationSDK.getInstance().searchPoiByKeyword("020", "", 5));
            }
        });
        worker.start();
        worker.join();
        // The address text is built from the input point: latitude 23.1291 to six decimals with N,
        // then longitude 113.2644 with E.
        assertEquals("23.129100N, 113.264400E", address.get().getFormatAddress());
        assertEquals("hotel", pois.get().getQuery().getQueryString());
        assertEquals("020", pois.get().getQuery().getCity());
        assertEquals(5, pois.get().getQuery().getPageSize());
        // An empty keyword yields no result at all, rather than an empty one.
        assertNull(noKeyword.get());

        // The same kind of blocking search called on the test's main thread is refused with a
        // RuntimeException that carries a fixed message.
        try {
            LocationSDK.getInstance().getRegeocodeAddress(false, new LatLonPoint(23.1, 113.2));
            fail("a blocking search on the main thread must be refused");
        } catch (RuntimeException expected) {
            assertEquals("location thread error", expected.getMessage());
        }
    }
}
