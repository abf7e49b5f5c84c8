/*
 * Connects the face-scan element's attributes to a camera and a sampling handler. Attribute values
 * go into Ajx3FaceScanOptions first, and readOptions copies the results into the public fields.
 * initView opens the camera on the view's surface texture and builds AjxFaceScanMainHandler around
 * this listener; pause stops both. The handler reaches the camera and itself through
 * getCameraManager and getScanHandler, and it reports each decoded image to onFaceImageDecode.
 */
package com.autonavi.business.ajx3.views;

import android.os.Handler;

import com.autonavi.business.ajx3.facescan.Ajx3FaceScanOptions;
import com.autonavi.business.ajx3.facescan.AjxCameraManager;
import com.autonavi.business.ajx3.facescan.AjxFaceScanMainHandler;
import com.autonavi.business.ajx3.facescan.CameraManager;
import com.autonavi.business.ajx3.facescan.IAjx3FaceScanListener;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.EventInfo;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

import java.io.IOException;

/**
 * Attributes and camera of the face-scan texture view: "cameraType", "samplingFrequency" and
 * "autoScan" set how it samples; each sample goes to the script as a "sampling" event, a camera
 * that cannot be opened as "cameraError".
 */
public class Ajx3FacescanProperty extends BaseProperty<Ajx3Facescan> implements IAjx3FaceScanListener {
    /**
     * Copies of the option values, refreshed by readOptions; writing these fields does not change
     * mOptions.
     */
    public int cameraType;
    public int samplingFrequency;
    public boolean autoScan;
    /**
     * Built from the screen's width, height and density; also supplies the preview size sent with
     * each sample.
     */
    private final Ajx3FaceScanOptions mOptions;
    private CameraManager mCameraManager;
    private AjxFaceScanMainHandler mHandler;

    public Ajx3FacescanProperty(Ajx3Facescan view, IAjxContext context) {
        super(view, context);
        android.util.DisplayMetrics dm = context.getNativeContext().getResources().getDisplayMetrics();
        mOptions = new Ajx3FaceScanOptions(dm.widthPixels, dm.heightPixels, dm.density);
        // The fields start out with the options' initial values.
        readOptions();
    }

    private void readOptions() {
        cameraType = mOptions.cameraType;
        samplingFrequency = mOptions.samplingFrequency;
        autoScan = mOptions.autoScan;
    }

    @Override
    protected void updateAttribute(String key, Object value) {
        // The fields are copied again only when set returns true.
        if (mOptions.set(key, value)) {
            readOptions();
        }
        // Every key still reaches the base property, whether or not the options took it.
        super.updateAttribute(key, value);
    }

    /** Opens the camera and starts sampling. */
    public void initView() {
        // Tears down any earlier handler and camera first, so calling initView again starts from a
        // closed camera.
        pause();
        mCameraManager = AjxCameraManager.getInstance(mView.getContext());
        try {
            // If this throws, mHandler stays null, so takeSample does nothing until a later
            // initView succeeds.
            mCameraManager.openDriver(mView.getSurfaceTexture(), mOptions);
            mHandler = new AjxFaceScanMainHandler(this, mOptions, mCameraManager);
        } catch (IOException | RuntimeException e) {
            mAjxContext.invokeJsEvent("cameraError", getNodeId(), null, null);
        }
    }

    /** Stops sampling and closes the camera. */
    public void pause() {
        if (mHandler != null) {
            // The handler is stopped before the camera is closed.
            mHandler.quitSynchronously();
            mHandler = null;
        }
        if (mCameraManager != null) {
            // The manager reference is kept; initView fetches it again before reopening.
            mCameraManager.closeDriver();
        }
    }

    /** Takes a sample from the next frame (dropped while the camera is not running). */
    public void takeSample() {
        if (mHandler != null) {
            mHandler.rescan();
        }
    }

    /** Removes the sampled images. */
    public void deleteFile() {
        FileUtil.clearFaceScanCacheImage();
    }

    @Override
    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    @Override
    public Handler getScanHandler() {
        return mHandler;
    }

    @Override
    public void onFaceImageDecode(String filepath, int faceCount) {
        mAjxContext.invokeJsEvent(new EventInfo.Builder().setEventName("sampling").setNodeId(getNodeId())
                .addContent("imgPath", "file://" + filepath)
                .addContent("isDetectedFace", faceCount > 0 ? "1" : "0")
                .addContent("isSupportFaceDetect", 1)
                .addContent("preViewWidth", mOptions.previewSizeWidth)
                .addContent("preViewHeight", mOptions.previewSizeHeight).build());
    }
}
