package com.autonavi.business.ajx3.modules.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.util.DimensionUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a point or line looks. The image comes from a file (the source given at creation) or from a
 * snapshot of a script view; the style JSON is
 * {"color":"#RRGGBB", "lineWidth":units, "width":units, "height":units, "anchorX":0..1, "anchorY":0..1},
 * every key optional, sizes in standard units.
 */
public class PaintHolder {
    private final String mSource;
    /** The image is used at its own pixel size, not scaled to width/height. */
    private final boolean mOriginalSize;
    private final int mId;
    private Bitmap mSnapshot;
    private Bitmap mBitmap;
    int mColor = Color.parseColor("#3B7CFF");
    float mLineWidth = DimensionUtils.standardUnitToPixel(8);
    int mWidth;
    int mHeight;
    float mAnchorX = 0.5f;
    float mAnchorY = 0.5f;

    /**
     * @param source a colour ("#RRGGBB") or the image file
     */
    public PaintHolder(String source, boolean originalSize, int id) {
        // A source starting with "#" is a colour, so mSource stays null and getBitmap decodes no
        // file for it. A colour that fails to parse keeps the default.
        boolean isColor = source != null && source.startsWith("#");
        mSource = isColor ? null : source;
        if (isColor) {
            try {
                mColor = Color.parseColor(source);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        mOriginalSize = originalSize;
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Returns false when the style is not valid JSON; the defaults then stay.
     */
    public boolean decodeJsonStr(String json) {
        // Keys read before a failing one stay applied; for example, a valid color followed by a
        // non-numeric lineWidth still changes the colour.
        try {
            JSONObject jo = new JSONObject(json);
            if (jo.has("color")) {
                mColor = Color.parseColor(jo.getString("color"));
            }
            if (jo.has("lineWidth")) {
                mLineWidth = DimensionUtils.standardUnitToPixel((float) jo.getDouble("lineWidth"));
            }
            // Width and height fall back to 0 when absent, while color and lineWidth keep their
            // earlier values. A size of 0 means getBitmap does not scale.
            mWidth = DimensionUtils.standardUnitToPixel((float) jo.optDouble("width", 0));
            mHeight = DimensionUtils.standardUnitToPixel((float) jo.optDouble("height", 0));
            // When an anchor key is absent, the current anchor (0.5 by default) is kept.
            mAnchorX = (float) jo.optDouble("anchorX", mAnchorX);
            mAnchorY = (float) jo.optDouble("anchorY", mAnchorY);
            return true;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the rendered script view instead of the source file.
     */
    public void setUseNodeSnapshot(IAjxContext context, Bitmap snapshot) {
        mSnapshot = snapshot;
        // Clearing the cached image makes the next getBitmap rebuild it from the snapshot.
        mBitmap = null;
    }

    /**
     * The image, decoded on first use and scaled to the style's size; null when there is none.
     */
    public synchronized Bitmap getBitmap() {
        if (mBitmap == null) {
            Bitmap image = mSnapshot;
            if (image == null && mSource != null) {
                String path = mSource.startsWith("file://") ? Uri.parse(mSource).getPath() : mSource;
                image = BitmapFactory.decodeFile(path);
            }
            // Scaling needs both width and height above 0, and only happens when the original size
            // is not requested.
            if (image != null && !mOriginalSize && mWidth > 0 && mHeight > 0) {
                image = Bitmap.createScaledBitmap(image, mWidth, mHeight, true);
            }
            // A null result is not kept, so the next call tries to decode again.
            mBitmap = image;
        }
        return mBitmap;
    }

    public synchronized void free() {
        // After this, getBitmap can only decode from the source file, because the snapshot is
        // gone.
        mBitmap = null;
        mSnapshot = null;
    }
}
