package com.autonavi.minimap.qrcode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

import devices.camera.CameraDevice;

/**
 * The decode loop of a scan: starts the preview, asks the camera for a frame, decodes the framing
 * box of it (QR codes unless other formats are given) and hands a found code to the scan context;
 * a frame without a code asks for the next one.
 */
public class QRCodeScanActivityHandler extends Handler {
    /**
     * The frame request names this code, so a frame comes back here as a MSG_DECODE message with
     * the frame in obj.
     */
    public static final int MSG_DECODE = 0x5101;

    private final IQRCodeSanContext mScanContext;
    private final CameraManager mCameraManager;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private boolean mRunning = true;

    public QRCodeScanActivityHandler(IQRCodeSanContext scanContext, Vector<BarcodeFormat> decodeFormats,
                                     Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        // Runs on the main looper, so each frame is decoded on the main thread, one at a time.
        super(Looper.getMainLooper());
        mScanContext = scanContext;
        mCameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        // A null or empty format list falls back to QR codes only.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        mReader.setHints(hints);
        // The preview must be running before the first frame is requested on the next line.
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message msg) {
        // A frame requested before quitSynchronously can still arrive; it is dropped here.
        if (!mRunning) {
            return;
        }
        if (msg.what == MSG_DECODE) {
            decode((CameraDevice.Frame) msg.obj);
        } else {
            // any other message is the host asking to scan again (e.g. its restart_preview)
            restartPreviewAndDecode();
        }
    }

    private void decode(CameraDevice.Frame frame) {
        Bitmap image = frame.image;
        Rect box = new Rect(0, 0, image.getWidth(), image.getHeight());
        Rect framing = mCameraManager.getFramingRect();
        // Clipping to the bitmap keeps getPixels inside the image; with no overlap, the whole
        // frame is decoded.
        if (framing != null && !box.intersect(framing)) {
            box.set(0, 0, image.getWidth(), image.getHeight());
        }
        int[] pixels = new int[box.width() * box.height()];
        image.getPixels(pixels, 0, box.width(), box.left, box.top, box.width(), box.height());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(box.width(), box.height(), pixels)));
        Result result = null;
        try {
            result = mReader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Clears the reader's state after every attempt, found or not, so the next frame
            // starts fresh.
            mReader.reset();
        }
        if (result != null) {
            // After a hit no new frame is requested; decoding waits for restartPreviewAndDecode.
            mScanContext.handleDecode(result, image, 1f);
        } else {
            // No code here, so the next frame is requested and the loop goes on.
            mCameraManager.requestPreviewFrame(this, MSG_DECODE);
        }
    }

    /** Asks for the next frame to decode (after a result was handled, to scan again). */
    public void restartPreviewAndDecode() {
        if (mRunning) {
            mCameraManager.requestPreviewFrame(this, MSG_DECODE);
            mScanContext.drawViewfinder();
        }
    }

    /** Ends the loop: the preview stops and no frame is decoded any more. */
    public void quitSynchronously() {
        // Set first, so a message already in flight is ignored.
        mRunning = false;
        mCameraManager.stopPreview();
        removeCallbacksAndMessages(null);
    }
}
