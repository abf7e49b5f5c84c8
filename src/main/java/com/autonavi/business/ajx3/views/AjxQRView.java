package com.autonavi.business.ajx3.views;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.dom.AjxDomNode;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;
import com.autonavi.minimap.ajx3.widget.view.ViewExtension;
import com.autonavi.minimap.qrcode.QRView;

/**
 * The QR scanner element of a script page; its attributes go to AjxQRProperty.
 */
public class AjxQRView extends QRView implements ViewExtension {
    private final AjxQRProperty mProperty;

    public AjxQRView(IAjxContext context) {
        super(context.getNativeContext());
        mProperty = new AjxQRProperty(this, context);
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
    public void bindStrictly(long nodeId) {
        mProperty.bindStrictly(nodeId);
    }

    @Override
    public void updateDiffProperty() {
        mProperty.updateDiffProperty();
    }

    @Override
    public void setSize(String key, float value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        mProperty.updateSize(key, value, attrMask, fastMode, ignoreFlush, fromInner);
    }

    @Override
    public float getSize(String key) {
        return mProperty.getSize(key);
    }

    @Override
    public void setStyle(int state, int styleKey, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        mProperty.updateStyle(state, styleKey, value, attrMask, fastMode, ignoreFlush, fromInner);
    }

    @Override
    public Object getStyle(int styleKey) {
        return mProperty.getStyle(styleKey);
    }

    @Override
    public void setAttribute(String key, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        mProperty.updateAttribute(key, value, attrMask, fastMode, ignoreFlush, fromInner);
    }

    @Override
    public Object getAttribute(String key) {
        return mProperty.getAttribute(key);
    }
}
