package com.autonavi.utils.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Releases the drawables of a view tree that is going away, so their bitmaps can be freed.
 */
public class ViewUtil {
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws; its children stay attached.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are unbound before removeAllViews, which would leave them unreachable.
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
