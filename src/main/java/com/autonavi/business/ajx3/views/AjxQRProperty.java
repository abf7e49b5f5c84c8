/*
 * Bridges an AJX QR-scanner node to its QRView. Layout is pinned to full screen: whatever left,
 * top, width and height arrive, the defaults computed from the display metrics are used instead.
 * The focus-frame attributes are converted from standard units to pixels and passed to the view.
 * The first frame rectangle the viewfinder reports is sent back to JS once, converted to standard
 * units. The capture and cameraError attributes install listeners that fire JS events. The border
 * and scan-line images are loaded through the Ajx loader into callbacks, and action starts or
 * stops the camera preview.
 */
package com.autonavi.business.ajx3.views;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.image.PictureFactory;
import com.autonavi.minimap.ajx3.image.PictureParams;
import com.autonavi.minimap.ajx3.loader.ImageCallback;
import com.autonavi.minimap.ajx3.platform.ackor.Parcel;
import com.autonavi.minimap.ajx3.util.DimensionUtils;
import com.autonavi.minimap.ajx3.util.PathUtils;
import com.autonavi.minimap.ajx3.util.StringUtils;
import com.autonavi.minimap.ajx3.widget.property.BaseProperty;
import com.autonavi.minimap.qrcode.IQRCodeFinderView;
import com.autonavi.minimap.qrcode.QRView;

import pl.droidsonroids.gif.GifDrawable;

public class AjxQRProperty extends BaseProperty<AjxQRView> {
    private static final String ATTR_FOCUSLEFT = "focusleft";
    private static final String ATTR_FOCUSTOP = "focustop";
    private static final String ATTR_FOCUSWIDTH = "focuswidth";
    private static final String ATTR_FOCUSHEIGHT = "focusheight";

    private static final String ATTR_CAPTURE = "capture";
    private static final String ATTR_CAMERAERROR = "cameraError";
    private static final String ATTR_CONTENT = "content";

    private static final String ATTR_MASKCOLOR = "maskcolor";
    private static final String ATTR_FOCUSBORDERIMAGE = "focusborderimage";
    private static final String ATTR_FOCUSLINEIMAGE = "focuslineimage";
    private static final String ATTR_ACTION = "action";
    private static final String ATTR_ACTION_STARTSCAN = "startscan";
    private static final String ATTR_ACTION_STOPSCAN = "stopscan";

    /**
     * Full-screen defaults in standard units: left and top at 0, width and height taken from the
     * display's pixel size at construction time.
     */
    private final int mDefaultLeft;
    private final int mDefaultTop;
    private final int mDefaultWidth;
    private final int mDefaultHeight;


    public AjxQRProperty(@NonNull AjxQRView view, @NonNull IAjxContext context) {
        super(view, context);
        DisplayMetrics dm = context.getNativeContext().getResources().getDisplayMetrics();
        mDefaultLeft = 0;
        mDefaultTop = 0;
        mDefaultWidth = (int) DimensionUtils.pixelToStandardUnit(dm.widthPixels);
        mDefaultHeight = (int) DimensionUtils.pixelToStandardUnit(dm.heightPixels);
        //设置IQRCodeFindView尺寸变化的监听器
        mView.getViewfinderView().setStateChangedListner(new IQRCodeFinderView.StateChangedHandler() {
            @Override
            public void onFrameRectChanged(Rect frameRect) {
                //尺寸变化后触发同步至引擎事件
                synEngine(frameRect);
                //去除掉监听器，只在第一次计算完成后同步尺寸
                mView.getViewfinderView().setStateChangedListner(null);
            }
        });
    }

    private void synEngine(Rect rect) {
        long nodeId = mAjxContext.getDomTree().getNodeId(mView);
        Parcel argument = new Parcel();
        // The leading count 8 is the number of strings that follow, four name/value pairs.
        argument.writeInt(8);
        //屏幕尺寸换算
        float left = DimensionUtils.pixelToStandardUnit(rect.left);
        float top = DimensionUtils.pixelToStandardUnit(rect.top);
        // Width and height are found by converting the right and bottom edges and then subtracting
        // the converted left and top, rather than by converting the pixel width itself.
        float width = DimensionUtils.pixelToStandardUnit(rect.right) - left;
        float height = DimensionUtils.pixelToStandardUnit(rect.bottom) - top;

        argument.writeString(ATTR_FOCUSLEFT);
        argument.writeString(String.valueOf(left));

        argument.writeString(ATTR_FOCUSTOP);
        argument.writeString(String.valueOf(top));

        argument.writeString(ATTR_FOCUSWIDTH);
        argument.writeString(String.valueOf(width));

        argument.writeString(ATTR_FOCUSHEIGHT);
        argument.writeString(String.valueOf(height));

        mAjxContext.invokeJsEvent("", nodeId, argument, null);

    }

