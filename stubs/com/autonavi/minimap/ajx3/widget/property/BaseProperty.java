/* Stand-in for the AJX3 JavaScript engine's view property base: it keeps what a script sets on an
   element (attributes, styles by state and key, sizes in standard units) on the element's DOM node,
   hands each change to the overridable update methods, sizes the view from "width"/"height", and
   redraws the picture in updateDiffProperty when a style changed. */
package com.autonavi.minimap.ajx3.widget.property;

import android.view.View;
import android.view.ViewGroup;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.dom.AjxDomNode;
import com.autonavi.minimap.ajx3.util.DimensionUtils;

public class BaseProperty<T extends View> {
    protected final T mView;
    protected final IAjxContext mAjxContext;
    protected AjxDomNode mNode;
    private boolean mPictureDirty;

    public BaseProperty(T view, IAjxContext context) {
        mView = view;
        mAjxContext = context;
    }

    public T getView() {
        return mView;
    }

    public void bind(AjxDomNode node) {
        mNode = node;
    }

    public void bindStrictly(long nodeId) {
        AjxDomNode node = mAjxContext.getDomTree().getNode(nodeId);
        if (node != null) {
            mNode = node;
        }
    }

    public long getNodeId() {
        return mNode == null ? -1 : mNode.getId();
    }

    private AjxDomNode node() {
        if (mNode == null) {
            mNode = new AjxDomNode(-1, mView.getClass().getSimpleName());
        }
        return mNode;
    }

    // ---- attributes ----

    public void updateAttribute(String key, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        updateAttribute(key, value);
    }

    /** Records the attribute on the node; subclasses apply the keys they know and call this for the rest. */
    protected void updateAttribute(String key, Object value) {
        node().setAttributeValue(key, value);
    }

    public Object getAttribute(String key) {
        return node().getAttributeValue(key);
    }

    // ---- styles ----

    public void updateStyle(int state, int styleKey, Object value, boolean attrMask, boolean fastMode, boolean ignoreFlush, boolean fromInner) {
        node().setStyleValue(styleKey, state, value);
        if (state == 0) {
            updateStyle(styleKey, value, false);
        }
    }

    /** A normal-state style changed: the picture is redrawn at the next updateDiffProperty. */
    protected void updateStyle(int styleKey, Object value, boolean isIOS) {
        mPictureDirty = true;
    }

    public Object getStyle(int styleKey) {
        return node().getStyleValue(styleKey, 0);
    }

    // ---- sizes ----

    public void updateSize(String key, float value, boolean isPercentWidth, boolean isPercentHeight, boolean isLeftClear, boolean isTopClear) {
        node().setSize(key, value);
        notifyUpdateSize(key, value);
    }

    public void updateSize(String key, int value, boolean isPercentWidth, boolean isPercentHeight, boolean isLeftClear, boolean isTopClear) {
        updateSize(key, (float) value, isPercentWidth, isPercentHeight, isLeftClear, isTopClear);
    }

    /** Applies "width"/"height" (standard units) to the view's layout size. */
    protected void notifyUpdateSize(String key, float value) {
        boolean width = "width".equals(key);
        if (!width && !"height".equals(key)) {
            return;
        }
        int px = DimensionUtils.standardUnitToPixel(value);
        ViewGroup.LayoutParams lp = mView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (width) {
            lp.width = px;
        } else {
            lp.height = px;
        }
        mView.setLayoutParams(lp);
    }

    public float getSize(String key) {
        return node().getSize(key);
    }

    // ---- drawing, layout ----

    /** Applies what changed since the last call. */
    public void updateDiffProperty() {
        if (mPictureDirty) {
            mPictureDirty = false;
            updatePicture();
        }
    }

    /** Redraws the view's picture from its styles. */
    protected void updatePicture() {
        mView.invalidate();
    }

    /** A new layout box changes what the picture is drawn into: it is redrawn. */
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            mPictureDirty = true;
            updateDiffProperty();
        }
    }
}
