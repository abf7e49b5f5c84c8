package com.autonavi.business.ajx3.facescan;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.autonavi.foundation.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import devices.camera.CameraDevice;

/**
 * The sampling loop of a face scan: starts the preview; each sample takes the next preview frame,
 * saves it as a JPEG in the face-scan cache folder and hands the file and the frame's face count to
 * the listener. With autoScan a sample is taken every samplingFrequency ms, otherwise on rescan().
 */
public class AjxFaceScanMainHandler extends Handler {
    private static final int MSG_FRAME = 0x5201;
    private static final int MSG_SAMPLE = 0x5202;
    /** The face-scan cache folder (emptied by FileUtil.clearFaceScanCacheImage). */
    private static final String CACHE_FOLDER = "stface";

    private final IAjx3FaceScanListener mListener;
    private final Ajx3FaceScanOptions mOptions;
    private final CameraManager mCameraManager;
    private boolean mRunning = true;

    public AjxFaceScanMainHandler(IAjx3FaceScanListener listener, Ajx3FaceScanOptions options, CameraManager cameraManager) {
        // Runs on the main looper, so frames are handled and the listener is called on the main
        // thread.
        super(Looper.getMainLooper());
        mListener = listener;
        mOptions = options;
        mCameraManager = cameraManager;
        // Constructing the handler starts the camera preview; quitSynchronously() stops it.
        cameraManager.startPreview();
        if (options.autoScan) {
            rescan();
        }
    }

    /** Takes a sample from the next frame. */
    public void rescan() {
        if (mRunning) {
            // Drops a pending timed sample, so a manual rescan during autoScan restarts the wait
            // instead of starting a second timer.
            removeMessages(MSG_SAMPLE);
            mCameraManager.requestPreviewFrame(this, MSG_FRAME);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // After quitSynchronously(), any message already queued is ignored.
        if (!mRunning) {
            return;
        }
        if (msg.what == MSG_SAMPLE) {
            rescan();
        } else if (msg.what == MSG_FRAME) {
            CameraDevice.Frame frame = (CameraDevice.Frame) msg.obj;
            String path = save(frame.image);
            // A frame that cannot be saved is not reported, but autoScan still schedules the next
            // sample.
            if (path != null) {
                mListener.onFaceImageDecode(path, frame.faceCount);
            }
            if (mOptions.autoScan) {
                // The delay starts after the frame is saved, so the time spent saving adds to each
                // period.
                sendEmptyMessageDelayed(MSG_SAMPLE, mOptions.samplingFrequency);
            }
        }
    }

    private static String save(Bitmap image) {
        File dir = new File(FileUtil.getAppSDCardFileDir(), CACHE_FOLDER);
        File file = new File(dir, "face_" + System.currentTimeMillis() + ".jpg");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Saved as JPEG at quality 90.
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Ends sampling: the preview stops and no further sample is taken. */
    public void quitSynchronously() {
        // Cleared first, so a frame that arrives during stopPreview is dropped by handleMessage.
        mRunning = false;
        mCameraManager.stopPreview();
        // A null token removes every pending message and callback of this handler.
        removeCallbacksAndMessages(null);
    }
}
