/* Stand-in for the map SDK's icon factory (com.amap.api.maps.model): makes icon handles from bitmaps or from the app's assets. */
package com.amap.api.maps.model;

import android.app.ActivityThread;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** Returns null for a null bitmap. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    /** Decodes the named file of the application's assets; null when it is missing or unreadable. */
    public static BitmapDescriptor fromAsset(String name) {
        Application app = ActivityThread.currentApplication();
        if (app == null || name == null) {
            return null;
        }
        try (InputStream in = app.getAssets().open(name)) {
            return fromBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            return null;
        }
    }
}
