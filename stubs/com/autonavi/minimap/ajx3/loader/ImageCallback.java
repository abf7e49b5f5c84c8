/* Stand-in for the AJX3 JavaScript engine's image load callback. */
package com.autonavi.minimap.ajx3.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import pl.droidsonroids.gif.GifDrawable;

public interface ImageCallback {
    void onPrepareLoad(Drawable placeholder);

    void onBitmapLoaded(Bitmap bitmap);

    void onGifLoaded(GifDrawable gifDrawable);

    void onBitmapFailed(Drawable errorDrawable);
}
