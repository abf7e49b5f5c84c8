/* Stand-in for the AJX3 JavaScript engine's script context: what native code sees of one running
   script (its page, DOM, patch levels) and the way native code sends it events. */
package com.autonavi.minimap.ajx3.context;

import android.content.Context;

import com.autonavi.minimap.ajx3.core.EventInfo;
import com.autonavi.minimap.ajx3.core.JsContext;
import com.autonavi.minimap.ajx3.dom.AjxDomTree;
import com.autonavi.minimap.ajx3.platform.ackor.Parcel;

public interface IAjxContext {
    Context getNativeContext();

    JsContext getJsContext();

    AjxDomTree getDomTree();

    String getJsPath();

    IJsPage getJsPage();

    /** The patch level of the bundle that this context was loaded with. */
    int getPatchIndex(String bundleName);

    void invokeJsEvent(EventInfo eventInfo);

    /** attributes: an int count followed by that many key/value strings (or null). */
    void invokeJsEvent(String eventName, long nodeId, Parcel attributes, Parcel styles);
}
