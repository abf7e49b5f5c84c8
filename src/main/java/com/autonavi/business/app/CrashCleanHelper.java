package com.autonavi.business.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.autonavi.business.app.init.Hotfix;
import com.autonavi.business.application.BaseMapApplication;

import java.io.File;

/**
 * Start-crash protection. Every process start is counted and the count is cleared once the app
 * has run for a while; when several starts in a row died early, start-up is held back and the
 * first screen offers to clean the caches and patches that may cause the crash, then restarts.
 */
public class CrashCleanHelper {
    private static final String SP_NAME = "crash_clean";
    private static final String KEY_COUNT = "early_start_count";
    /** Starts that may die early before protection takes over. */
    private static final int MAX_EARLY_STARTS = 3;
    /** A run that lasts this long counts as a good start. */
    private static final long GOOD_RUN_MS = 10 * 1000;

    /**
     * Set once per process by onAppCreateIntercept and read by every screen through
     * checkNeedClean. Only clean() clears it.
     */
    private static boolean sNeedClean;

    /** True while this screen shows the repair offer; its lifecycle work is skipped then. */
    public boolean mNeedRepair;
    private final Activity mActivity;

    public CrashCleanHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Counts this start. Returns true when start-up must be held back for repair.
     */
    public static boolean onAppCreateIntercept(BaseMapApplication application) {
        final SharedPreferences sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The count includes this start. With MAX_EARLY_STARTS 3, starts 1 to 3 go ahead and the
        // fourth start in a row without a good run is held back.
        int count = sp.getInt(KEY_COUNT, 0) + 1;
        // commit, not apply: a crash right after this must still find the count stored.
        sp.edit().putInt(KEY_COUNT, count).commit();
        sNeedClean = count > MAX_EARLY_STARTS;
        if (!sNeedClean) {
            // The reset runs only if the process lives GOOD_RUN_MS on the main looper. A start
            // that dies sooner keeps its count. A held-back start posts no reset, so choosing Exit
            // leaves the next start held back too.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // apply is enough here: losing this write only costs one extra counted start.
                    sp.edit().putInt(KEY_COUNT, 0).apply();
                }
            }, GOOD_RUN_MS);
        }
        return sNeedClean;
    }

    /**
     * Returns true and shows the repair offer when start-up was held back.
     */
    public boolean checkNeedClean() {
        // Each screen copies the flag when it asks. A screen created after clean() sees false.
        mNeedRepair = sNeedClean;
        if (mNeedRepair) {
            // Not cancelable, so the only ways out are Clean and Exit.
            new AlertDialog.Builder(mActivity)
                    .setTitle("Start-up failed")
                    .setMessage("The app stopped several times while starting. Clean its cached data and start again?")
                    .setCancelable(false)
                    .setPositiveButton("Clean", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clean();
                        }
                    })
                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                    })
                    .show();
        }
        return mNeedRepair;
    }

    private void clean() {
        Application app = mActivity.getApplication();
        delete(app.getCacheDir());
        delete(Hotfix.getPatchDir(app));
        // commit, so the restarted process reads zero and is not held back again.
        app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_COUNT, 0).commit();
        sNeedClean = false;
        mNeedRepair = false;
        mActivity.finish();
        // Any other Application type only has this screen closed, with no restart.
        if (app instanceof BaseMapApplication) {
            ((BaseMapApplication) app).restartApp();
        }
    }

    /**
     * Depth first, because a folder is deleted only once it is empty. listFiles() is null for a
     * plain file or a missing path. Failed deletes are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
