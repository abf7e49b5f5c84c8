/*
 * Runs as one start-up step on the calling thread. It reads the app's version name, makes sure the
 * files/alc folder exists, and reads the saved cloud config string. It then builds the init param
 * and passes it to ALCCommonLogStrategy. The cloud string is read once per start, and both
 * strategies get their own instance built from that same string.
 */
package com.autonavi.business.app.init;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.autonavi.business.app.amapLog.AMAPLogNetwork;
import com.autonavi.business.app.amapLog.AMapLogAllInCloudStrategy;
import com.autonavi.business.app.amapLog.AMapLogAllInNetwork;
import com.autonavi.business.wing.WingApplication;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.minimap.alc.model.ALCInitParam;
import com.autonavi.minimap.alc.strategy.ALCCommonLogStrategy;

import java.io.File;

/**
 * Start-up step for the app log collector: logs are kept under files/alc, tagged with the app
 * version, recorded by the strategy the cloud config gives (the built-in one otherwise) and sent
 * through the app's log networks.
 */
public class ALC extends Initialization {

    @Override
    public void doInitialization(WingApplication application) {
        // "0" stays as the version when the package lookup throws.
        String version = "0";
        try {
            version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        File dir = new File(application.getFilesDir(), "alc");
        // The mkdirs() result is not checked; it also returns false when the folder already
        // exists.
        dir.mkdirs();
        // Reads an empty string when no cloud config has been saved, and that empty string then
        // goes to both strategies.
        String cloud = new MapSharePreference(MapSharePreference.SharePreferenceName.APP_Cloud_Config)
                .getStringValue(AMapLogAllInCloudStrategy.CLOUD_CONFIG_KEY, "");
        ALCInitParam param = new ALCInitParam.Builder()
                .setVersion(version)
                .setLogSaveDir(dir.getAbsolutePath())
                .setCloudStrategy(new AMapLogAllInCloudStrategy(cloud))
                .setRecordCloudStrategy(new AMapLogAllInCloudStrategy(cloud))
                .setIALCNetwork(new AMapLogAllInNetwork())
                .setIALCRecordNetwork(new AMAPLogNetwork())
                .build();
        // Everything collected above reaches the log collector only through this call, after every
        // part of the param is set.
        new ALCCommonLogStrategy().init(application, param);
    }

    @NonNull
    @Override
    String getBizName() {
        return "ALC";
    }
}
