/* Stand-in for the AJX3 JavaScript engine's script runtime of one context: here only what native
   code asks of it, a snapshot of a DOM node's view. */
package com.autonavi.minimap.ajx3.core;

import android.graphics.Bitmap;
import android.view.View;

import com.autonavi.minimap.ajx3.dom.AjxDomTree;

public class JsContext {
    private final AjxDomTree mDomTree;

    public JsContext(AjxDomTree domTree) {
        mDomTree = domTree;
    }

    /** Draws the view bound to the node into a bitmap; null when the node is unknown or has no size. */
    public Bitmap snapShotFromNodeID(String nodeId) {
        View view;
        try {
            view = mDomTree.getView(Long.parseLong(nodeId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }
}
