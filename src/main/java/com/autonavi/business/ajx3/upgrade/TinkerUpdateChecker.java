/*
 * Checks a remote endpoint for a native patch and downloads the offered file into the folder that
 * Hotfix.getPatchDir returns. start() posts the app version and the last stored patch version. A
 * 200 answer whose data has a url and a version different from the stored one is kept in mPending,
 * and then download() runs. download() writes to patch.tmp, checks the md5 when one is given, and
 * renames the file to patch_<version>.apk; only then does it store the version. After any failure
 * mPending stays set, so a later onResumeDownloadNeeded call can try again, while mDownloading
 * keeps two fetches from running at once.
 */
package com.autonavi.business.ajx3.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.autonavi.business.ajx3.network.NetRequest;
import com.autonavi.business.app.init.Hotfix;
import com.autonavi.common.filedownload.DownloadCallback;
import com.autonavi.common.filedownload.DownloadRequest;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.response.HttpResponse;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.CommonUtils;
import com.autonavi.utils.encrypt.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the ops host (at most once an hour) whether a native patch exists for this app version and
 * fetches it into the hot-fix folder. A fetch that failed is tried again when the screen or the
 * network changes. Applying a patch is up to the start-up (see Hotfix).
 */
public class TinkerUpdateChecker {
    /**
     * Path only; start() puts the traffic host from ApplicationUtil in front of it.
     */
    static final String CHECK_PATH = "/api/v1/common/patch/check";
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long CHECK_INTERVAL = 60 * 60 * 1000;
    /**
     * Preference key for the version of the last patch that was written to disk; it is sent with
     * each check and compared with each offer.
     */
    private static final String KEY_PATCH_VERSION = "tinker_patch_version";
    private static TinkerUpdateChecker sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 0, so the first start() always sends a request.
     */
    private long mLastCheckTime;
    /** The offered patch not yet on disk: {version, url, md5}. */
    private String[] mPending;
    /**
     * Set when a fetch starts and cleared by done() on the main thread after that fetch ends.
     */
    private boolean mDownloading;

    private TinkerUpdateChecker(Context context) {
        // Application context, so the singleton does not hold on to a page.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls build one instance; the context passed to later
     * calls is ignored.
     */
    public static synchronized TinkerUpdateChecker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TinkerUpdateChecker(context);
        }
        return sInstance;
    }

    private SharedPreferences sp() {
        return mContext.getSharedPreferences("tinker_patch", Context.MODE_PRIVATE);
    }

    public void start() {
        long now = System.currentTimeMillis();
        // Example: a check sent at 10:00 makes a call at 10:30 return here, and the first call
        // after 11:00 goes on.
        if (now - mLastCheckTime < CHECK_INTERVAL) {
            return;
        }
        // Stamped before the request is sent, so a failed or non-200 answer also waits out the
        // hour.
        mLastCheckTime = now;
        HashMap<String, Object> params = new HashMap<>();
        params.put("appVersion", CommonUtils.getAppVersionCode());
        // "" when no patch has been stored yet.
        params.put("patchVersion", sp().getString(KEY_PATCH_VERSION, ""));
        List<String> sign = new ArrayList<>();
        sign.add("_yy_eid");
        sign.add("_yy_ts");
        new NetRequest(mContext).nativeHttpPost(ApplicationUtil.getTracelHost() + CHECK_PATH, params, sign, false,
                new NetRequest.NativeNetRequestCallback() {
                    @Override
                    public void callback(int status, int callbackType, String headers, String response) {
                        // Any other status ends the check; no retry happens before the interval
                        // has passed.
                        if (status != 200) {
                            return;
                        }
                        JSONObject data = null;
                        try {
                            // A body that does not parse leaves data null, so nothing is offered.
                            data = new JSONObject(response).optJSONObject("data");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An offered version equal to the stored one is already on disk, so it is
                        // skipped.
                        if (data != null && !TextUtils.isEmpty(data.optString("url"))
                                && !data.optString("version").equals(sp().getString(KEY_PATCH_VERSION, ""))) {
                            // The order {version, url, md5} is what download() reads as patch[0],
                            // patch[1] and patch[2].
                            mPending = new String[]{data.optString("version"), data.optString("url"), data.optString("md5")};
                            download();
                        }
                    }
                });
    }

    /** Screen on/off or network change: a good moment to try a failed fetch again. */
    public void onResumeDownloadNeeded(Context context, String trigger, String value) {
        download();
    }

    private void download() {
        // Nothing is offered, or a fetch is running; a running fetch's done() does not start the
        // next one.
        if (mPending == null || mDownloading) {
            return;
        }
        // Local reference, so a newer offer that replaces mPending mid-fetch does not change this
        // fetch's url or target name.
        final String[] patch = mPending;
        final File dir = Hotfix.getPatchDir(mContext);
        dir.mkdirs();
        final File tmp = new File(dir, "patch.tmp");
        // Removes a leftover from an earlier fetch before writing starts.
        tmp.delete();
        mDownloading = true;
        DownloadRequest request = new DownloadRequest(tmp.getAbsolutePath());
        request.setUrl(patch[1]);
        HttpService.getInstance().download(request, new DownloadCallback() {
            @Override
            public void onStart(long length, Map<String, List<String>> headers, int code) {
            }

            @Override
            public void onProgressUpdate(long current, long length) {
            }

            @Override
            public void onFinish(HttpResponse response) {
                // Short-circuit order: the rename only happens after the file exists and its md5
                // matches (case-insensitive) or no md5 was given.
                boolean ok = tmp.exists() && (TextUtils.isEmpty(patch[2]) || patch[2].equalsIgnoreCase(MD5Util.getFileMD5(tmp)))
                        && tmp.renameTo(new File(dir, "patch_" + patch[0] + ".apk"));
                if (ok) {
                    // Stored only once the file is in place, so the next check does not offer the
                    // same version again.
                    sp().edit().putString(KEY_PATCH_VERSION, patch[0]).apply();
                } else {
                    tmp.delete();
                }
                done(ok);
            }

            @Override
            public void onError(int status, int errorCode) {
                // Drops the partial file; mPending is kept so a later trigger retries.
                tmp.delete();
                done(false);
            }

            private void done(final boolean ok) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloading = false;
                        // Identity check: if a newer offer replaced mPending during this fetch,
                        // that offer stays pending. After a failure, mPending is not cleared.
                        if (ok && mPending == patch) {
                            mPending = null;
                        }
                    }
                });
            }
        });
    }
}
