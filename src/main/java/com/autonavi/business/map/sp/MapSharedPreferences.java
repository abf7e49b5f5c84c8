package com.autonavi.business.map.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference files by name: the same private files MapSharePreference reads and
 * writes, so values written through either are seen through both.
 */
public class MapSharedPreferences implements IMapSharedPreferences {

    private final Context mContext;

    public MapSharedPreferences(Context context) {
        // The application context, so keeping this service does not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name) {
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
