package unnamed;

import android.content.Context;
import android.os.PowerManager;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * Keeps the CPU awake while the keep-alive service runs, so that location and order updates go
 * on with the screen off. One lock for the whole app; enabling it twice holds it once, and
 * the service lets it go when it is destroyed.
 */
public final class KeepAliveHelper {

    private static PowerManager.WakeLock sWakeLock;

    private KeepAliveHelper() {
    }

    public static synchronized void initialize() {
        if (sWakeLock == null) {
            PowerManager pm = (PowerManager) AMapAppGlobal.getApplication().getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "driver:keepalive");
                sWakeLock.setReferenceCounted(false);
            }
        }
    }

    public static synchronized void enable() {
        if (sWakeLock != null && !sWakeLock.isHeld()) {
            sWakeLock.acquire();
        }
    }

    public static synchronized void disable() {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
    }
}