    @Override
    public void updateSize(String key, float value, boolean isPercentWidth, boolean isPercentHeight, boolean isLeftClear, boolean isTopClear) {
        switch (key){
            case "left":
                super.updateSize(key, mDefaultLeft, isPercentWidth, isPercentHeight, isLeftClear, isTopClear);
                break;
            case "top":
                super.updateSize(key, mDefaultTop, isPercentWidth, isPercentHeight, isLeftClear, isTopClear);
                break;
            case "width":
                super.updateSize(key, mDefaultWidth, isPercentWidth, isPercentHeight, isLeftClear, isTopClear);
                break;
            case "height":
                super.updateSize(key, mDefaultHeight, isPercentWidth, isPercentHeight, isLeftClear, isTopClear);
                break;
        }
    }

    @Override
    protected void updateAttribute(String key, Object value) {
        // A null value returns before the switch, so a null never reaches super.updateAttribute or
        // any of the update methods below.
        if(value == null)
            return;
        switch (key){
            case ATTR_FOCUSLEFT:
                updateFocusLeft(value);
                break;
            case ATTR_FOCUSTOP:
                updateFocusTop(value);
                break;
            case ATTR_FOCUSWIDTH:
                updateFocusWidth(value);
                break;
            case  ATTR_FOCUSHEIGHT:
                updateFocusHeight(value);
                break;
            case ATTR_CAPTURE:
                updateCapterListener(value);
                break;
            case ATTR_CAMERAERROR:
                updateCameraErrorListener(value);
                break;
            case ATTR_MASKCOLOR:
                updateMaskcolor(value);
                break;
            case ATTR_FOCUSBORDERIMAGE:
                updateFocusborderimage(value);
                break;
            case ATTR_FOCUSLINEIMAGE:
                updateFocuslineimage(value);
                break;
            case ATTR_ACTION:
                updateAction(value);
                break;
            default:
                super.updateAttribute(key, value);
                break;
        }
    }

    @Override
    public Object getAttribute(String key) {
        return super.getAttribute(key);
    }

    @Override
    protected void notifyUpdateSize(String key, float value) {
        switch (key){
            case "left":
                value = mDefaultLeft;
                break;
            case "top":
                value = mDefaultTop;
                break;
            case "width":
                value = mDefaultWidth;
                break;
            case "height":
                value = mDefaultHeight;
                break;
        }
        super.notifyUpdateSize(key, value);
    }

    private void updateFocusLeft(Object value) {
        if(value != null){
            // The value is cast straight to String, so a non-string focus value throws
            // ClassCastException.
            String val = (String) value;
            int defaultVal = -1;
            // Text that does not parse falls back to -1, which is then converted to pixels like
            // any other value.
            int left = StringUtils.parseInt(val, defaultVal);
            //框的位置和尺寸以px为单位，这里由标准单位转换成px
            left = DimensionUtils.standardUnitToPixel(left);
            mView.setFramingLeft(left);
        }
    }

    private void updateFocusTop(Object value) {
        if(value != null){
            String val = (String) value;
            int defaultVal = -1;
            int top = StringUtils.parseInt(val, defaultVal);
            top = DimensionUtils.standardUnitToPixel(top);
            mView.setFramingTop(top);
        }
    }

    private void updateFocusWidth(Object value) {
        if(value != null){
            String val = (String) value;
            int defaultVal = -1;
            int width = StringUtils.parseInt(val, defaultVal);
            //框的位置和尺寸以px为单位，这里由标准单位转换成px
            width = DimensionUtils.standardUnitToPixel(width);
            mView.setFramingWidth(width);
        }
    }

    private void updateFocusHeight(Object value) {
        if(value != null){
            String val = (String) value;
            int defaultVal = -1;
            int height = StringUtils.parseInt(val, defaultVal);
            //框的位置和尺寸以px为单位，这里由标准单位转换成px
            height = DimensionUtils.standardUnitToPixel(height);
            mView.setFramingHeight(height);
        }
    }

