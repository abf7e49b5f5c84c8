package com.autonavi.business.views.immersionbar;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Lays a window out under a see-through status bar and picks dark or light icons for the status
 * and navigation bars. One bar per activity (or per dialog of an activity); its settings stay
 * until destroy, so a later with() goes on from them.
 */
public class ImmersionBar {

    /**
     * Entries stay until destroy, and each keeps its window referenced.
     */
    private static final Map<String, ImmersionBar> sBars = new HashMap<>();

    private final Window mWindow;
    private boolean mStatusBarDarkFont;
    private boolean mNavigationBarDarkIcon;

    private ImmersionBar(Window window) {
        mWindow = window;
    }

    private static String key(Activity activity, Dialog dialog) {
        // Identity hashes, e.g. "1234" for the activity alone and "1234_5678" for one of its
        // dialogs.
        return System.identityHashCode(activity) + (dialog != null ? "_" + System.identityHashCode(dialog) : "");
    }

    public static ImmersionBar with(Activity activity) {
        return with(activity, null);
    }

    public static ImmersionBar with(Activity activity, Dialog dialog) {
        String key = key(activity, dialog);
        ImmersionBar bar = sBars.get(key);
        if (bar == null) {
            // A dialog with no window yet gives a null window, and init then does nothing.
            bar = new ImmersionBar(dialog != null ? dialog.getWindow() : activity.getWindow());
            sBars.put(key, bar);
        }
        return bar;
    }

    /** Forgets the bar of the dialog (or of the activity when dialog is null). */
    public static void destroy(Activity activity, Dialog dialog) {
        // Removing the activity's bar leaves the bars of its dialogs in the map.
        sBars.remove(key(activity, dialog));
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        mStatusBarDarkFont = dark;
        return this;
    }

    public ImmersionBar navigationBarDarkIcon(boolean dark) {
        mNavigationBarDarkIcon = dark;
        return this;
    }

    /** Applies the settings to the window. */
    public void init() {
        // Status bar color and these flags need Lollipop; below it the window is left alone.
        if (mWindow == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The translucent flag would keep setStatusBarColor from taking effect, so it is cleared
        // first.
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        mWindow.setStatusBarColor(Color.TRANSPARENT);
        View decor = mWindow.getDecorView();
        // Keeps flags already on the decor; LAYOUT_FULLSCREEN puts content under the status bar,
        // LAYOUT_STABLE keeps insets steady when bars hide.
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A light status bar means dark icons; the flag exists from Marshmallow.
            flags = mStatusBarDarkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Dark navigation icons exist from Oreo; earlier the setting is kept but has no
            // effect.
            flags = mNavigationBarDarkIcon ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
