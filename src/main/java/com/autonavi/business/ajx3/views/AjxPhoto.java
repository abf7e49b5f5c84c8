package com.autonavi.business.ajx3.views;

import android.view.View;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

/**
 * The image element of a script page that shows a photo of the media store (a content://media URI in
 * "src") as its background; attributes and styles go to AjxPhotoProperty. A source set or a new
 * layout box loads the picture again.
 */
public class AjxPhoto extends View implements PropertyViewExtension {
    private final AjxPhotoProperty mProperty;
    /**
     * Set by "src" or "thumb" in setAttribute and used up in updateDiffProperty.
     */
    private boolean mSourceChanged;

    public AjxPhoto(IAjxContext context) {
        super(context.getNativeContext());
        mProperty = new AjxPhotoProperty(this, context);
    }

    @Override
    public BaseProperty getProperty() {
        return mProperty;
    }

    @Override
    public void updateDiffProperty() {
        mProperty.updateDiffProperty();
        // The picture is loaded after the batch's attributes are applied, once per batch even when
        // both "src" and "thumb" changed.
        if (mSourceChanged) {
            mSourceChanged = false;
            mProperty.updatePicture();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Gives the property the new layout box, which loads the picture again.
        mProperty.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setAttribute(String key, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        // Forwards to the property like the default method, then also marks a source change.
        mProperty.updateAttribute(key, value, attrMask, fastMode, ignoreFlush, fromInner);
        if ("src".equals(key) || "thumb".equals(key)) {
            mSourceChanged = true;
        }
    }
}
