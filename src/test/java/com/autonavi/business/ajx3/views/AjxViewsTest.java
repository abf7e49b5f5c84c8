/*
 * Tests the native views and the face scan module that scripts create through Ajx.createView and
 * drive with setViewAttribute. What they send back is read as the JsEvents recorded on an
 * AjxContext. Most tests use a bare context made in setUp. The lottie and face scan tests instead
 * use showPageWith to get the context of a real script page on the main screen, because those
 * tests check behaviour that follows the page's lifecycle. Camera frames are fed in through
 * CameraDevice.pushFrame, and idling the main looper delivers work the views post to it.
 */
package com.autonavi.business.ajx3.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.start.Screens;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import devices.camera.CameraDevice;

@RunWith(RobolectricTestRunner.class)
public class AjxViewsTest {
    private final Ajx ajx = Ajx.getInstance();
    private AjxContext ctx;

    @Before
    public void setUp() {
        ctx = new AjxContext(RuntimeEnvironment.getApplication(), "path://x/page.js", null);
    }

    @After
    public void tearDown() {
        // Makes the camera available again after a test that disables it.
        CameraDevice.setAvailable(true);
    }

    /**
     * Returns null when nothing has been sent yet, so a missing event fails on the field access.
     */
    private AjxContext.JsEvent lastEvent() {
        List<AjxContext.JsEvent> events = ctx.getJsEvents();
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /**
     * Opens a script page on the main screen while the screen is in the background (ctx becomes the
     * page's context), puts a view of the tag in it as the engine does, then shows the screen again.
     */
    private View showPageWith(ActivityController<NewMapActivity> main, String tag) {
        main.pause().stop();
        Screens.openScriptPage("path://x/page.js");
        // ctx is replaced here, so lastEvent reads the new page's events from this point on.
        ctx = ((Ajx3Page) AMapPageUtil.getPageContext()).getAjxView().getAjxContext();
        View view = ajx.createView(ctx, tag);
        main.restart().resume();
        return view;
    }

    /** The page's script asks its face scan for a sample, then the camera delivers a frame with a face. */
    private void takeSample(AjxContext page) {
        ajx.invokeModuleMethod(page, "facescan", "takeSample", "1");
        CameraDevice.pushFrame(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 1);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the QR matrix as a 200 by 200 bitmap, black for set modules and white otherwise. m.get
     * takes x then y, while the pixel array is filled row by row at y*200+x.
     */
    private static Bitmap qrFrame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] px = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                px[y * 200 + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void switchTakesAttributesAndTapSendsSwitchOn() {
        SwitchView view = (SwitchView) ajx.createView(ctx, "switchx");
        // Model type B is expected to give the thumb the colour 0xffec3845.
        ajx.setViewAttribute(view, "model", "{\"type\":\"B\"}");
        ajx.setViewAttribute(view, "on", "true");
        assertTrue(view.isChecked());
        assertEquals(0xffec3845, view.getThumbColor());

        // The tap flips on from true to false and sends a switch event whose on value is the
        // string "false".
        view.performClick();

        assertFalse(view.isChecked());
        assertEquals("switch", lastEvent().name);
        assertEquals("false", lastEvent().attributes.get("on"));
    }

    @Test
    public void switchThumbFitsInsideBordersAndDisabledSwitchIgnoresTaps() {
        SwitchView view = (SwitchView) ajx.createView(ctx, "switchx");
        view.setSize("height", 40, false, true, false, false);
        view.setStyle(0, 1056964650, new float[] {2, 0, 2, 0}, false, true, false, false);
        ajx.setViewAttribute(view, "disabled", "true");
        // style A: half of (40 - 2 - 2 - 6) units
        assertEquals(DimensionUtils.standardUnitToPixelPrecise(15), view.getThumbRadius(), 0.5f);

        // A disabled switch neither changes its state nor sends an event when tapped.
        view.performClick();

        assertFalse(view.isChecked());
        assertTrue(ctx.getJsEvents().isEmpty());
    }

    @Test
    public void qrScannerDecodesCameraFrameAndSendsCapture() throws Exception {
        AjxQRView view = (AjxQRView) ajx.createView(ctx, "qrcode");
        ajx.setViewAttribute(view, "capture", "onCapture");
        ajx.setViewAttribute(view, "action", "startscan");
        // The first frame is blank and has nothing to decode, so the scan must keep going until
        // the QR frame arrives.
        CameraDevice.pushFrame(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), 0);
        CameraDevice.pushFrame(qrFrame("driver-42"), 0);
        idle();
        // The scan stops only after idling, so the capture event is already in the list.
        ajx.setViewAttribute(view, "action", "stopscan");

        assertEquals("capture", lastEvent().name);
        assertEquals("driver-42", lastEvent().attributes.get("content"));
    }

    @Test
    public void qrScannerReportsCameraErrorAndStopScanStopsDecoding() throws Exception {
        AjxQRView view = (AjxQRView) ajx.createView(ctx, "qrcode");
        ajx.setViewAttribute(view, "capture", "onCapture");
        ajx.setViewAttribute(view, "cameraError", "onError");
        CameraDevice.setAvailable(false);
        // With the camera unavailable, startscan sends cameraError at once, without any idle.
        ajx.setViewAttribute(view, "action", "startscan");
        assertEquals("cameraError", lastEvent().name);

        CameraDevice.setAvailable(true);
        ajx.setViewAttribute(view, "action", "startscan");
        ajx.setViewAttribute(view, "action", "stopscan");
        CameraDevice.pushFrame(qrFrame("late"), 0);
        idle();
        // Only the cameraError event is present: the frame pushed after stopscan is not decoded.
        assertEquals(1, ctx.getJsEvents().size());
    }

    /** The media store of the test: it serves its images as streams only (no file descriptors). */
    public static class MediaProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException(uri.toString());
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void photoShowsTheImageOfAContentUri() throws Exception {
        final File image = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", image);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The provider is registered under the authority "media", which matches the URI above.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(image);
            } catch (FileNotFoundException e) {
                // The supplier cannot throw a checked exception, so the error is wrapped.
                throw new IllegalStateException(e);
            }
        });
        AjxPhoto view = (AjxPhoto) ajx.createView(ctx, "photo");
        ajx.setViewAttribute(view, "src", uri.toString());

        // Polls up to 100 times at 50 ms, because the image is set as the background only after
        // asynchronous loading.
        for (int i = 0; i < 100 && view.getBackground() == null; i++) {
            Thread.sleep(50);
            idle();
        }

        assertNotNull(view.getBackground());
        // The width 30 matches the PNG written above.
        assertEquals(30, view.getBackground().getIntrinsicWidth());
    }

    @Test
    public void lottiePlaysTheAnimationFileItIsGivenAndPausesWhileItsPageIsStopped() throws IOException {
        File file = File.createTempFile("anim", ".json");
        // A minimal Lottie file: 80 by 40, frames 0 to 60 at 30 fps, and no layers. The bounds
        // width of 80 is asserted below.
        Files.write(file.toPath(), "{\"v\":\"5.1.0\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":80,\"h\":40,\"layers\":[]}"
                .getBytes(StandardCharsets.UTF_8));
        ActivityController<NewMapActivity> main = Screens.openMainScreen();
        Ajx3Lottie view = (Ajx3Lottie) showPageWith(main, "lottie");
        ajx.setViewAttribute(view, "loop", "true");
        ajx.setViewAttribute(view, "src", "file://" + file.getAbsolutePath());

        assertEquals(80, view.getComposition().getBounds().width());
        assertTrue(view.isAnimating());
        // Stopping the main screen stops the page, and the animation must pause. Restarting it
        // must resume the animation.
        main.pause().stop();
        assertFalse(view.isAnimating());
        main.restart().resume();
        assertTrue(view.isAnimating());
    }

    @Test
    public void webViewLoadsItsUrlAndSendsOnerrorThenOnload() {
        Ajx3WebView view = (Ajx3WebView) ajx.createView(ctx, "webview");
        ajx.setViewAttribute(view, "src", "file:///data/page.html");
        WebView web = view.getCurrentWebView();
        assertEquals("file:///data/page.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.onPageStarted(web, "file:///data/page.html", null);
        // An error reported between the start and the finish of a load makes the finish send
        // onerror. The clean start and finish that follow must send onload.
        client.onReceivedError(web, -2, "offline", "file:///data/page.html");
        client.onPageFinished(web, "file:///data/page.html");
        assertEquals("onerror", lastEvent().name);

        client.onPageStarted(web, "file:///data/page.html", null);
        client.onPageFinished(web, "file:///data/page.html");
        assertEquals("onload", lastEvent().name);
    }

    @Test
    public void faceScanSamplesWhileItsPageShowsAndDeletesItsPicturesWhenThePageCloses() {
        ActivityController<NewMapActivity> main = Screens.openMainScreen();
        showPageWith(main, "facescan");
        // first keeps the first page's context, because the next showPageWith replaces ctx.
        AjxContext first = ctx;
        takeSample(first);
        AjxContext.JsEvent event = lastEvent();
        assertEquals("sampling", event.name);
        assertEquals("1", event.attributes.get("isDetectedFace"));
        assertTrue((Integer) event.attributes.get("preViewWidth") > 0);

        // The second page opens on top of the first, which is then stopped.
        showPageWith(main, "facescan");
        int seen = first.getJsEvents().size();
        // A sample asked for by the stopped first page adds no events to it.
        takeSample(first);
        assertEquals("the first page is stopped under the second", seen, first.getJsEvents().size());
        takeSample(ctx);
        File picture = new File(((String) lastEvent().attributes.get("imgPath")).substring("file://".length()));
        assertTrue(picture.isFile());

        // Closing the top page must delete the picture it took.
        AMapPageUtil.getPageContext().finish();
        assertFalse(picture.exists());
        main.pause().stop(); // the first page's camera closes for the next test
    }
}
