/* Stand-in for the AJX3 JavaScript engine's unit conversion. A script's standard unit is the
   density-independent pixel (dp): pixels = units * display density, from the app's display metrics. */
package com.autonavi.minimap.ajx3.util;

import android.content.Context;
import android.content.res.Resources;

import com.autonavi.minimap.ajx3.Ajx;

public class DimensionUtils {

    static float density() {
        Context context = Ajx.getInstance().getContext();
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics().density;
    }

    public static int standardUnitToPixel(int units) {
        return Math.round(units * density());
    }

    public static int standardUnitToPixel(float units) {
        return Math.round(units * density());
    }

    public static float standardUnitToPixelPrecise(int units) {
        return units * density();
    }

    public static float standardUnitToPixelPrecise(float units) {
        return units * density();
    }

    public static float pixelToStandardUnit(int px) {
        return px / density();
    }

    public static float pixelToStandardUnit(float px) {
        return px / density();
    }

    /** whole + tenths/10 dp in pixels, e.g. (1, 5) is 1.5 dp. */
    public static float dipToPixelFloat(int whole, int tenths) {
        return (whole + tenths / 10f) * density();
    }
}
