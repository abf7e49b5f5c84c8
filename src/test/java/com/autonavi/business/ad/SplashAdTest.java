/*
 * Exercises open-screen ads under Robolectric against a local HTTP server on port 8090, which
 * SplashAdArea fills with ad definitions and their images. Each test publishes an ad and injects a
 * location fix so the app fetches and caches the ad files. It then builds NewMapActivity, which
 * shows the cached ad before the map. Downloads need real waiting, done by await on the wall
 * clock; countdowns run on the paused main looper and are moved forward with pass. setUp stores
 * consent and permissions, so launches go straight to the main screen.
 */
package com.autonavi.business.ad;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.autonavi.business.activity.AppStartTest;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.start.Screens;
import com.autonavi.business.webivew.page.WebViewPage;
import com.autonavi.foundation.location.LocationSDK;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.common.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;
import stubserver.SplashAdArea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open-screen ads: fetched from the ops host after the first fix, shown at the next launch, then the map. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    /**
     * The ad's click target, on the same local server; the tap test expects the web page to load
     * exactly this URL.
     */
    private static final String LINK = "http://127.0.0.1:8090/h5/ad.html";
    /**
     * Started in setUp and stopped in tearDown; SplashAdArea publishes the ads through it.
     */
    private final ReplacementServer server = new ReplacementServer();
    private SplashAdArea ads;

    @Before
    public void setUp() throws Exception {
        server.start(8090);
        ads = new SplashAdArea(server);
        // The download manager lives as long as the process: each test is a fresh process.
        Field instance = AdDownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Done before any activity is built, since the consent check happens at launch.
        AppStartTest.grantConsentAndPermissions();
        Screens.serveKeepAlive();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, each idling the main looper so results
        // posted by the download run; it does not fail on timeout, the caller's next asserts do.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs anything posted in the final round after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pass(int millis) {
        // Advances the paused looper clock without sleeping and fires every countdown step due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static byte[] png(int color) {
        // A 4 by 4 solid PNG, so written files can be compared byte for byte and backgrounds by
        // color.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The first fix of the run asks the ops host for the ad; waits until its files are in. */
    private static void firstFixDownloads(final int files) throws InterruptedException {
        LocationSDK.getInstance().init();
        LocationSDK.getInstance().startLocation();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(23.1291);
        fix.setLongitude(113.2644);
        AMapLocationClient.setHostLocation(fix);
        // Waits for exactly the expected number of cached files, which is two for every ad in
        // these tests.
        await(() -> AdUtil.getAdCacheFileList().size() == files);
    }

    private static NewMapActivity launch() {
        return Robolectric.buildActivity(NewMapActivity.class).setup().get();
    }

    private static void assertAppWentOn(NewMapActivity main) {
        // One second of looper time lets posted work finish; both splash views must then be gone
        // and isShowSplash cleared.
        pass(1000);
        assertEquals(View.GONE, main.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.splash_bg).getVisibility());
        assertFalse(AdUtil.isShowSplash);
    }

    @Test
    public void firstFixDownloadsTheAdFilesAndTheNextLaunchDropsStaleOnes() throws Exception {
        byte[] picture = png(Color.RED);
        // The bytes stored under bgMd5 must equal the second image given to page, as checked
        // below.
        JSONObject page = ads.page(png(Color.BLUE), picture, "", LINK);
        ads.setAd("a1", 1, 3, 0, 0, 0, page);
        File dir = new File(FileUtil.getExternalStroragePath(RuntimeEnvironment.getApplication()),
                AdDownloadManager.SPLASH_FILE_PATH);
        dir.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A leftover file with an md5-style name that a1 does not use; the next launch must remove
        // it and leave a1's two files.
        File stale = new File(dir, "0123456789abcdef0123456789abcdef");
        Files.write(stale.toPath(), new byte[]{1});

        firstFixDownloads(2);
        assertArrayEquals(picture, Files.readAllBytes(new File(dir, page.getString("bgMd5")).toPath()));
        assertTrue(new File(dir, page.getString("resMd5")).exists());
        // The fetched definition is also kept in prefs, and parsing it back yields the ad id.
        assertEquals("a1", AdUtil.parseServerData(AdUtil.getServerDataFromSP()).adId);

        launch();
        // The cleanup is awaited rather than expected to be done as soon as the activity is set
        // up.
        await(() -> !stale.exists());
        assertFalse(stale.exists());
        assertEquals(2, dir.list().length);
        assertEquals(2, AdUtil.getAdCacheFileList().size());
    }

    @Test
    public void cachedAdShowsWithCountdownSkipGoesOnAndItIsNotShownAgain() throws Exception {
        ads.setAd("a2", 1, 3, 0, 0, 1, ads.page(png(Color.BLUE), png(Color.RED), "#000000", LINK));
        firstFixDownloads(2);
        NewMapActivity main = launch();
        JsFunctionCallback closed = new JsFunctionCallback();
        main.setOpenScreenCallback(closed);
        TextView skip = main.findViewById(R.id.ad_time);
        ImageView image = main.findViewById(R.id.ad_imageView);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // The skip label counts down in whole seconds from 3, and one second of looper time takes
        // it to 2.
        assertEquals("3s跳过", skip.getText().toString());
        pass(1000);
        assertEquals("2s跳过", skip.getText().toString());

        skip.performClick();
        assertAppWentOn(main);
        // Closing passes an empty JSON array as argument 0 of the open-screen callback.
        assertEquals("[]", closed.getLastArgs()[0]);

        // Shown its number of times (1), the ad is not shown at the next launch.
        NewMapActivity again = launch();
        pass(1000);
        // No skip label on the second launch means the ad view was not inflated.
        assertNull(again.findViewById(R.id.ad_time));
        assertEquals(View.GONE, again.findViewById(R.id.splash_layout).getVisibility());
    }

    @Test
    public void countdownEndsTheAdOnceAndStops() throws Exception {
        ads.setAd("a3", 1, 2, 0, 0, 0, ads.page(png(Color.BLUE), png(Color.RED), "", ""));
        firstFixDownloads(2);
        NewMapActivity main = launch();
        JsFunctionCallback closed = new JsFunctionCallback();
        main.setOpenScreenCallback(closed);
        TextView skip = main.findViewById(R.id.ad_time);
        // With a two-second countdown, two seconds of looper time end the ad.
        pass(2000);
        assertAppWentOn(main);
        // Five more seconds leave the label at 0 and the callback at one call, so the timer
        // stopped when the ad closed.
        pass(5000);
        assertEquals("0s跳过", skip.getText().toString());
        assertEquals(1, closed.getCalls().size());
    }

    @Test
    public void multiImageAdPagesThroughItsImagesAndSkipGoesOn() throws Exception {
        // Two pages without a res image, each with its own color, which becomes the root
        // background while that page is current.
        ads.setAd("a5", 1, 3, 0, 0, 0, ads.page(null, png(Color.RED), "#ff0000", ""),
                ads.page(null, png(Color.GREEN), "#00ff00", ""));
        firstFixDownloads(2);
        NewMapActivity main = launch();
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
        // One position dot per page.
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.pos_points_layout)).getChildCount());
        View root = main.findViewById(R.id.ad_root_layout);
        assertEquals(Color.RED, ((ColorDrawable) root.getBackground()).getColor());

        pager.setCurrentItem(1);
        assertEquals(Color.GREEN, ((ColorDrawable) root.getBackground()).getColor());
        main.findViewById(R.id.ad_time).performClick();
        assertAppWentOn(main);
    }

    @Test
    public void tapOnTheAdOpensItsLinkAndTheAppGoesOn() throws Exception {
        ads.setAd("a6", 1, 5, 0, 0, 0, ads.page(png(Color.BLUE), png(Color.RED), "", LINK));
        firstFixDownloads(2);
        NewMapActivity main = launch();
        // Tapping the image opens the ad link in a WebViewPage and also ends the ad.
        main.findViewById(R.id.ad_imageView).performClick();
        pass(1000);
        WebViewPage page = (WebViewPage) AMapPageUtil.getPageContext();
        assertEquals(LINK, shadowOf(page.getWebView()).getLastLoadedUrl());
        assertAppWentOn(main);
    }
}
