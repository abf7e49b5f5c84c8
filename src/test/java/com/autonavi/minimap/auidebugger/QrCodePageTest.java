/*
 * Opens the debug scanner page over a script page on a launched main screen and feeds it camera
 * frames through the camera device class. One test pushes a blank frame, then a frame holding a QR
 * code made with ZXing, and checks that the page closes with OK and the code's text. The other
 * marks the camera unavailable and checks for the toast, no scan handler and a page left open.
 * That test resets the flag in finally so later tests still have a camera.
 */
package com.autonavi.minimap.auidebugger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Looper;

import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageFramework;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.start.Screens;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import devices.camera.CameraDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug scanner decodes the code in the camera's frame and hands its text back. */
@RunWith(RobolectricTestRunner.class)
public class QrCodePageTest {
    private QrCodePage page;

    @Before
    public void setUp() {
        Screens.openMainScreen();
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Screens.openScriptPage("path://x/page.js");
        AMapPageFramework.getMvpActivityContext().startPage(QrCodePage.class, new PageBundle());
        page = (QrCodePage) AMapPageUtil.getPageContext();
    }

    /**
     * Draws the code as a 200 by 200 bitmap with one pixel per matrix cell, set cells opaque black
     * and the rest opaque white, in row order so a cell's index is y * 200 + x.
     */
    private static Bitmap qrFrame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] px = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                px[y * 200 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void decodesCodeInCameraFrameAndReturnsItsText() throws Exception {
        // The page's surface callback is called directly, as a texture view would call it once its
        // surface is ready.
        page.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // The blank frame holds no code, so only the second frame can end the scan.
        CameraDevice.pushFrame(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), 0);
        CameraDevice.pushFrame(qrFrame("ws://127.0.0.1:8081/debug"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isAlive());
        assertEquals(Page.ResultType.OK, page.getResultType());
        assertEquals("ws://127.0.0.1:8081/debug", page.getResultData().getString(QRCodePresenter.KEY_RESULT));
    }

    @Test
    public void unavailableCameraAsksForPermissionAndKeepsPage() {
        CameraDevice.setAvailable(false);
        try {
            page.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
            shadowOf(Looper.getMainLooper()).idle();
            // Collects the visible texts of the latest toast's view; the permission message must
            // be among them.
            assertTrue(Screens.texts(ShadowToast.getLatestToast().getView()).contains("请开启摄像头权限后重试"));
            assertNull(page.getScanHandler());
            assertTrue(page.isAlive());
        } finally {
            CameraDevice.setAvailable(true);
        }
    }
}
