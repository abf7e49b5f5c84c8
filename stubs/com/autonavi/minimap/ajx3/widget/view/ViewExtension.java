/* Stand-in for the AJX3 JavaScript engine's view contract: a native view that stands for a script
   element takes the element's attributes, styles and sizes (through its BaseProperty). */
package com.autonavi.minimap.ajx3.widget.view;

import com.autonavi.minimap.ajx3.dom.AjxDomNode;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

public interface ViewExtension {
    BaseProperty getProperty();

    void bind(AjxDomNode node);

    void bindStrictly(long nodeId);

    /** Applies the changes set since the last call. */
    void updateDiffProperty();

    void setSize(String key, float value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner);

    float getSize(String key);

    void setStyle(int state, int styleKey, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner);

    Object getStyle(int styleKey);

    void setAttribute(String key, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner);

    Object getAttribute(String key);
}
