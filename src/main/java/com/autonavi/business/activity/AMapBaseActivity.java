package com.autonavi.business.activity;

import android.app.Activity;
import android.os.Bundle;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * Base of the app's plain (page-less) activities: each one, once created or brought to the
 * front, is the app's current activity.
 */
public class AMapBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AMapAppGlobal.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so when another activity closes, the one coming back to the front
        // becomes current again.
        AMapAppGlobal.setActivity(this);
    }
}
