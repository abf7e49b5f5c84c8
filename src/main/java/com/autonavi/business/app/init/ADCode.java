package com.autonavi.business.app.init;

import android.location.Location;
import android.support.annotation.NonNull;

import com.amap.api.location.AMapLocation;
import com.autonavi.business.wing.WingApplication;
import com.autonavi.foundation.location.LocationCallback;
import com.autonavi.foundation.location.LocationSDK;
import com.autonavi.utils.os.ThreadExecutor;

/**
 * Start-up step that resolves the administrative area code once the first location fix of the
 * session arrives; LocationSDK keeps the code for getAdcodeCache().
 */
public class ADCode extends Initialization {

    @Override
    public void doInitialization(WingApplication application) {
        LocationSDK.getInstance().addLocationChangedListener(new LocationCallback() {
            // Kept per listener, so at most one lookup per run of this step.
            private boolean mResolved;

            @Override
            public void onLocationChanged(Location location) {
                // Any fix counts here. Original fixes count only with error code 0.
                resolve();
            }

            @Override
            public void onOriginalLocaitonChanged(AMapLocation location) {
                if (location != null && location.getErrorCode() == 0) {
                    resolve();
                }
            }

            private void resolve() {
                if (mResolved) {
                    return;
                }
                // Set before posting, so a fix that arrives during the lookup posts nothing more.
                mResolved = true;
                // The reverse geocode blocks and must not run on the main thread. The listener
                // stays registered (resolved once): LocationSDK iterates its listeners unguarded.
                ThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is not used here.
                        LocationSDK.getInstance().getAdCode();
                    }
                });
            }
        });
    }

    @NonNull
    @Override
    String getBizName() {
        return "ADCode";
    }
}
