package com.autonavi.business.start;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.activity.SplashActivity;
import com.autonavi.minimap.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): MapApplication is created from the manifest, the launcher SplashActivity is
 * launched, its consent is accepted and the permissions it asks for are granted one by one, and the app is
 * followed to NewMapActivity. Each screen is written to target/start/ and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Set before anything starts, so the app's first location is this fix. Accuracy and time
        // are left unset.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(23.1291);
        fix.setLongitude(113.2644);
        AMapLocationClient.setHostLocation(fix);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        print("SplashActivity", Screens.shoot(splash, "1-splash"));

        splash.findViewById(R.id.tv_accept).performClick();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest request;
        ShadowActivity.PermissionsRequest handled = null;
        // A grant may make the splash ask for further permissions. The last request stays recorded
        // after it is answered, so the loop stops once it sees the same request again.
        while ((request = shadow.getLastRequestedPermission()) != null && request != handled) {
            handled = request;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // Every requested permission is answered as granted, in the order asked.
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null if the splash never started NewMapActivity, and the next line then fails.
        Intent next = Screens.started(splash, NewMapActivity.class);
        System.out.println("Splash -> " + next.getComponent().getClassName());
        // Served before the main screen is built, since it binds the keep-alive service.
        Screens.serveKeepAlive();
        NewMapActivity main = Robolectric.buildActivity(NewMapActivity.class, next).setup().get();
        // The engine stand-in runs no script: the host does what the service page's script does when its
        // first page shows, and tells the activity.
        main.onAjxShow();
        // One second of looper time for delayed work after onAjxShow, before the shot.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        print("NewMapActivity", Screens.shoot(main, "2-main"));
    }

    private static void print(String screen, java.util.List<String> texts) {
        System.out.println("== " + screen + " (target/start) visible texts:");
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }
}
