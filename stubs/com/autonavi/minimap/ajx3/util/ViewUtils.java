/* Stand-in for the AJX3 JavaScript engine's view helpers. */
package com.autonavi.minimap.ajx3.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {

    /** Sets (or, with null, removes) the view's background drawable. */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
