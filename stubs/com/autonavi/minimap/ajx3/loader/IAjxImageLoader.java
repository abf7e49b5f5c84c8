/* Stand-in for the AJX3 JavaScript engine's image loader contract (one loader per url kind). */
package com.autonavi.minimap.ajx3.loader;

import android.view.View;

import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.image.PictureParams;

public interface IAjxImageLoader {
    void loadImage(View view, IAjxContext context, PictureParams params, ImageCallback callback);
}
