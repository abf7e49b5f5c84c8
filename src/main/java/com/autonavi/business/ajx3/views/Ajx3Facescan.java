/*
 * A TextureView used as the face-scan widget in an Ajx page. Every binding, size, style and
 * attribute call is passed to an Ajx3FacescanProperty that holds the widget's state. Page resume,
 * stop and destroy drive that property's initView, pause and deleteFile. On destroy the widget
 * also sends a "didFinishCaptureImg" map. The "facescan" module triggers captures through a
 * TakeSampleListener that forwards to the property's takeSample.
 */
package com.autonavi.business.ajx3.views;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.TextureView;

import com.autonavi.business.ajx3.modules.ModuleFacescan;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.IPageLifeCircleView;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.dom.AjxDomNode;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;
import com.autonavi.minimap.ajx3.widget.view.ViewExtension;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OfflineActionLog;

public class Ajx3Facescan extends TextureView implements IPageLifeCircleView, ViewExtension {

    private Ajx3FacescanProperty mProperty;

    public Ajx3Facescan(@NonNull IAjxContext ctx) {
        super(ctx.getNativeContext());
        // The property is created first, because every override and the listener below read
        // mProperty.
        mProperty = new Ajx3FacescanProperty(this, ctx);

        // Field initializers run before this constructor body, so takeSampleListener is already
        // set when it is registered here. The cast assumes the "facescan" module is a
        // ModuleFacescan.
        ModuleFacescan moduleFacescan = (ModuleFacescan) Ajx.getInstance().getModuleIns(ctx, "facescan");
        moduleFacescan.setTakeSampleListener(takeSampleListener);
    }

    @Override
    public BaseProperty getProperty() {
        return mProperty;
    }

    @Override
    public void bind(AjxDomNode node) {
        mProperty.bind(node);
    }

    @Override
    public void bindStrictly(long domNodeRef) {
        mProperty.bindStrictly(domNodeRef);
    }

    @Override
    public void updateDiffProperty() {
        mProperty.updateDiffProperty();
    }

    @Override
    public void setSize(
            String key, float value, boolean attrMask, boolean fastMode,
            boolean ignoreFlush, boolean fromInner) {
        mProperty.updateSize(key, value, attrMask, fastMode, ignoreFlush, fromInner);
    }

    @Override
    public float getSize(String key) {
        return mProperty.getSize(key);
    }

    @Override
    public void setStyle(int index, int hash, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        mProperty.updateStyle(index, hash, value, attrMask, fastMode, ignoreFlush, fromInner);
    }

    @Override
    public Object getStyle(int index) {
        return mProperty.getStyle(index);
    }

    @Override
    public void setAttribute(String tag, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        mProperty.updateAttribute(tag, value, attrMask, fastMode, ignoreFlush, fromInner);
    }

    @Override
    public Object getAttribute(String attrTag) {
        return mProperty.getAttribute(attrTag);
    }

    /**
     * This and the following background setters have empty bodies, so a background set by layout
     * or style code never reaches the TextureView.
     */
    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public void setBackgroundResource(int resid) {
    }

    @Override
    public void setBackgroundTintList(@Nullable ColorStateList tint) {
    }

    @Override
    public void setBackgroundTintMode(@Nullable PorterDuff.Mode tintMode) {
    }

    @Override
    public void setDrawingCacheBackgroundColor(int color) {
    }

    @Override
    public void onPageResume() {
        // initView runs on every resume, not only the first, because onPageStop pauses the
        // property.
        mProperty.initView();
    }

    @Override
    public void onPageStop() {
        mProperty.pause();

    }

    @Override
    public void onPageDestroy() {
        // 删除Ajx结束后，删除相关的本地缓存文件
        mProperty.deleteFile();
        // Ajx端的回调接口
        Map<String, String> nativeCallbackMap = new HashMap<>();
        String actionType = "didFinishCaptureImg";
        nativeCallbackMap.put("action", actionType);
        nativeCallbackMap.put("orderId", "");
        JSONObject dataJson = new JSONObject();
        try {
            // Appending "" turns the node id into a string.
            dataJson.put("nodeID", mProperty.getNodeId() + "");
            dataJson.put("cameraType", mProperty.cameraType);
            dataJson.put("samplingFrequency", mProperty.samplingFrequency);
            dataJson.put("autoScan", mProperty.autoScan);
            dataJson.put("captureType", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The data object is stored as its JSON text, so the map holds only strings.
        nativeCallbackMap.put("data", String.valueOf(dataJson));
        OfflineActionLog.a("native", "facescan", nativeCallbackMap);

    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * The nodeId argument is ignored. Each callback takes a sample on this view's own property.
     */
    private TakeSampleListener takeSampleListener = new TakeSampleListener() {
        @Override
        public void takeSample(String nodeId) {
            mProperty.takeSample();
        }
    };

    public interface TakeSampleListener {
        public void takeSample(String nodeId);
    }
}
