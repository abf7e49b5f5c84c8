/* Stand-in for the AJX3 JavaScript engine's script context: one per running script page. There is no
   script to run, so the events that native code sends to the script are kept in order and can be
   read back with getJsEvents(). */
package com.autonavi.minimap.ajx3.context;

import android.content.Context;

import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.core.EventInfo;
import com.autonavi.minimap.ajx3.core.JsContext;
import com.autonavi.minimap.ajx3.dom.AjxDomTree;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;
import com.autonavi.minimap.ajx3.platform.ackor.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AjxContext implements IAjxContext {

    /** One event as the script received it. */
    public static class JsEvent {
        public final String name;
        public final long nodeId;
        public final Map<String, Object> attributes;

        JsEvent(String name, long nodeId, Map<String, Object> attributes) {
            this.name = name;
            this.nodeId = nodeId;
            this.attributes = Collections.unmodifiableMap(attributes);
        }
    }

    private final Context mNativeContext;
    private final String mJsPath;
    private final IJsPage mJsPage;
    private final AjxDomTree mDomTree = new AjxDomTree();
    private final JsContext mJsContext = new JsContext(mDomTree);
    private final Map<String, Integer> mPatchIndexes = new HashMap<>();
    private final List<JsEvent> mEvents = new ArrayList<>();

    public AjxContext(Context nativeContext, String jsPath, IJsPage page) {
        mNativeContext = nativeContext;
        mJsPath = jsPath;
        mJsPage = page;
    }

    @Override
    public Context getNativeContext() {
        return mNativeContext;
    }

    @Override
    public JsContext getJsContext() {
        return mJsContext;
    }

    @Override
    public AjxDomTree getDomTree() {
        return mDomTree;
    }

    @Override
    public String getJsPath() {
        return mJsPath;
    }

    @Override
    public IJsPage getJsPage() {
        return mJsPage;
    }

    /** A context keeps the patch level each bundle had when the context first read from it. */
    @Override
    public synchronized int getPatchIndex(String bundleName) {
        Integer index = mPatchIndexes.get(bundleName);
        if (index == null) {
            index = AjxFileInfo.getLatestPatchIndex(bundleName);
            mPatchIndexes.put(bundleName, index);
        }
        return index;
    }

    @Override
    public void invokeJsEvent(EventInfo eventInfo) {
        record(eventInfo.eventName, eventInfo.nodeId, new LinkedHashMap<>(eventInfo.content));
    }

    @Override
    public void invokeJsEvent(String eventName, long nodeId, Parcel attributes, Parcel styles) {
        Map<String, Object> values = new LinkedHashMap<>();
        readPairs(attributes, values);
        readPairs(styles, values);
        record(eventName, nodeId, values);
    }

    private static void readPairs(Parcel parcel, Map<String, Object> into) {
        if (parcel == null) {
            return;
        }
        parcel.reset();
        int count = parcel.readInt();
        for (int i = 0; i + 1 < count; i += 2) {
            String key = parcel.readString();
            into.put(key, parcel.readString());
        }
    }

    private void record(String name, long nodeId, Map<String, Object> attributes) {
        synchronized (mEvents) {
            mEvents.add(new JsEvent(name, nodeId, attributes));
        }
    }

    /** The events sent to this context, oldest first. */
    public List<JsEvent> getJsEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    /** Ends the script: the engine destroys the modules that this context created. */
    public void destroy() {
        Ajx.getInstance().destroyContext(this);
    }
}
