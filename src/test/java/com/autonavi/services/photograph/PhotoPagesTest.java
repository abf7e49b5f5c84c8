/*
 * Robolectric tests that open each photo page the way a script's photo call does, answer the
 * camera or gallery activity the page starts through the shadow activity, and check what comes
 * back. The camera page, the gallery page and the sheet answer through the bundle's callback,
 * which the tests catch in answer. The web sheet instead finishes with a page result. setUp grants
 * the camera permission and opens the main screen and a script page. It then writes a 40x30 JPEG
 * to the cache and hands its path to GxdCamera, whose takeShot the tests send back as the camera's
 * reply. Results arrive after a worker thread, so the tests poll with await while idling the main
 * looper.
 */
package com.autonavi.services.photograph;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageFramework;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.start.Screens;
import com.autonavi.common.Callback;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.minimap.common.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo pages: camera, gallery, the combined sheet and the web variant hand the picture to their caller. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPagesTest {
    private ActivityController<NewMapActivity> controller;
    private Activity main;
    private String picture;
    /**
     * Holds the JSONObject the page's callback got; it stays null until then, and await polls for
     * that change.
     */
    private final JSONObject[] answer = new JSONObject[1];

    @Before
    public void setUp() throws Exception {
        // Granted before any page opens so the camera page starts the capture at once; one test
        // later denies it to take the other path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = Screens.openMainScreen();
        main = controller.get();
        Screens.openScriptPage("path://x/page.js");
        // Runs what the script page posted to the main looper so it is on screen before a test
        // starts its photo page.
        idle();
        File file = new File(main.getCacheDir(), "shot.jpg");
        // Its 40-pixel width is what the camera test expects back as w.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        picture = file.getAbsolutePath();
        GxdCamera.setPicture(picture, 90);
    }

    /**
     * Robolectric's main looper is paused, so posted work runs only when this drains the queue.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the page as a script's photo call does: its arguments and a callback for the answer. */
    private AbstractBasePage open(Class<? extends AbstractBasePage> page, String returnType) {
        return open(page, returnType, null);
    }

    /**
     * The two-argument form passes a null maxLength. The callback's error is ignored, so a failing
     * page shows only as answer[0] staying null and the test's later reads failing.
     */
    private AbstractBasePage open(Class<? extends AbstractBasePage> page, String returnType, String maxLength) {
        PageBundle bundle = new PageBundle();
        bundle.putString("maxLength", maxLength);
        bundle.putString("_action", "photo");
        bundle.putString("businessName", "order");
        bundle.putString("returnType", returnType);
        bundle.putObject("callback", new Callback<JSONObject>() {
            @Override
            public void callback(JSONObject result) {
                answer[0] = result;
            }

            @Override
            public void error(Throwable ex, boolean callbackError) {
            }
        });
        AMapPageFramework.getMvpActivityContext().startPage(page, bundle);
        idle();
        // The page on top after idling is the one just started, since startPage's work has run by
        // then.
        return AMapPageUtil.getPageContext();
    }

    /** The device answers the activity the page started (camera or gallery). */
    private void answer(String action, int resultCode, Intent data) {
        // Takes the oldest request still waiting and checks the action, so a page that asked for
        // the wrong app fails here. receiveResult replies to that same intent, so the reply
        // matches the page's request code.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadowOf(main).receiveResult(request.intent, resultCode, data);
    }

    /** Waits for the compressing worker and its hand-back on the main thread. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after 250 rounds of about 20 ms (about 5 s) without failing; the caller's
        // assertions then report the missing result.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void cameraPhotoReachesCallbackAsFileInBusinessFolder() throws Exception {
        AbstractBasePage page = open(LaunchOnlyCameraPage.class, "filepath");
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, GxdCamera.takeShot());
        // The page has already closed, while the callback still waits for the compressing worker.
        assertFalse(page.isAlive());
        await(() -> answer[0] != null);
        // Source is 2 for a camera shot and 0 for a gallery pick in these tests.
        assertEquals(2, answer[0].getInt("source"));
        assertEquals(40, answer[0].getInt("w"));
        String path = answer[0].getString("filepath").substring("file://".length());
        // The file sits under a jyj folder, then a folder named by the bundle's businessName, here
        // order.
        assertTrue(path, path.contains(File.separator + "jyj" + File.separator + "order" + File.separator));
        assertTrue(new File(path).isFile());
    }

    @Test
    public void galleryPickReachesCallbackAsBase64() throws Exception {
        open(LaunchOnlyGalleryPage.class, null);
        // The reply's data is a file Uri of the picture from setUp. A null returnType makes the
        // answer carry imgbase64 instead of filepath.
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture))));
        await(() -> answer[0] != null);
        assertEquals(0, answer[0].getInt("source"));
        assertTrue(answer[0].getString("imgbase64").length() > 0);
    }

    @Test
    public void sheetCameraItemTakesPhoto() throws Exception {
        AbstractBasePage page = open(LaunchCameraAndGalleryPage.class, "filepath");
        page.findViewById(R.id.camera_item).performClick();
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, GxdCamera.takeShot());
        await(() -> answer[0] != null);
        assertEquals(2, answer[0].getInt("source"));
        assertTrue(answer[0].getString("filepath").startsWith("file://"));
    }

    @Test
    public void webSheetReturnsCameraPhotoAsPageResult() throws Exception {
        final AbstractBasePage page = open(H5LaunchCameraAndGalleryPage.class, null);
        page.findViewById(R.id.camera_item).performClick();
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, GxdCamera.takeShot());
        // The web sheet uses no callback, so the test waits until the page has finished and then
        // reads its result.
        await(() -> !page.isAlive());
        assertEquals(Page.ResultType.OK, page.getResultType());
        Uri uri = (Uri) page.getResultData().getObject("image_uri");
        assertTrue(uri.getPath(), new File(uri.getPath()).isFile());
    }

    @Test
    public void cancelEndsWebSheetAndDeniedCameraOpensNothing() throws Exception {
        AbstractBasePage sheet = open(H5LaunchCameraAndGalleryPage.class, null);
        sheet.findViewById(R.id.gallery_item).performClick();
        // A cancelled pick with no data closes the sheet at once and sets no result.
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_CANCELED, null);
        assertFalse(sheet.isAlive());
        assertFalse(sheet.hasResult());

        // Denied from here on, so the camera page must ask for the permission first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        AbstractBasePage camera = open(LaunchOnlyCameraPage.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, fed back as the user's answer to the page's
        // request.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        // Robolectric records the permission request as an activity started for result. Nothing
        // after it means no camera capture was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertTrue(camera.isAlive());
        // The permission dialog paused the screen: back from it, the page closes itself.
        controller.pause().resume();
        assertFalse(camera.isAlive());
    }

    @Test
    public void maxLengthThatIsNoNumberKeepsTheDefault500() throws Exception {
        // 1000x750 is wider than the 500 default. With maxLength "abc" the default stays, so the
        // width 1000 becomes 500 and the height 750 becomes 375, halved alike.
        File big = new File(main.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AbstractBasePage gallery = open(LaunchOnlyGalleryPage.class, "filepath", "abc");
        assertTrue(gallery instanceof LaunchOnlyGalleryPage);
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        await(() -> answer[0] != null);
        assertEquals(500, answer[0].getInt("w"));
        assertEquals(375, answer[0].getInt("h"));

        // The camera page and the sheet take the same argument and open as well.
        assertTrue(open(LaunchOnlyCameraPage.class, "filepath", "abc") instanceof LaunchOnlyCameraPage);
        // With the permission granted in setUp, the camera page starts the capture straight away.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        assertTrue(open(LaunchCameraAndGalleryPage.class, "filepath", "abc") instanceof LaunchCameraAndGalleryPage);
    }

    @Test
    public void webSheetGalleryPickThatIsNoPictureClosesWithoutResult() throws Exception {
        // As on a device, a file that is no picture decodes to no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(main.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "no picture".getBytes("UTF-8"));
        final AbstractBasePage sheet = open(H5LaunchCameraAndGalleryPage.class, null);
        sheet.findViewById(R.id.gallery_item).performClick();
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        await(() -> !sheet.isAlive());
        assertFalse(sheet.isAlive());
        assertFalse(sheet.hasResult());
        // A dialog was shown while the pick was handled, since getLatestDialog is read here, and
        // it must be dismissed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
