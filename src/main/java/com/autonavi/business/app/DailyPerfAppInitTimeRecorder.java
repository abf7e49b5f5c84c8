/*
 * Records app startup timing as JSON while PerformanceLogConstant.PERFORMANCE is on. onAppLunch
 * must run first: it creates the arrays, stamps the launch time and sets the flag that the slice
 * and detail recorders require. Each milestone can append a slice entry to sLogJoArr, holding the
 * milliseconds since the previous milestone. When PERFORMANCE_DETAIL is also on, it appends an
 * absolute timestamp to sDetailLogJoArr. onMapRenderComplate adds the total elapsed time and calls
 * writeToFile, which appends each array to its file under the default root path.
 */
package com.autonavi.business.app;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.foundation.sdcard.PathManager;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.foundation.utils.PerformanceLogConstant;
import com.autonavi.foundation.utils.ResUtil;
import com.autonavi.minimap.common.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BackgroundExecutor;

public class DailyPerfAppInitTimeRecorder {
    private static final String FILE_NAME = "init_time_log.txt";
    private static final String FILE_DETAIL_NAME = "init_time_detail_log.txt";
    /**
     * Gate for slice and detail recording; set by onAppLunch, cleared by writeToFile and reset.
     */
    private static boolean sIsLaunchTimeRecorded = false;
    private static long sLaunchTimeStamp;
    /**
     * Advanced by every slice entry, so each slice measures only the gap since the previous
     * milestone.
     */
    private static long sLastTimeStamp;
    private static JSONArray sLogJoArr;
    private static JSONArray sDetailLogJoArr;

    public static void onAppLunch() {
        if (PerformanceLogConstant.PERFORMANCE) {
            init();
            // only the first launch call sets the start time
            if (!sIsLaunchTimeRecorded) {
                sLastTimeStamp = sLaunchTimeStamp = System.currentTimeMillis();
            }

            sIsLaunchTimeRecorded = true;
            onSegmentEnd("onAppLunch");
        }
    }

    public static void onMainAppCreateFinished() {
        onSegmentEnd("onMainAppCreateFinished");
    }

    public static void onCreateEngineFrame() {
        // The same resource string names both the slice entry and the detail entry for this
        // milestone.
        String logScenario = ResUtil.getString(R.string.init_log_create_engine_frame);
        putSliceLogToJoArr(logScenario);
        onSegmentEnd(logScenario);
    }

    public static void onVAppLoad() {
        onSegmentEnd("onVAppLoad");
    }

    public static void onVAppDispatch() {
        onSegmentEnd("onVAppDispatch");
    }

    public static void onStartDefaultPage() {
        String logScenario = ResUtil.getString(R.string.init_log_enter_default_page);
        putSliceLogToJoArr(logScenario);
        onSegmentEnd(logScenario);
    }

    public static void onDefaultPagePreDraw() {
        if (PerformanceLogConstant.PERFORMANCE) {
            String logScenario = ResUtil.getString(R.string.init_log_page_pre_draw);
            putSliceLogToJoArr(logScenario);
            onSegmentEnd(logScenario);
        }
    }

    public static void onMapRenderFirstFrame() {
        String logScenario = ResUtil.getString(R.string.init_log_render_first_frame);
        putSliceLogToJoArr(logScenario);
        onSegmentEnd(logScenario);
    }

    public static void onMapRenderComplate() {
        if (PerformanceLogConstant.PERFORMANCE) {
            String logScenario = ResUtil.getString(R.string.init_log_render_complete);
            putSliceLogToJoArr(logScenario);
            onSegmentEnd(logScenario);
            // The total must be added before writeToFile, which clears the flag and writes
            // sLogJoArr.
            putTotalLogToArr();
            writeToFile();
        }
    }

    @NonNull
    private static void putTotalLogToArr() {
        // Measured from launch, not from the last slice: a launch at 1000 and a completion at 2400
        // give 1400.
        long totalTime = System.currentTimeMillis() - sLaunchTimeStamp;
        JSONObject jo = new JSONObject();
        try {
            jo.put("scenerio", AMapAppGlobal.getApplication().getString(R.string.init_log_time_all));
            jo.put("time", totalTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sLogJoArr.put(jo);
    }

    private static void init() {
        //noinspection VariableNotUsedInsideIf
        if (sLogJoArr == null) {
            sLogJoArr = new JSONArray();
            sDetailLogJoArr = new JSONArray();
        }
    }

    public static void reset() {
        sIsLaunchTimeRecorded = false;
        sLogJoArr = new JSONArray();
    }

    public static void onSegmentStart(String scenario) {
    }

    public static void onSegmentEnd(String scenario) {
        // Detail entries hold wall-clock milliseconds rather than durations, so intervals must be
        // derived from consecutive entries.
        if (PerformanceLogConstant.PERFORMANCE
                && PerformanceLogConstant.PERFORMANCE_DETAIL
                && sIsLaunchTimeRecorded) {
            final JSONObject jo = new JSONObject();
            try {
                jo.put("scenerio", scenario);
                jo.put("time", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sDetailLogJoArr.put(jo);
        }
    }

    private static void putSliceLogToJoArr(String scenario) {
        if (PerformanceLogConstant.PERFORMANCE
                && sIsLaunchTimeRecorded) {

            long currentTime = System.currentTimeMillis();
            // With launch at 1000, engine frame at 1300 and default page at 1450, the slices are
            // 300 and 150, and sLastTimeStamp ends at 1450.
            long sliceTime = currentTime - sLastTimeStamp;
            sLastTimeStamp = currentTime;
            final JSONObject jo = new JSONObject();
            try {
                jo.put("scenerio", scenario);
                jo.put("time", sliceTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sLogJoArr.put(jo);
        }
    }

    private static void writeToFile() {
        if (sIsLaunchTimeRecorded) {
            // Clearing the flag stops later milestones from adding entries until onAppLunch runs
            // again and takes a new launch time.
            sIsLaunchTimeRecorded = false;
            BackgroundExecutor.a(new Runnable() {
                @Override
                public void run() {
                    logJsonArray(FILE_NAME, sLogJoArr);
                    logJsonArray(FILE_DETAIL_NAME, sDetailLogJoArr);
                    // The written arrays are replaced with empty ones so the next launch starts a
                    // new log.
                    sLogJoArr = new JSONArray();
                    sDetailLogJoArr = new JSONArray();
                }
            });
        }
    }

    private static void logJsonArray(String fileNmae, JSONArray logJoArr) {
        if (TextUtils.isEmpty(fileNmae)
                || logJoArr == null || logJoArr.length() == 0) {
            return;
        }

        String filePath = PathManager.getInstance().getDefaultRootPath();
        // An unusable root path drops this run's entries without writing.
        if (!FileUtil.checkPathIsCanUse(filePath)) {
            return;
        }

        final File logFile = new File(filePath + "/jyj/", fileNmae);
        try {
            JSONArray readJoArr;
            if (logFile.exists()) {
                String logHistoryStr = FileUtil.readData(logFile.getAbsolutePath());
                // Existing contents must parse as a JSON array; otherwise JSONException skips the
                // write and the file stays unchanged.
                readJoArr = new JSONArray(logHistoryStr);
            } else {
                readJoArr = new JSONArray();
            }
            // The whole run is nested as one element, so a file holding [[a,b]] becomes
            // [[a,b],[c,d]].
            readJoArr.put(logJoArr);
            String content = readJoArr.toString();
            FileUtil.writeTextFile(logFile, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
