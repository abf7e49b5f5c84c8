package com.autonavi.business.ajx3.views;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;
import com.autonavi.minimap.qrcode.QRView;

/**
 * The QR scanner element of a script page; its attributes go to AjxQRProperty.
 */
public class AjxQRView extends QRView implements PropertyViewExtension {
    private final AjxQRProperty mProperty;

    public AjxQRView(IAjxContext context) {
        super(context.getNativeContext());
        // mProperty is set only after QRView's constructor returns; getProperty returns null
        // before that.
        mProperty = new AjxQRProperty(this, context);
    }

    @Override
    public BaseProperty getProperty() {
        return mProperty;
    }
}
