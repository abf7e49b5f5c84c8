/*
 * Shows a short toast with the given message through the app's toast helper.
 */
package unnamed;

import com.autonavi.foundation.utils.ToastHelper;

/**
 * Shows a short toast.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(String message) {
        ToastHelper.showToast(message);
    }
}
