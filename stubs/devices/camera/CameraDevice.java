/* Stand-in for the device's camera (the hardware under the app's camera managers). There is no camera
   here: the preview frames it delivers are the ones the host sets with pushFrame, each with the number
   of faces that the camera's face detection reports for it; open fails while the host has made the
   camera unavailable (no camera, or permission refused). */
package devices.camera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;

import java.util.LinkedList;

public class CameraDevice {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    /** One preview frame. */
    public static class Frame {
        public final Bitmap image;
        public final int faceCount;

        public Frame(Bitmap image, int faceCount) {
            this.image = image;
            this.faceCount = faceCount;
        }
    }

    private static final LinkedList<Frame> sFrames = new LinkedList<>();
    private static boolean sAvailable = true;
    private static CameraDevice sOpened;

    private final int mFacing;
    private SurfaceTexture mTexture;
    private boolean mPreviewing;
    private Handler mFrameHandler;
    private int mFrameWhat;

    private CameraDevice(int facing) {
        mFacing = facing;
    }

    // ---- host side ----

    public static synchronized void setAvailable(boolean available) {
        sAvailable = available;
    }

    /**
     * The open camera sees this image next: it goes to the next frame request. With no camera open
     * it is dropped.
     */
    public static void pushFrame(Bitmap image, int faceCount) {
        CameraDevice camera;
        synchronized (CameraDevice.class) {
            camera = sOpened;
            if (camera == null) {
                return;
            }
            sFrames.add(new Frame(image, faceCount));
        }
        camera.deliver();
    }

    // ---- app side ----

    /** Opens the camera; throws RuntimeException when it is unavailable or already open. */
    public static synchronized CameraDevice open(int facing) {
        if (!sAvailable || sOpened != null) {
            throw new RuntimeException("camera unavailable");
        }
        sOpened = new CameraDevice(facing);
        return sOpened;
    }

    public int getFacing() {
        return mFacing;
    }

    public synchronized void setPreviewTexture(SurfaceTexture texture) {
        mTexture = texture;
    }

    public synchronized SurfaceTexture getPreviewTexture() {
        return mTexture;
    }

    public void startPreview() {
        synchronized (this) {
            mPreviewing = true;
        }
        deliver();
    }

    public synchronized void stopPreview() {
        mPreviewing = false;
        mFrameHandler = null;
    }

    /** One-shot: the next frame is sent to handler as message what, with the Frame as obj. */
    public void requestFrame(Handler handler, int what) {
        synchronized (this) {
            mFrameHandler = handler;
            mFrameWhat = what;
        }
        deliver();
    }

    public void release() {
        stopPreview();
        synchronized (CameraDevice.class) {
            if (sOpened == this) {
                sOpened = null;
                sFrames.clear();
            }
        }
    }

    private void deliver() {
        Handler handler;
        Frame frame;
        int what;
        synchronized (this) {
            if (!mPreviewing || mFrameHandler == null) {
                return;
            }
            synchronized (CameraDevice.class) {
                frame = sFrames.poll();
            }
            if (frame == null) {
                return;
            }
            handler = mFrameHandler;
            what = mFrameWhat;
            mFrameHandler = null;
        }
        handler.obtainMessage(what, frame).sendToTarget();
    }
}
