/* Stand-in for the AJX3 JavaScript engine's image library: one image request being set up, then
   started with into(target). */
package com.autonavi.minimap.ajx3.loader.picasso;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Arrays;
import java.util.EnumSet;

import pl.droidsonroids.gif.GifDrawable;

public class RequestCreator {
    private final Picasso mPicasso;
    private final Uri mUri;
    private int mWidth, mHeight;
    private boolean mCenterInside;
    private Bitmap.Config mConfig;
    private final EnumSet<MemoryPolicy> mMemoryPolicy = EnumSet.noneOf(MemoryPolicy.class);

    RequestCreator(Picasso picasso, Uri uri) {
        mPicasso = picasso;
        mUri = uri;
    }

    public RequestCreator resize(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    public RequestCreator config(Bitmap.Config config) {
        mConfig = config;
        return this;
    }

    /** Scales the image to fit inside the resize box, keeping its aspect ratio. */
    public RequestCreator centerInside() {
        mCenterInside = true;
        return this;
    }

    public RequestCreator memoryPolicy(MemoryPolicy policy, MemoryPolicy... more) {
        mMemoryPolicy.add(policy);
        mMemoryPolicy.addAll(Arrays.asList(more));
        return this;
    }

    public void into(final Target target) {
        final Request request = new Request(mUri, mWidth, mHeight, mCenterInside, mConfig);
        final String key = mUri + "#" + mWidth + "x" + mHeight + (mCenterInside ? "i" : "") + mConfig;
        target.onPrepareLoad(null);
        if (!mMemoryPolicy.contains(MemoryPolicy.NO_CACHE)) {
            Bitmap cached = mPicasso.mCache.get(key);
            if (cached != null) {
                target.onBitmapLoaded(cached, Picasso.LoadedFrom.MEMORY);
                return;
            }
        }
        final boolean store = !mMemoryPolicy.contains(MemoryPolicy.NO_STORE);
        mPicasso.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Object[] result;
                try {
                    result = mPicasso.fetch(request);
                } catch (Exception e) {
                    result = null;
                }
                if (result != null && result[0] instanceof Bitmap) {
                    Bitmap bitmap = scale((Bitmap) result[0], request);
                    if (store) {
                        mPicasso.mCache.set(key, bitmap);
                    }
                    result[0] = bitmap;
                }
                final Object[] done = result;
                mPicasso.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done == null) {
                            target.onBitmapFailed(null);
                        } else if (done[0] instanceof GifDrawable) {
                            target.onGifDrawableLoaded((GifDrawable) done[0], (Picasso.LoadedFrom) done[1]);
                        } else {
                            target.onBitmapLoaded((Bitmap) done[0], (Picasso.LoadedFrom) done[1]);
                        }
                    }
                });
            }
        });
    }

    static Bitmap scale(Bitmap bitmap, Request request) {
        if (!request.hasSize()) {
            return bitmap;
        }
        int w = request.targetWidth, h = request.targetHeight;
        if (w <= 0 || h <= 0) {
            return bitmap; // a zero side leaves the image at its own size
        }
        if (request.centerInside) {
            float s = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            w = Math.max(1, Math.round(bitmap.getWidth() * s));
            h = Math.max(1, Math.round(bitmap.getHeight() * s));
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
