/*
 * Runs the app's launch path under Robolectric: the Application start, the splash screen that asks
 * for consent and then permissions, and the main map screen. The splash decides between a first
 * and a later launch from shared preferences and from the grants on the shadow application.
 * Calling grantConsentAndPermissions before an activity is built therefore turns a first launch
 * into a later one. Permission answers are fed in by hand through onRequestPermissionsResult and
 * onActivityResult. The main looper is idled after each step so posted dialogs and screen starts
 * happen before the asserts.
 */
package com.autonavi.business.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.autonavi.business.ajx3.AjxInit;
import com.autonavi.business.application.BaseMapApplication;
import com.autonavi.business.application.MapApplication;
import com.autonavi.business.start.Screens;
import com.autonavi.foundation.location.LocationSDK;
import com.autonavi.foundation.utils.LocalRes;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.foundation.utils.ToastHelper;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: process start, first and later launch of the splash, and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The permissions a later launch needs; the tests that reach the map from a denial also grant
     * CAMERA on its own.
     */
    static final String[] BASE_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /** Consent as the splash stores it, and the base permissions granted: a later launch. */
    public static void grantConsentAndPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Writes SP_FIRST_REQUESTED as false, the value the accept click leaves.
        new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                .putBooleanValue("SP_FIRST_REQUESTED", false);
        // privacy_agreed_flag is written straight into the prefs file named SharedPreferences and
        // committed synchronously before the splash reads it.
        new MapSharePreference("SharedPreferences").sharedPrefs().edit()
                .putBoolean("privacy_agreed_flag", true).commit();
        // Grants go to the shadow application, which the app's permission checks read under
        // Robolectric.
        shadowOf(app).grantPermissions(BASE_PERMISSIONS);
    }

    @Test
    public void processStartRunsStartUpStepsAndLifecycleHooks() {
        Application app = RuntimeEnvironment.getApplication();
        // The test application is the real MapApplication, so its startup has already run: engine
        // init, the launch flag and at least one notification channel.
        assertTrue(app instanceof MapApplication);
        assertTrue(AjxInit.sIsAjxEngineInited);
        assertTrue(BaseMapApplication.isLaunchStartApp);
        assertFalse(app.getSystemService(android.app.NotificationManager.class).getNotificationChannels().isEmpty());
        ToastHelper.showToast("hello");
        // The toast is shown through the main looper, so the looper is idled first; the text is
        // read from the custom view's text_toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.text_toast)).getText().toString());
        Robolectric.buildActivity(SplashActivity.class).create();
        // Creating one splash is counted by the application's lifecycle hooks as one live
        // activity.
        assertEquals(1, ((BaseMapApplication) app).getAliveActivityCount());
    }

    @Test
    public void firstLaunchShowsConsentAndAsksPermissionsOneByOne() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // With no stored consent the splash shows the consent view and its accept button.
        assertNotNull(splash.findViewById(R.id.tv_accept));

        splash.findViewById(R.id.tv_accept).performClick();
        // The value is read with default true, so only a stored false passes.
        assertFalse(new MapSharePreference(MapSharePreference.SharePreferenceName.SharedPreferences)
                .getBooleanValue("SP_FIRST_REQUESTED", true));
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest location = shadow.getLastRequestedPermission();
        // Location is asked as one group led by coarse and answered with two results, one for
        // coarse and one for fine.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, location.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location.requestedPermissions);
        splash.onRequestPermissionsResult(location.requestCode, location.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Storage is asked only after location is granted, led by write external storage: one
        // group per request.
        ShadowActivity.PermissionsRequest storage = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);

        // A denied permission explains itself in a dialog and the map is not opened.
        splash.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The explaining dialog is posted, so the looper must run before ShadowDialog can find it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(Screens.started(splash, NewMapActivity.class));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BASE_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With every grant in place, the activity result for request code 1705 resumes the start,
        // and once the looper runs the map is launched.
        splash.onActivityResult(1705, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Screens.started(splash, NewMapActivity.class));
    }

    @Test
    public void locationGrantedOnlyInPartIsExplainedAndTheStartGoesOnFromSettings() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_accept).performClick();
        ShadowActivity.PermissionsRequest location = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, location.requestedPermissions[0]);

        // Approximate location only: coarse granted, fine denied. It is explained as a denial.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        splash.onRequestPermissionsResult(location.requestCode, location.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        Dialog explain = ShadowDialog.getLatestDialog();
        assertNotNull(explain);
        assertTrue(explain.isShowing());
        // The dialog's texts must contain the location explanation string, so a generic denial
        // message would fail here.
        assertTrue(Screens.texts(explain.getWindow().getDecorView())
                .contains(splash.getString(R.string.permission_explain_location)));
        assertNull(Screens.started(splash, NewMapActivity.class));

        // Back from the settings with everything allowed, the app goes on to the map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BASE_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        splash.onActivityResult(1705, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Screens.started(splash, NewMapActivity.class));
    }

    @Test
    public void notUseEndsTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_not_use).performClick();
        // The not-use button finishes the splash and starts nothing.
        assertTrue(splash.isFinishing());
        assertNull(Screens.started(splash, NewMapActivity.class));
    }

    @Test
    public void laterLaunchGoesStraightToTheMap() {
        grantConsentAndPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The map start is posted, so the looper is idled; on a later launch the consent view is
        // never inflated.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(splash.findViewById(R.id.tv_accept));
        assertNotNull(Screens.started(splash, NewMapActivity.class));
    }

    @Test
    public void mainScreenCentresMapOnLastFixAndStartsAjxService() {
        grantConsentAndPermissions();
        LocationSDK.getInstance().init();
        LocationSDK.getInstance().startLocation();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(23.1291);
        fix.setLongitude(113.2644);
        // The fix is injected after location starts and the looper is idled, so it is delivered
        // before the main screen is built.
        AMapLocationClient.setHostLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Screens.serveKeepAlive();
        NewMapActivity main = Robolectric.buildActivity(NewMapActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout content = main.findViewById(R.id.fl_content_view);
        // The map view is the first child of the content frame, and its camera must sit on the
        // injected fix within 1e-4 degrees.
        MapView mapView = (MapView) content.getChildAt(0);
        CameraPosition camera = mapView.getMap().getCameraPosition();
        assertEquals(23.1291, camera.target.latitude, 1e-4);
        assertEquals(113.2644, camera.target.longitude, 1e-4);
        // Building the main screen also starts the engine service at LocalRes.AJX_SERVICE_PATH and
        // leaves the fragment container visible.
        assertTrue(Ajx.getInstance().getRunningServices().contains(LocalRes.AJX_SERVICE_PATH));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_container).getVisibility());
    }
}
