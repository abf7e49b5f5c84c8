/* Stand-in for the AJX3 JavaScript engine's image library: a source of images for the uris it can
   handle. */
package com.autonavi.minimap.ajx3.loader.picasso;

import android.graphics.Bitmap;

import java.io.IOException;

public abstract class RequestHandler {

    public static final class Result {
        private final Bitmap mBitmap;
        private final Picasso.LoadedFrom mLoadedFrom;

        public Result(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            mBitmap = bitmap;
            mLoadedFrom = loadedFrom;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public Picasso.LoadedFrom getLoadedFrom() {
            return mLoadedFrom;
        }
    }

    public abstract boolean canHandleRequest(Request request);

    /** The image, or null when it cannot be had. */
    public abstract Result load(Request request, int networkPolicy) throws IOException;
}
