/* Stand-in for the AJX3 JavaScript engine's picture description: how a loaded image is fitted into
   a view. */
package com.autonavi.minimap.ajx3.image;

import com.autonavi.minimap.ajx3.context.IAjxContext;

public class PictureParams {
    public static final int SIZE_ORIGINAL = 0;
    /** The image is stretched around the insets in stretch (nine-patch style). */
    public static final int SIZE_STRETCH = 2;

    public static final int SCALE_FILL = 0;
    public static final int SCALE_CONTAIN = 1;
    public static final int SCALE_COVER = 2;
    public static final int SCALE_CENTER = 3;

    public String url;
    public int imageSize = SIZE_ORIGINAL;
    public int scaleMode = SCALE_FILL;
    /** Insets top, right, bottom, left in image pixels, for SIZE_STRETCH. */
    public int[] stretch;
    /** Load before returning, also for web images. */
    public boolean sync;

    public static PictureParams make(IAjxContext context, String url, boolean sync) {
        PictureParams params = new PictureParams();
        params.url = url;
        params.sync = sync;
        return params;
    }
}
