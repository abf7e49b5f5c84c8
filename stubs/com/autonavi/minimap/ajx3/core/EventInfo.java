/* Stand-in for the AJX3 JavaScript engine's event description: an event name, the DOM node it comes
   from and its content fields, as sent to a script context with invokeJsEvent. */
package com.autonavi.minimap.ajx3.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventInfo {
    public final String eventName;
    public final long nodeId;
    public final Map<String, Object> content;

    private EventInfo(Builder builder) {
        eventName = builder.mEventName;
        nodeId = builder.mNodeId;
        content = Collections.unmodifiableMap(new LinkedHashMap<>(builder.mContent));
    }

    public static class Builder {
        private String mEventName;
        private long mNodeId;
        private final Map<String, Object> mContent = new LinkedHashMap<>();

        public Builder setEventName(String name) {
            mEventName = name;
            return this;
        }

        public Builder setNodeId(long nodeId) {
            mNodeId = nodeId;
            return this;
        }

        public Builder addContent(String key, Object value) {
            mContent.put(key, value);
            return this;
        }

        public EventInfo build() {
            return new EventInfo(this);
        }
    }
}
