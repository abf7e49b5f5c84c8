package com.autonavi.minimap.ddshare;

import android.app.Activity;
import android.content.Intent;

/**
 * What the share entry activity hands its intent to; the app registers one at start.
 */
public interface IDDShareActivityUtil {
    /** Handles the intent (a share result) that the entry activity was started or resumed with. */
    void handleIntent(Activity activity, Intent intent);
}
