package com.autonavi.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Which role this package is built for: {@link #TYPE_DRIVER} or {@link #TYPE_PASSENGER}. The
 * application's meta-data "package_type" says so; without it a package whose name ends in
 * ".driver" is the driver package.
 */
public final class RemotePackageConfig {

    public static final int TYPE_PASSENGER = 0;
    public static final int TYPE_DRIVER = 1;
    private static final String META_PACKAGE_TYPE = "package_type";

    /**
     * Worked out once; later calls return the cached type, whatever context they pass.
     */
    private static Integer sType;

    private RemotePackageConfig() {
    }

    public static synchronized int getType(Context context) {
        if (sType == null) {
            String packageName = context.getPackageName();
            // The name suffix is only the fallback; meta-data "package_type" overrides it.
            int type = packageName != null && packageName.endsWith(".driver") ? TYPE_DRIVER : TYPE_PASSENGER;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null && meta.containsKey(META_PACKAGE_TYPE)) {
                    // getInt gives 0, TYPE_PASSENGER, when the value is not an int, such as one
                    // written as a string.
                    type = meta.getInt(META_PACKAGE_TYPE);
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            sType = type;
        }
        return sType;
    }
}
