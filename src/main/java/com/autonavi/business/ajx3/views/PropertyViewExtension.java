/*
 * Gives every element call a default that forwards to getProperty(), so an implementing view only
 * needs to supply its property. Setters go to the matching update method with the flags unchanged,
 * and getters read back from the property. A view that overrides a default, as AjxPhoto does with
 * setAttribute and updateDiffProperty, has to call the property itself, or the property never sees
 * the value.
 */
package com.autonavi.business.ajx3.views;

import com.autonavi.minimap.ajx3.dom.AjxDomNode;
import com.autonavi.minimap.ajx3.widget.view.ViewExtension;

/**
 * A script element view that hands every element call to its property; the view only gives its
 * property and overrides the calls it does more for.
 */
public interface PropertyViewExtension extends ViewExtension {

    @Override
    default void bind(AjxDomNode node) {
        getProperty().bind(node);
    }

    @Override
    default void bindStrictly(long nodeId) {
        getProperty().bindStrictly(nodeId);
    }

    @Override
    default void updateDiffProperty() {
        getProperty().updateDiffProperty();
    }

    @Override
    default void setSize(String key, float value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        // Sizes go through updateSize, not updateStyle, even though both come from the page's
        // style data.
        getProperty().updateSize(key, value, attrMask, fastMode, ignoreFlush, fromInner);
    }

    @Override
    default float getSize(String key) {
        return getProperty().getSize(key);
    }

    @Override
    default void setStyle(int state, int styleKey, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        getProperty().updateStyle(state, styleKey, value, attrMask, fastMode, ignoreFlush, fromInner);
    }

    @Override
    default Object getStyle(int styleKey) {
        return getProperty().getStyle(styleKey);
    }

    @Override
    default void setAttribute(String key, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        // Views that override this, such as AjxPhoto, still forward to updateAttribute before
        // doing their own work.
        getProperty().updateAttribute(key, value, attrMask, fastMode, ignoreFlush, fromInner);
    }

    @Override
    default Object getAttribute(String key) {
        return getProperty().getAttribute(key);
    }
}
