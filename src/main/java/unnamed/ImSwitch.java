package unnamed;

import android.app.Application;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.application.BaseMapApplication;

/**
 * Tells whether the IM business line is on: it is when the app is configured with an IM app key.
 */
public final class ImSwitch {

    private ImSwitch() {
    }

    public static boolean a() {
        Application app = AMapAppGlobal.getApplication();
        // Any other Application type, no application, or an empty key counts as off.
        return app instanceof BaseMapApplication
                && !TextUtils.isEmpty(((BaseMapApplication) app).getApplicationConfig().getEmAppKey());
    }
}
