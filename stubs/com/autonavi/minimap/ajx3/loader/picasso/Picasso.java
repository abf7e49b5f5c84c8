/* Stand-in for the AJX3 JavaScript engine's image library (a Picasso-style loader): loads an image
   from its uri off the main thread (added request handlers first, then content://, file:// or an
   absolute path, and http/https), scales it to the requested size, keeps it in the memory cache and
   delivers it to the target on the main thread; GIF data is delivered as a GifDrawable. */
package com.autonavi.minimap.ajx3.loader.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

public class Picasso {

    public enum LoadedFrom {
        MEMORY,
        DISK,
        NETWORK
    }

    public static class Builder {
        private final Context mContext;
        private final List<RequestHandler> mHandlers = new ArrayList<>();
        private LruCache mCache;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addRequestHandler(RequestHandler handler) {
            mHandlers.add(handler);
            return this;
        }

        public Builder memoryCache(LruCache cache) {
            mCache = cache;
            return this;
        }

        public Picasso build() {
            return new Picasso(mContext, mHandlers, mCache == null ? new LruCache(4 * 1024 * 1024) : mCache);
        }
    }

    final Context mContext;
    final List<RequestHandler> mHandlers;
    final LruCache mCache;
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

    Picasso(Context context, List<RequestHandler> handlers, LruCache cache) {
        mContext = context;
        mHandlers = new ArrayList<>(handlers);
        mCache = cache;
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(this, uri);
    }

    /** Loads on a worker thread; result is a Bitmap or a GifDrawable, null on failure. */
    Object[] fetch(Request request) throws IOException {
        for (RequestHandler h : mHandlers) {
            if (h.canHandleRequest(request)) {
                RequestHandler.Result r = h.load(request, 0);
                return r == null || r.getBitmap() == null ? null : new Object[] {r.getBitmap(), r.getLoadedFrom()};
            }
        }
        Uri uri = request.uri;
        String scheme = uri.getScheme();
        InputStream in;
        LoadedFrom from = LoadedFrom.DISK;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
            if (conn.getResponseCode() != 200) {
                return null;
            }
            in = conn.getInputStream();
            from = LoadedFrom.NETWORK;
        } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            in = mContext.getContentResolver().openInputStream(uri);
        } else if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(uri.getPath());
        } else {
            return null;
        }
        byte[] data = AjxFileInfo.readAll(in);
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return new Object[] {new GifDrawable(data), from};
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (request.config != null) {
            opts.inPreferredConfig = request.config;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        return bitmap == null ? null : new Object[] {bitmap, from};
    }
}
