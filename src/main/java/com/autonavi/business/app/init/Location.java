package com.autonavi.business.app.init;

import android.support.annotation.NonNull;

import com.autonavi.business.wing.WingApplication;
import com.autonavi.foundation.location.LocationSDK;

/**
 * Start-up step that prepares the location service. LocationSDK starts only once the location
 * permission is granted, so on a first run this does nothing and the splash screen starts it
 * after the user agrees.
 */
public class Location extends Initialization {

    @Override
    public void doInitialization(WingApplication application) {
        LocationSDK.getInstance().init();
    }

    @NonNull
    @Override
    String getBizName() {
        return "Location";
    }
}
