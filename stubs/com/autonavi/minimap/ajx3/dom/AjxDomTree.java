/* Stand-in for the AJX3 JavaScript engine's DOM tree of one script context: it keeps the nodes that
   were created and the native view of each. */
package com.autonavi.minimap.ajx3.dom;

import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AjxDomTree {
    private final Map<Long, AjxDomNode> mNodes = new LinkedHashMap<>();
    private final Map<Long, View> mViews = new LinkedHashMap<>();
    private long mNextId = 1;

    public synchronized AjxDomNode createNode(String tagName, View view) {
        AjxDomNode node = new AjxDomNode(mNextId++, tagName);
        mNodes.put(node.getId(), node);
        mViews.put(node.getId(), view);
        return node;
    }

    public synchronized AjxDomNode getNode(long nodeId) {
        return mNodes.get(nodeId);
    }

    public synchronized View getView(long nodeId) {
        return mViews.get(nodeId);
    }

    /** The id of the node bound to the view, or -1 when the view is in no node. */
    public synchronized long getNodeId(View view) {
        for (Map.Entry<Long, View> e : mViews.entrySet()) {
            if (e.getValue() == view) {
                return e.getKey();
            }
        }
        return -1;
    }

    /** The views of the nodes that are of the type, in the order the nodes were created. */
    public synchronized <T> List<T> getViews(Class<T> type) {
        List<T> views = new ArrayList<>();
        for (View view : mViews.values()) {
            if (type.isInstance(view)) {
                views.add(type.cast(view));
            }
        }
        return views;
    }
}