    /**
     * Each non-null capture value replaces the decode listener with a new one that forwards
     * decoded text to JS.
     */
    private void updateCapterListener(Object value) {
        if(value == null){
            mView.setDecodeListener(null);

        }else {
            mView.setDecodeListener(new QRView.DecodeListener() {
                @Override
                public void onSuccess(String s) {
                    long nodeId = mAjxContext.getDomTree().getNodeId(mView);
                    Parcel argument = new Parcel();
                    // Count 2 means one name/value pair: "content" and the decoded string.
                    argument.writeInt(2);
                    argument.writeString(ATTR_CONTENT);
                    argument.writeString(s);
                    mAjxContext.invokeJsEvent(ATTR_CAPTURE, nodeId, argument, null);
                }

                @Override
                public void onFailure(int i) {
                    //扫码失败，不给引擎回调
                }
            });
        }
    }

    private void updateCameraErrorListener(Object value) {
        if(value == null){
            mView.setCameraErrorListener(null);
        }else {
            mView.setCameraErrorListener(new QRView.CameraErrorListener() {
                @Override
                public void onCameraError(int i) {
                    // The event is sent with no arguments, so the error code i is not passed to
                    // JS.
                    long nodeId = mAjxContext.getDomTree().getNodeId(mView);
                    mAjxContext.invokeJsEvent(ATTR_CAMERAERROR, nodeId, null, null);
                }
            });
        }
    }

    private void updateMaskcolor(Object value) {
        if(value != null){
            int defaultVal = -1;
            int colorNumber = defaultVal;
            // Float values are truncated, Integer values are used as they are, and strings are
            // parsed as colors; any other type passes -1.
            if(value instanceof Float)
                colorNumber = (int) ((Float)value).floatValue();
            if(value instanceof Integer)
                colorNumber = (Integer)value;
            if(value instanceof String)
                colorNumber = StringUtils.parseColor((String)value);
            mView.setMaskcolor(colorNumber);
        }

    }

    private ImageCallback focusborderImageImageCallback = new ImageCallback() {
        @Override
        public void onGifLoaded(GifDrawable gifDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            if(bitmap != null){
                PictureParams pictureParams = new PictureParams();
                pictureParams.imageSize = 2;
                int halfHeight = bitmap.getHeight()/2;
                // All four stretch insets are half the bitmap height; for example a 40 px tall
                // border image gives {20, 20, 20, 20}.
                pictureParams.stretch = new int[]{halfHeight, halfHeight, halfHeight, halfHeight};
                Drawable drawable = PictureFactory.edit(mAjxContext.getNativeContext(), bitmap, pictureParams);
                mView.setScanFrameDrawable(drawable);
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    };

    private void updateFocusborderimage(Object value) {
        doLoadImage(value, focusborderImageImageCallback);
    }

    private ImageCallback focuslineImageImageCallback = new ImageCallback() {
        @Override
        public void onGifLoaded(GifDrawable gifDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            // The bitmap is wrapped as it is, without the null check or PictureFactory editing
            // done for the border image.
            Drawable drawable = new BitmapDrawable(mAjxContext.getNativeContext().getResources(), bitmap);
            mView.setScanLineDrawable(drawable);
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    };

    private void updateFocuslineimage(Object value) {
        doLoadImage(value, focuslineImageImageCallback);
    }

    /*
    startscan 表示启动扫描，开始预览。
    stopscan 表示停止扫描，停止预览。*/
    private void updateAction(Object value) {
        // Only "startscan" and "stopscan" act; any other string, or a non-string value, is
        // ignored.
        if(value instanceof String){
            String action = (String) value;
            if(ATTR_ACTION_STARTSCAN.equals(action))
                mView.startPreview();
            else if (ATTR_ACTION_STOPSCAN.equals(action))
                mView.stopPreview();
        }
    }

    private void doLoadImage(Object value, ImageCallback imageCallback) {
        if (value instanceof String) {
            // The src is pre-processed first, and the result picks both the picture params and the
            // loader; a non-string value loads nothing.
            String src = PathUtils.preProcessUrl((String) value);
            PictureParams params = PictureParams.make(mAjxContext, src, false);
            Ajx.getInstance().lookupLoader(src).loadImage(mView, mAjxContext, params, imageCallback);
        }
    }
}
