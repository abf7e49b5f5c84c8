package unnamed;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen size conversions.
 */
public final class ScreenUnits {

    private ScreenUnits() {
    }

    /** dp on the context's display in whole pixels, rounded; the system display without a context. */
    public static int a(Context context, int dp) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        // Adding 0.5 rounds half up for positive values, e.g. 10 dp at density 1.5 gives 15 and 3
        // dp gives 5 (4.5 + 0.5).
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }
}
