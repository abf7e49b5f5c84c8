/*
 * An AJX custom view that shows a camera preview in a TextureView and reports face-detection
 * results to JavaScript as "sampling" events. Attaching the view runs startScan, which gets the
 * shared camera manager and either opens the camera at once or waits for the surface texture to
 * become available. initCamera opens the driver and then creates the scan handler. pauseScan quits
 * the handler before closing the driver. Attribute, style and size calls from the AJX runtime are
 * passed to Ajx3FaceScanViewProperty. Results and page destruction are also recorded through
 * OfflineActionLog under "native"/"facescan".
 */
package com.autonavi.business.ajx3.facescan;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.autonavi.business.ajx3.modules.ModuleFacescan;
import com.autonavi.business.ajx3.views.Ajx3Facescan;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.IPageLifeCircleView;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.EventInfo;
import com.autonavi.minimap.ajx3.dom.AjxDomNode;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;
import com.autonavi.minimap.ajx3.widget.view.ViewExtension;
import com.autonavi.minimap.common.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OfflineActionLog;

public class Ajx3FaceScanView extends FrameLayout implements
        TextureView.SurfaceTextureListener, IAjx3FaceScanListener,IPageLifeCircleView, ViewExtension {

    private static String TAG = "Ajx3FaceScanView";
    private IAjxContext mAjxContext;
    private CameraManager cameraManager;
    private AjxFaceScanMainHandler handler;
    /**
     * Each framing field starts at -1, and startScan hands it to the camera manager unchanged.
     */
    public static final int DEFAULT_FRAME_VALUE = -1;
    /**
     * Set only by onSurfaceTextureAvailable and cleared when the texture is destroyed, so a
     * repeated availability callback does not open the camera twice.
     */
    private boolean hasSurface;
    private DecodeListener decodeListener;
    private CameraErrorListener cameraErrorListener;
    /**
     * These are static, so every new instance overwrites the values that all instances share.
     */
    private static int mScreenWidth = 0;
    private static int mScreenHeight = 0;
    private static float mScreenDensity = 0;

    private int framingLeft = DEFAULT_FRAME_VALUE;
    private int framingTop = DEFAULT_FRAME_VALUE;
    private int framingH = DEFAULT_FRAME_VALUE;
    private int framingW = DEFAULT_FRAME_VALUE;
    private Ajx3FaceScanOptions mAjx3FaceScanOptions;
    private Ajx3FaceScanViewProperty mProperty;

    /**
     * The inflated layout must contain face_textureView, which startScan looks up. The options are
     * built before the property because the property constructor takes them.
     */
    public Ajx3FaceScanView(IAjxContext context) {
        super(context.getNativeContext());
        mAjxContext = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        LayoutInflater.from(context.getNativeContext()).inflate(R.layout.ajx_face_scan_layout, this, true);
        DisplayMetrics metrics = context.getNativeContext().getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mScreenDensity = metrics.density;
        mAjx3FaceScanOptions = new Ajx3FaceScanOptions(mScreenWidth, mScreenHeight, mScreenDensity);
        mProperty = new Ajx3FaceScanViewProperty(this, mAjx3FaceScanOptions, context);
        cameraErrorListener = new CameraErrorListener() {
            @Override
            public void onCameraError(int errCode) {
                // errCode is ignored. JavaScript receives only a "cameraError" event for this
                // node, with no payload.
                mAjxContext.invokeJsEvent("cameraError", mProperty.getNodeId(), null, null);
            }
        };
        ((ModuleFacescan)Ajx.getInstance().getModuleIns(context, "facescan")).setTakeSampleListener(takeSampleListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The property draws after the FrameLayout's own drawing, so what it draws appears on top.
        mProperty.onDraw(canvas);
    }

    @Override
    public void onPageResume() {
    }

    @Override
    public void onPageStop() {
    }

    @Override
    public void onPageDestroy() { /* 增加对进入到AJX外进行存储空间内文件夹删除操作。 */
        // Nothing is deleted here. The method only sends a log record carrying the node id, the
        // scan options and an empty captureType.
        Map<String, String> timeTest = new HashMap<String, String>();
        timeTest.put("action", "didFinishCaptureImg");
        timeTest.put("method", "onPageDestroy");
        timeTest.put("option", "deleteFolder");
        JSONObject obj = new JSONObject();
        try {
            obj.put("nodeID", ""+mProperty.getNodeId());
            obj.put("cameraType", mAjx3FaceScanOptions.cameraType);
            obj.put("samplingFrequency", mAjx3FaceScanOptions.samplingFrequency);
            obj.put("autoScan", mAjx3FaceScanOptions.autoScan);
            obj.put("captureType", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        timeTest.put("data", String.valueOf(obj));
        OfflineActionLog.a("native", "facescan", timeTest);
    }

    @Override
    public BaseProperty getProperty() {
        // This method and every later ViewExtension method forward directly to mProperty, which
        // holds the node binding and the attribute state.
        return mProperty;
    }

    @Override
    public void bind(AjxDomNode node) {
        mProperty.bind(node);
    }

    @Override
    public void bindStrictly(long id) {
        mProperty.bindStrictly(id);
    }

    @Override
    public void updateDiffProperty() {
        mProperty.updateDiffProperty();
    }

    @Override
    public void setSize(String axisName, float value, boolean valueIsRatioType, boolean needCallUpdate, boolean needCallSuper, boolean needCallUpdateLayout) {
        mProperty.updateSize(axisName, value, valueIsRatioType, needCallUpdate, needCallSuper, needCallUpdateLayout);
    }

    @Override
    public float getSize(String axisName) {
        return mProperty.getSize(axisName);
    }

    @Override
    public void setStyle(int styleId, int pos, Object value, boolean needCallUpdate, boolean needReLayout, boolean neaCallSuper, boolean needCallUpdateProperty) {
        mProperty.updateStyle(styleId, pos, value, needCallUpdate, needReLayout, neaCallSuper, needCallUpdateProperty);
    }

    @Override
    public Object getStyle(int styleId) {
        return mProperty.getStyle(styleId);
    }

    @Override
    public void setAttribute(String attrId, Object value, boolean needCallUpdate, boolean needCallSetDefault, boolean needCallSuper, boolean callBackValueChanged) {
        mProperty.updateAttribute(attrId, value, needCallUpdate, needCallSetDefault, needCallSuper, callBackValueChanged);
    }

    @Override
    public Object getAttribute(String attrId) {
        return mProperty.getAttribute(attrId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scanning starts whenever the view is attached, so re-attaching the view restarts the
        // camera.
        startScan();
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        // The camera manager is fetched only once per view, so framing values are applied only on
        // that first fetch.
        if (cameraManager == null) {
            cameraManager = AjxCameraManager.getInstance(getContext());
            cameraManager.setFramingLeft(framingLeft);
            cameraManager.setFramingTop(framingTop);
            cameraManager.setFramingWidth(framingW);
            cameraManager.setFramingHeight(framingH);
        }
        // The driver is closed and the handler dropped before reopening, so that initCamera builds
        // a fresh handler for the newly opened driver.
        cameraManager.closeDriver();
        handler = null;
        TextureView previewView = (TextureView) findViewById(R.id.face_textureView);
        // On re-attach the texture may already exist. In that case the camera opens now without
        // setting hasSurface. Otherwise it opens in the listener callback.
        if (previewView.getSurfaceTexture() != null) {
            initCamera(previewView.getSurfaceTexture());
        } else {
            previewView.setSurfaceTextureListener(this);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The scan is paused whenever the preview surface goes away, and hasSurface is reset so
        // that the next available texture reopens the camera.
        hasSurface = false;
        pauseScan();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Both preconditions throw. An IOException from openDriver is only printed and leaves handler
     * null. Any RuntimeException becomes error code 1, which the listener turns into a
     * "cameraError" JS event.
     */
    private void initCamera(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager == null) {
            throw new IllegalStateException("CameraManager is null");
        }
        try {
            cameraManager.openDriver(surfaceTexture, mAjx3FaceScanOptions);
            // An existing handler is reused. startScan nulls it first, so a new one is normally
            // created after each open.
            if (handler == null) {
                handler = new AjxFaceScanMainHandler(this, mAjx3FaceScanOptions, cameraManager);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (RuntimeException e) {
            if(cameraErrorListener != null) {
                cameraErrorListener.onCameraError(1);
            }
        }
    }

    /**
     * The handler is quit before the driver closes, so it is stopped before the camera it was
     * built with goes away. Each step is skipped when its object is null.
     */
    public void pauseScan() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
    }

    @Override
    public Handler getScanHandler() {
        // Returns null before the camera opens, after pauseScan, or when opening failed with an
        // IOException.
        return handler;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * 人脸识别结果
     */
    @Override
    public void onFaceImageDecode(String filepath, int faceCount) {
        notifyJs(filepath, faceCount);
    }

    public void stopPreview() {
        cameraManager.stopPreview();
    }

    /**
     * 回调Js
     */
    private void notifyJs(String filepath, int faceCount) {
        // Always reported as supported. isDetectedFace is "1" for any faceCount above zero and "0"
        // otherwise.
        int isSupportFaceDetect = 1;
        String isDetectedFace = "0";
        if(faceCount > 0) {
            isDetectedFace = "1";
        }
        String imgPath = "file://sdcard/" + filepath.substring(Math.max(0, filepath.indexOf("Android")));
        File f = new File(filepath);
        if(f.exists()) {
            imgPath = "file:/" + filepath;
        }
        // Preview width and height come from the options object rather than from the view size.
        EventInfo eventInfo = new EventInfo.Builder().setEventName("sampling").setNodeId(mProperty.getNodeId())
                .addContent("imgPath", imgPath)
                .addContent("isDetectedFace", isDetectedFace)
                .addContent("isSupportFaceDetect", isSupportFaceDetect)
                .addContent("preViewWidth", mAjx3FaceScanOptions.previewSizeWidth)
                .addContent("preViewHeight", mAjx3FaceScanOptions.previewSizeHeight).build();
        mAjxContext.invokeJsEvent(eventInfo);
        // After the JS event, the same result plus both path forms is sent to OfflineActionLog.a under
        // "native"/"facescan".
        Map<String, String> timeTest = new HashMap<String, String>();
        timeTest.put("action", "didReceiveData");
        JSONObject obj = new JSONObject();
        try {
            obj.put("faceNumber", faceCount);
            obj.put("preViewWidth", mAjx3FaceScanOptions.previewSizeWidth);
            obj.put("preViewHeight", mAjx3FaceScanOptions.previewSizeHeight);
            obj.put("nodeID", ""+mProperty.getNodeId());
            obj.put("cameraType", mAjx3FaceScanOptions.cameraType);
            obj.put("samplingFrequency", mAjx3FaceScanOptions.samplingFrequency);
            obj.put("autoScan", mAjx3FaceScanOptions.autoScan);
            // The log keeps both the URI actually sent to JavaScript and the raw path received
            // from the decoder.
            obj.put("newFilePath", imgPath);
            obj.put("filePath", filepath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        timeTest.put("data", String.valueOf(obj));
        OfflineActionLog.a("native", "facescan", timeTest);
    }

    /**
     * The file path is ignored. A sample request only asks a live handler to rescan, and it does
     * nothing while the scan is paused or not yet started.
     */
    private Ajx3Facescan.TakeSampleListener takeSampleListener = new Ajx3Facescan.TakeSampleListener() {
        @Override
        public void takeSample(String filepath) {
            if (handler !=null) {
                handler.rescan();
            }
        }
    };


    /**
     * A callback pair: success receives an image path and failure receives an error code.
     */
    public static interface DecodeListener {
        void onSuccess(String imgPath);
        void onFailure(int errCode);
    }

    /**
     * Within this class it is only invoked with code 1, from initCamera.
     */
    public static interface CameraErrorListener {
        void onCameraError(int errCode);
    }


}
