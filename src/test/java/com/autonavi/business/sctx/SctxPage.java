package com.autonavi.business.sctx;

import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.autonavi.business.activity.AppStartTest;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageFramework;
import com.autonavi.business.start.Screens;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.common.R;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen of a later launch with a script page opened on it, whose "sctx" module drives orders (tests). */
public final class SctxPage {
    public final NewMapActivity main;
    public final AjxContext ctx;
    public final AMap map;

    /** Opens the main screen with the driver at {lat, lon}, then the script page on it. */
    public SctxPage(double[] driver) {
        // Consent, permissions and the host fix all come before the main screen is built, so its
        // first location is the driver's.
        AppStartTest.grantConsentAndPermissions();
        AMapLocationClient.setHostLocation(fix(driver, 10));
        Screens.serveKeepAlive();
        main = Robolectric.buildActivity(NewMapActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // The map view is the first child of the content frame.
        map = ((MapView) ((FrameLayout) main.findViewById(R.id.fl_content_view)).getChildAt(0)).getMap();
        PageBundle bundle = new PageBundle();
        bundle.putString("url", "path://home/page.js");
        AMapPageFramework.getMvpActivityContext().startPage(Ajx3Page.class, bundle);
        shadowOf(getMainLooper()).idle();
        // Whatever page is on top after idling is taken as the script page, so nothing may open
        // another page in between.
        ctx = ((Ajx3Page) AMapPageFramework.getMvpActivityContext().getPageFramework().getTopPage()).getAjxView().getAjxContext();
    }

    public Object call(String method, Object... args) {
        return Ajx.getInstance().invokeModuleMethod(ctx, "sctx", method, args);
    }

    /** An order as the script gives it to initOrder. */
    public static String order(String orderId, int state, double[] pickUp, double[] end, String extra) {
        return "{\"orderId\":\"" + orderId + "\",\"orderState\":" + state + ",\"pickUpPos\":" + pos(pickUp)
                + ",\"endPos\":" + pos(end) + extra + "}";
    }

    public static String pos(double[] at) {
        // Java's default double text, so {23.1, 113.2} gives {"lat":23.1,"lon":113.2}.
        return "{\"lat\":" + at[0] + ",\"lon\":" + at[1] + "}";
    }

    /**
     * A GPS fix stamped with the current time. Accuracy is in metres.
     */
    public static AMapLocation fix(double[] at, float accuracy) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(at[0]);
        fix.setLongitude(at[1]);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Ends the order the module started, if it still runs. */
    public static void endOrder(String orderId) {
        OnOrderStateChangeListener order = OrderStateListenerManager.getInstance().getListener(orderId);
        if (order != null) {
            order.destroy();
        }
    }

    /** Runs the main looper in step with real time (the SDK's threads and the servers run in it) until done. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Each round advances the looper clock 25 ms and sleeps 25 ms of wall time, so work on
        // other threads can post back. After 400 rounds (about 10 s) the assertion below fails the
        // test.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }
}
