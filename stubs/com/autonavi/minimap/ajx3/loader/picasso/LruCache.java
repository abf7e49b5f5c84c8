/* Stand-in for the AJX3 JavaScript engine's image library (a Picasso-style loader): the bitmap
   memory cache, bounded by bytes, dropping the least recently used bitmaps first. */
package com.autonavi.minimap.ajx3.loader.picasso;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache {
    private final int mMaxBytes;
    private final LinkedHashMap<String, Bitmap> mMap = new LinkedHashMap<>(16, 0.75f, true);
    private int mBytes;

    public LruCache(int maxBytes) {
        mMaxBytes = maxBytes;
    }

    public synchronized Bitmap get(String key) {
        return mMap.get(key);
    }

    public synchronized void set(String key, Bitmap bitmap) {
        int size = bitmap.getAllocationByteCount();
        if (size > mMaxBytes) {
            return;
        }
        Bitmap old = mMap.put(key, bitmap);
        mBytes += size - (old == null ? 0 : old.getAllocationByteCount());
        Iterator<Map.Entry<String, Bitmap>> it = mMap.entrySet().iterator();
        while (mBytes > mMaxBytes && it.hasNext()) {
            mBytes -= it.next().getValue().getAllocationByteCount();
            it.remove();
        }
    }

    public synchronized int size() {
        return mBytes;
    }
}
