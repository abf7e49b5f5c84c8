/* Stand-in for the AJX3 JavaScript engine's image library: whether a request reads (NO_CACHE: no)
   and writes (NO_STORE: no) the memory cache. */
package com.autonavi.minimap.ajx3.loader.picasso;

public enum MemoryPolicy {
    NO_CACHE,
    NO_STORE
}
