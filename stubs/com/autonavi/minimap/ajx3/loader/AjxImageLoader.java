/* Stand-in for the AJX3 JavaScript engine's image loaders: reads an image from the web (http/https),
   from disk (file://) or from a script bundle (path:// or no scheme, the density variant at the
   context's patch level) and hands it to the callback: GIF data as a GifDrawable, other data decoded
   to a Bitmap. Web images are fetched on a worker thread unless params.sync. */
package com.autonavi.minimap.ajx3.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.image.PictureParams;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;
import com.autonavi.minimap.ajx3.util.ImageSizeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;

public class AjxImageLoader implements IAjxImageLoader {
    private final String mUrl;

    private AjxImageLoader(String url) {
        mUrl = url == null ? "" : url;
    }

    public static IAjxImageLoader forUrl(String url) {
        return new AjxImageLoader(url);
    }

    @Override
    public void loadImage(View view, final IAjxContext context, PictureParams params, final ImageCallback callback) {
        callback.onPrepareLoad(null);
        if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
            if (params != null && params.sync) {
                deliver(fetch(mUrl), callback);
                return;
            }
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final byte[] data = fetch(mUrl);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(data, callback);
                        }
                    });
                }
            }, "ajx-image").start();
            return;
        }
        byte[] data;
        if (mUrl.startsWith("file://")) {
            data = read(new File(mUrl.substring(7)));
        } else {
            int patch = context == null ? AjxFileInfo.getLatestPatchIndex(AjxFileInfo.getBundleName(mUrl))
                    : context.getPatchIndex(AjxFileInfo.getBundleName(mUrl));
            String size = ImageSizeUtils.getSizeNameFromAjxFile(context == null ? null : context.getNativeContext(), mUrl, patch);
            data = AjxFileInfo.getFileDataByPath(ImageSizeUtils.getImagePathBySize(mUrl, size), patch);
        }
        deliver(data, callback);
    }

    private static void deliver(byte[] data, ImageCallback callback) {
        if (data != null && data.length > 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            try {
                callback.onGifLoaded(new GifDrawable(data));
                return;
            } catch (IOException e) {
                callback.onBitmapFailed(null);
                return;
            }
        }
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            callback.onBitmapFailed(null);
        } else {
            callback.onBitmapLoaded(bitmap);
        }
    }

    private static byte[] fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            return conn.getResponseCode() == 200 ? AjxFileInfo.readAll(conn.getInputStream()) : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] read(File file) {
        try {
            return file.isFile() ? AjxFileInfo.readAll(new FileInputStream(file)) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
