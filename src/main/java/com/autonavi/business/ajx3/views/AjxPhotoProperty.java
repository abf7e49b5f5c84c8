/*
 * Loads a picture into an AjxPhoto background, but only from content URIs whose authority is
 * "media"; any other src is not loaded here. Style updates record the target width, height and
 * fill mode, and attribute updates record the src and thumb flag. updatePicture then sends a
 * request through one Picasso instance shared by all instances, with its memory cache. On Android
 * Q and later, MediaHandler decodes each request through the ContentResolver. LoadBitmapTarget
 * receives the bitmap and turns it into the view background using the fill mode current at
 * delivery time.
 */
package com.autonavi.business.ajx3.views;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Size;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.image.PictureFactory;
import com.autonavi.minimap.ajx3.image.PictureParams;
import com.autonavi.minimap.ajx3.loader.picasso.LruCache;
import com.autonavi.minimap.ajx3.loader.picasso.MemoryPolicy;
import com.autonavi.minimap.ajx3.loader.picasso.Picasso;
import com.autonavi.minimap.ajx3.loader.picasso.Request;
import com.autonavi.minimap.ajx3.loader.picasso.RequestCreator;
import com.autonavi.minimap.ajx3.loader.picasso.RequestHandler;
import com.autonavi.minimap.ajx3.loader.picasso.Target;
import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.autonavi.minimap.ajx3.util.ViewUtils;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class AjxPhotoProperty extends BaseProperty<AjxPhoto> {
    /**
     * Sized once when the class loads, from the heap class, and shared by every AjxPhotoProperty
     * through the single static Picasso instance.
     */
    public static LruCache memoryCache = new LruCache(calculateMemoryCacheSize());

    @SuppressLint({"StaticFieldLeak"})
    private static Picasso picasso;

    /**
     * One target per property, created in the constructor and reused for every load this property
     * starts.
     */
    private Target mBitmapTarget;
    private int scaleType = 0;
    /**
     * Width and height are kept in pixels, already converted from standard units, and are only
     * read when a thumbnail is requested.
     */
    private int width = 0;
    private int height = 0;
    private String uri = null;
    private boolean mIsThumb = false;

    static {
        Picasso.Builder builder = new Picasso.Builder(AMapAppGlobal.getApplication());
        // MediaHandler is registered only from Q upward, because its load method calls
        // ContentResolver.loadThumbnail, which is an API 29 method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            builder.addRequestHandler(new MediaHandler());
        }
        picasso = builder.memoryCache(memoryCache).build();
    }

    AjxPhotoProperty(@NonNull AjxPhoto view, @NonNull IAjxContext context) {
        super(view, context);
        mBitmapTarget = new LoadBitmapTarget();
    }

    //super.updateStyle方法会处理其它样式
    @Override
    protected void updateStyle(int styleKey, Object value, boolean isIOS) {
        switch (styleKey){
            case 1056964626: // 宽度
                if(value instanceof  Number){
                    width = DimensionUtils.standardUnitToPixel(((Number)value).intValue());
                }
                break;
            case 1056964627: // 高度
                if(value instanceof  Number){
                    height = DimensionUtils.standardUnitToPixel(((Number)value).intValue());
                }
                break;
            case 1056964680: // 背景填充模式
                if(value instanceof  Integer){
                    scaleType = getFillMode(value);
                }
                break;
            default:
                super.updateStyle(styleKey, value, isIOS);
                break;
        }
    }

    @Override
    protected void updateAttribute(String key, Object value) {
        switch (key){
            case "src":
                if(value instanceof String){
                    // The old background is dropped only when src actually changes, so the
                    // previous picture is not left showing while a different one loads; setting
                    // the same src again keeps it.
                    if(!TextUtils.equals((String) value, uri)){
                        ViewUtils.setBackground(mView, null);
                    }
                    uri = (String) value;
                }
                break;
            case "thumb":
                if(value instanceof  String){
                    mIsThumb = Boolean.parseBoolean((String) value);
                }
                break;
            default:
                super.updateAttribute(key, value);
                break;
        }
    }

    @Override
    protected void updatePicture(){
        super.updatePicture();
        if(uri != null){
            Uri parsedUri = Uri.parse(uri);
            // The same content/media test as MediaHandler.canHandleRequest, so a src that fails it
            // starts no request at all.
            if(validPath(parsedUri)){
                RequestCreator creator = picasso.load(parsedUri);
                if (mIsThumb){
                    // Asks for 1.5 times the view size; for example a 200 x 100 px view gives a
                    // 300 x 150 request, decoded as RGB_565 and fitted inside that box.
                    creator.resize(width * 3 / 2, height * 3 / 2);
                    creator.config(Bitmap.Config.RGB_565);
                    creator.centerInside();
                } else{
                    // Full-size pictures are loaded without being stored in the shared memory
                    // cache, so only thumbnails take up that space.
                    creator.memoryPolicy(MemoryPolicy.NO_STORE);
                }
                creator.into(mBitmapTarget);
            }
        }
    }

    private boolean validPath(Uri uri){
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }

    // 将填充模式样式值映射为缩放模式，未知值原样返回
    private int getFillMode(Object value){
        int mode = 0;
        if(value instanceof  Integer){
            int intValue = (Integer) value;
            if(1056964746 == intValue) {
                mode = 0;
            }else if(1056964744 == intValue){
                mode = 2;
            }else if(1056964745 == intValue){
                mode = 1;
            }else if(1056964747 == intValue){
                mode = 3;
            }else {
                // Example: 1056964744 returns 2, while an unlisted value such as 5 comes back
                // unchanged as 5.
                mode = intValue;
            }
        }
        return mode;
    }

    private static int calculateMemoryCacheSize() {
        Context context = AMapAppGlobal.getApplication();
        ActivityManager am = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE);
        // Tests one bit of the application flags; when it is set, the large memory class is used
        // instead of the normal one.
        boolean largeHeap = (context.getApplicationInfo().flags & 1048576) != 0;
        int memClass = am != null?am.getMemoryClass():0;
        if(largeHeap) {
            memClass = am != null?am.getLargeMemoryClass():memClass;
        }
        // Takes one tenth of the memory class in bytes; for example a class of 256 gives 268435456
        // / 10 = 26843545. If the ActivityManager is missing, the result is 0.
        return 1048576 * memClass / 10;
    }

    static class MediaHandler extends RequestHandler {
        private MediaHandler() {
        }

        @Override
        public boolean canHandleRequest(Request request) {
            Uri uri = request.uri;
            return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && "media".equals(uri.getAuthority());
        }

        @RequiresApi(api = Build.VERSION_CODES.Q)
        @Override
        public Result load(Request request, int networkPolicy) {
            Result result = null;
            ContentResolver resolver = AMapAppGlobal.getApplication().getContentResolver();
            Bitmap bitmap = null;
            // When the request carries a target size, as thumb requests do after resize, a system
            // thumbnail is tried first and an IOException simply falls through.
            if(request.hasSize()){
                try {
                    Size size = new Size(request.targetWidth, request.targetHeight);
                    bitmap = resolver.loadThumbnail(request.uri, size, null);
                } catch (IOException ignored) {
                }
                if(bitmap != null){
                    return new Result(bitmap, Picasso.LoadedFrom.DISK);
                }
            }
            // Otherwise the full image is decoded; if that also throws, null is returned.
            ImageDecoder.Source source = ImageDecoder.createSource(resolver, request.uri);
            try {
                bitmap = ImageDecoder.decodeBitmap(source);
                result = new Result(bitmap, Picasso.LoadedFrom.DISK);
            } catch (IOException ignored) {
            }
            return result;
        }
    }

    class LoadBitmapTarget implements Target{
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            PictureParams params = new PictureParams();
            params.scaleMode = scaleType;
            // The fill mode is read when the bitmap arrives, so a style change made while loading
            // still applies.
            Drawable drawable = PictureFactory.edit(mView.getContext(), bitmap, params);
            if(drawable != null){
                ViewUtils.setBackground(mView, drawable);
            }
        }

        /**
         * Failures and placeholders are ignored, so the view keeps whatever background it had.
         */
        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onGifDrawableLoaded(GifDrawable gifDrawable, Picasso.LoadedFrom from) {

        }
    }
}
