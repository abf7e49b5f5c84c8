/* Stand-in for the AJX3 JavaScript engine's DOM node: an element of a script's page, with its id,
   its tag and the attributes, styles and sizes that were set on it. */
package com.autonavi.minimap.ajx3.dom;

import java.util.LinkedHashMap;
import java.util.Map;

public class AjxDomNode {
    private final long mId;
    private final String mTagName;
    private final Map<String, Object> mAttributes = new LinkedHashMap<>();
    private final Map<String, Object> mStyles = new LinkedHashMap<>();
    private final Map<String, Float> mSizes = new LinkedHashMap<>();

    public AjxDomNode(long id, String tagName) {
        mId = id;
        mTagName = tagName;
    }

    public long getId() {
        return mId;
    }

    public String getTagName() {
        return mTagName;
    }

    public Object getAttributeValue(String key) {
        return mAttributes.get(key);
    }

    public void setAttributeValue(String key, Object value) {
        mAttributes.put(key, value);
    }

    /** A style value for one state of the node (0: normal). */
    public Object getStyleValue(int styleKey, int state) {
        return mStyles.get(state + ":" + styleKey);
    }

    public void setStyleValue(int styleKey, int state, Object value) {
        mStyles.put(state + ":" + styleKey, value);
    }

    /** A size ("left", "top", "width", "height") in standard units, 0 when unset. */
    public float getSize(String key) {
        Float v = mSizes.get(key);
        return v == null ? 0 : v;
    }

    public void setSize(String key, float value) {
        mSizes.put(key, value);
    }

    public float getWidth() {
        return getSize("width");
    }

    public float getHeight() {
        return getSize("height");
    }
}
