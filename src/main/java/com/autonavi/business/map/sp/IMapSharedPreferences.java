package com.autonavi.business.map.sp;

import android.content.SharedPreferences;

/**
 * App service that hands out the app's named preference files.
 */
public interface IMapSharedPreferences {

    /**
     * MapSharedPreferences opens these as private files of the app.
     */
    SharedPreferences getSharedPreferences(String name);
}
