/* Stand-in for the AJX3 JavaScript engine's immersive status bar helper: draws pages under a
   transparent status bar and sets dark or light status bar icons. */
package com.autonavi.minimap.ajx3.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersiveStatusBarUtil {
    private static boolean sSupportFlag;
    private static Boolean sLastDark;
    private static int sLastColor;

    /** Whether the app wants immersive pages (its own setting). */
    public static void updateSupportFlag(boolean support) {
        sSupportFlag = support;
    }

    public static boolean isDeviceSupportImmersive() {
        return sSupportFlag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return Math.round(24 * context.getResources().getDisplayMetrics().density);
    }

    /** Dark icons on a status bar of the given colour. */
    public static void setStatusBarDarkMode(Activity activity, int color) {
        apply(activity, true, color);
    }

    /** Light icons on a status bar of the given colour. */
    public static void setStatusBarLightMode(Activity activity, int color) {
        apply(activity, false, color);
    }

    /** Page changes can reset the icon colour: the last mode is applied again. */
    public static void onActivityFocused(Activity activity) {
        if (sLastDark != null) {
            apply(activity, sLastDark, sLastColor);
        }
    }

    private static void apply(Activity activity, boolean dark, int color) {
        if (!isDeviceSupportImmersive() || activity == null) {
            return;
        }
        sLastDark = dark;
        sLastColor = color;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
