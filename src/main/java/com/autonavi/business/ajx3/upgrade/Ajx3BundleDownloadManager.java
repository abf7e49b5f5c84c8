package com.autonavi.business.ajx3.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.autonavi.business.ajx3.utils.AjxFileUtils;
import com.autonavi.common.filedownload.DownloadCallback;
import com.autonavi.common.filedownload.DownloadRequest;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.response.HttpResponse;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;
import com.autonavi.utils.encrypt.MD5Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the bundle files an update check offers, one after the other, and hands the finished
 * ones to Ajx3UpgradeManager. The check answer is kept until the run ends, so an interrupted run
 * can be restored; files already on disk (same MD5) are not fetched again.
 * <p>
 * Answer format ("data" of the check): {"engine": "...", "packages": [{"name", "version", "url",
 * "md5", "size", "fileName", "packageMode" (0 patch, 1 whole bundle), "env", "checkInterval"}]}.
 * An entry without url only updates the bundle's check interval.
 * <p>
 * Single engine: every file goes to diffDir/bundle/. Tenant (CP) runs put whole bundles into the
 * base dir, keep its bundle_info.json up to date and report progress to the loading page.
 */
public class Ajx3BundleDownloadManager {

    /** Progress of a CP run, for the loading page. */
    public interface LoadingDownCallBack {
        void onStartEvent(long downLoadLength);

        void onProgressUpdateEvent(long downloadLength, long bundleSize);

        void onSuccessEvent();

        void onFailEvent();

        void onFinishEvent();
    }

    private final Context mContext;
    /**
     * Download callbacks post back here, so the queue, counters and mCurrent are changed on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Files still to fetch; the first one is the one running. */
    public final List<Ajx3BundlePatchInfo> mPendingListCP = new ArrayList<Ajx3BundlePatchInfo>();
    /**
     * Files of this run that are on disk but not yet reported to the upgrade manager.
     */
    private final List<Ajx3BundlePatchInfo> mDone = new ArrayList<Ajx3BundlePatchInfo>();
    /**
     * Both counters include files already on disk when the run started, not only files fetched.
     */
    private long mSuccessBytes;
    private long mSuccessNum;
    /**
     * One flag for both kinds of run; isRunning and isCPRunning read the same value.
     */
    private boolean mRunning;
    private boolean mIsCP;
    private String mEngine;
    private DownloadRequest mCurrent;
    private LoadingDownCallBack mLoadingCallback;

    public Ajx3BundleDownloadManager(Context context) {
        mContext = context;
    }

    public void setLoadingCallback(LoadingDownCallBack callback) {
        mLoadingCallback = callback;
    }

    /**
     * Starts a single-engine run. A background run (webCheck false) keeps the answer for restore.
     * Returns how many files are to be fetched.
     */
    public int run(String body, boolean webCheck) {
        mIsCP = false;
        if (!webCheck) {
            // A web check's answer is not stored, so restore() never replays it.
            Ajx3SpUtil.setLastCheckResponse(mContext, body);
        }
        return start(body, null);
    }

    /** Starts a tenant run and fills in how much it holds. */
    public void runCP(String body, boolean webCheck, BundleResultInfo result) {
        mIsCP = true;
        Ajx3MultiCPSPUtil.setLastCheckResponse(mContext, body);
        start(body, result);
    }

    public void restore() {
        String last = Ajx3SpUtil.getLastCheckResponse(mContext);
        // An empty stored answer means the last run finished or was cleared.
        if (!mRunning && !TextUtils.isEmpty(last)) {
            run(last, false);
        }
    }

    public void restoreCP() {
        String last = Ajx3MultiCPSPUtil.getLastCheckResponse(mContext);
        if (!mRunning && !TextUtils.isEmpty(last)) {
            // The counts go into a throwaway result that nobody reads.
            runCP(last, false, new BundleResultInfo());
        }
    }

    /** Goes on with files left over by a failed or stopped run. */
    public void checkAndRunTaskCP() {
        // Resumes the queue without re-reading the answer. For CP, files finished before the
        // failure are still in mDone and are reported at finish.
        if (!mRunning && !mPendingListCP.isEmpty()) {
            mRunning = true;
            postNext();
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean isCPRunning() {
        return mRunning;
    }

    public void setCPRunning(boolean running) {
        mRunning = running;
    }

    /** Bytes and number of files of the current run that are already on disk. */
    public long[] getSuccessByteSizeAndNum() {
        return new long[]{mSuccessBytes, mSuccessNum};
    }

    /** Stops the running file; what is left stays queued and can be restored. */
    public void cancel() {
        mRunning = false;
        if (mCurrent != null) {
            // mCurrent is cleared, so late callbacks of the cancelled request fail the mCurrent
            // check and are dropped.
            HttpService.getInstance().cancel(mCurrent);
            mCurrent = null;
        }
    }

    /** Stops and forgets the tenant run. */
    public void cancelCPClear() {
        cancel();
        mPendingListCP.clear();
        mDone.clear();
        // An empty stored answer leaves restoreCP nothing to replay.
        Ajx3MultiCPSPUtil.setLastCheckResponse(mContext, "");
    }

    public void onDestroy() {
        cancel();
    }

    public void onDestroyCP() {
        cancel();
    }

    static List<Ajx3BundlePatchInfo> parsePatchList(String body) {
        List<Ajx3BundlePatchInfo> list = new ArrayList<Ajx3BundlePatchInfo>();
        JSONArray packages = answer(body).optJSONArray("packages");
        for (int i = 0; packages != null && i < packages.length(); i++) {
            JSONObject object = packages.optJSONObject(i);
            // Entries without a name are dropped.
            if (object != null && !TextUtils.isEmpty(object.optString("name"))) {
                list.add(Ajx3BundlePatchInfo.parse(object));
            }
        }
        return list;
    }

    /** The check answer, whether or not it is still wrapped in the host's "data". */
    private static JSONObject answer(String body) {
        try {
            JSONObject object = new JSONObject(body);
            JSONObject data = object.optJSONObject("data");
            // Both {"data": {...}} and the bare answer are accepted.
            return data != null ? data : object;
        } catch (Exception e) {
            // An unparseable body acts as an answer with no packages and an empty engine.
            return new JSONObject();
        }
    }

    private int start(String body, BundleResultInfo result) {
        // Any running file is stopped first; its late callbacks are ignored.
        cancel();
        mPendingListCP.clear();
        mDone.clear();
        mSuccessBytes = 0;
        mSuccessNum = 0;
        JSONObject answer = answer(body);
        mEngine = answer.optString("engine");
        Ajx3UpgradeManager upgrade = Ajx3UpgradeManager.getInstance();
        long total = 0;
        for (Ajx3BundlePatchInfo info : parsePatchList(body)) {
            // Entries without a url are not fetched and not counted.
            if (TextUtils.isEmpty(info.url)) {
                if (mIsCP) {
                    upgrade.updateFileInfoCP(info);
                } else {
                    upgrade.updateFileInfo(info);
                }
                continue;
            }
            File target = target(info);
            // Entries whose names lead outside their folder are skipped and not counted in the
            // totals.
            if (target == null || tmpFile(info) == null) {
                continue;
            }
            // Example: entries of 100 and 300 bytes, the first already on disk with a matching
            // MD5, give total 400, mSuccessBytes 100 and one file queued.
            total += info.size;
            // With no MD5 in the answer, an existing file is taken as done without a check.
            if (target.exists() && (TextUtils.isEmpty(info.md5) || info.md5.equalsIgnoreCase(MD5Util.getFileMD5(target)))) {
                mDone.add(info);
                mSuccessBytes += info.size;
                mSuccessNum++;
            } else {
                mPendingListCP.add(info);
            }
        }
        if (result != null) {
            result.cpBundlesTotalNumber = mPendingListCP.size() + mDone.size();
            result.cpBundleSpaceSize = total;
        }
        // Set even when nothing is queued; next() then finishes at once, clears the stored answer
        // and reports what was on disk.
        mRunning = true;
        postNext();
        // Only files still to fetch are counted, not those already on disk.
        return mPendingListCP.size();
    }

    /** Where the file goes, or null when its names would lead outside its folder. */
    private File target(Ajx3BundlePatchInfo info) {
        Ajx3UpgradeManager upgrade = Ajx3UpgradeManager.getInstance();
        // Only a CP whole bundle goes flat into the base dir. Every other file goes to
        // root/bundleName/fileName.
        boolean base = mIsCP && info.packageMode == Ajx3BundlePatchInfo.FULL;
        File root = new File(base ? upgrade.getBaseDir() : mIsCP ? upgrade.getCPDiffDir() : upgrade.getDiffDir());
        File dir = base ? root : new File(root, info.bundleName);
        File file = new File(dir, info.ajxFileName);
        try {
            String dirPath = dir.getCanonicalPath();
            // The bundle folder must be a direct child of root, so a bundleName like "a/b" or
            // "../x" is refused. Base files skip this check because dir is root itself.
            boolean dirOk = base || root.getCanonicalPath().equals(new File(dirPath).getParent());
            // The file must sit directly in dir, so a fileName like "sub/x.ajx" or "../x.ajx" is
            // refused.
            return dirOk && dirPath.equals(file.getCanonicalFile().getParent()) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The temporary download file, or null when its names would lead outside the temp folder. */
    private File tmpFile(Ajx3BundlePatchInfo info) {
        File dir = new File(mContext.getCacheDir(), mIsCP ? Ajx3UpgradeManager.AJX_CP_DIFF_TMP_DIR
                : Ajx3UpgradeManager.AJX_DIFF_TMP_DIR);
        // Bundle "home" at version "1.2.3" downloads to "home_1.2.3.tmp".
        File file = new File(dir, info.bundleName + "_" + info.version + ".tmp");
        try {
            return dir.getCanonicalPath().equals(file.getCanonicalFile().getParent()) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private void postNext() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                next();
            }
        });
    }

    private void next() {
        // A request still in mCurrent blocks a second download, so extra postNext calls never run
        // two files at once.
        if (!mRunning || mCurrent != null) {
            return;
        }
        if (mPendingListCP.isEmpty()) {
            finish();
            return;
        }
        final Ajx3BundlePatchInfo info = mPendingListCP.get(0);
        // Queued entries passed this check in start, so tmp is not null here.
        final File tmp = tmpFile(info);
        tmp.getParentFile().mkdirs();
        // A partial file left by an earlier attempt is removed, so each attempt starts from zero.
        tmp.delete();
        final DownloadRequest request = new DownloadRequest(tmp.getAbsolutePath());
        request.setUrl(info.url);
        mCurrent = request;
        HttpService.getInstance().download(request, new DownloadCallback() {
            @Override
            public void onStart(final long length, Map<String, List<String>> headers, int code) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Events from a cancelled or replaced request fail the mCurrent check and
                        // are dropped.
                        if (mCurrent == request && mIsCP && mLoadingCallback != null) {
                            mLoadingCallback.onStartEvent(length);
                        }
                    }
                });
            }

            @Override
            public void onProgressUpdate(final long current, final long length) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrent == request && mIsCP && mLoadingCallback != null) {
                            // The answer's size is the total when it is given; with size 0 the
                            // length the server reports is used.
                            mLoadingCallback.onProgressUpdateEvent(current, info.size > 0 ? info.size : length);
                        }
                    }
                });
            }

            @Override
            public void onFinish(HttpResponse response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrent == request) {
                            mCurrent = null;
                            // A finished download still has to pass install's existence and MD5
                            // checks to count.
                            onFileDone(info, install(info, tmp));
                        }
                    }
                });
            }

            @Override
            public void onError(int status, int errorCode) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrent == request) {
                            mCurrent = null;
                            // The partial file is removed on error.
                            tmp.delete();
                            onFileDone(info, false);
                        }
                    }
                });
            }
        });
    }

    /** Checks the MD5 and moves the file in place; a single-engine patch is handed to the engine. */
    private boolean install(Ajx3BundlePatchInfo info, File tmp) {
        File target = target(info);
        // With no MD5 in the answer, the downloaded file is not checked.
        if (target == null || !tmp.exists()
                || (!TextUtils.isEmpty(info.md5) && !info.md5.equalsIgnoreCase(MD5Util.getFileMD5(tmp)))) {
            tmp.delete();
            return false;
        }
        target.getParentFile().mkdirs();
        // Any existing file of that name is removed first, so it cannot block renameTo.
        target.delete();
        // A failed move counts as a failed file. The tmp file is left in place.
        if (!tmp.renameTo(target)) {
            return false;
        }
        if (!mIsCP) {
            // Only single-engine files are registered as patches here. CP files reach the upgrade
            // manager through reportDone.
            AjxFileInfo.addPatch(info.bundleName, info.ajxFileName);
        }
        return true;
    }

    private void onFileDone(Ajx3BundlePatchInfo info, boolean ok) {
        if (ok) {
            // info is the queued object itself, so this removes exactly that entry.
            mPendingListCP.remove(info);
            mDone.add(info);
            mSuccessBytes += info.size;
            mSuccessNum++;
            if (mIsCP && mLoadingCallback != null) {
                mLoadingCallback.onSuccessEvent();
            }
            // Already on the main thread, so the next file is started directly.
            next();
            return;
        }
        // The rest stays queued for a retry; a single-engine run still records what it got.
        mRunning = false;
        // A failed CP run keeps mDone, so those files are reported when a resumed run finishes.
        if (mIsCP) {
            if (mLoadingCallback != null) {
                mLoadingCallback.onFailEvent();
            }
        } else {
            reportDone();
        }
    }

    private void finish() {
        mRunning = false;
        if (mIsCP) {
            // The stored answer is cleared only after every file is on disk, so restore does not
            // repeat a finished run.
            Ajx3MultiCPSPUtil.setLastCheckResponse(mContext, "");
            reportDone();
            if (mLoadingCallback != null) {
                mLoadingCallback.onFinishEvent();
            }
        } else {
            Ajx3SpUtil.setLastCheckResponse(mContext, "");
            Ajx3SpUtil.setLastCheckTask(mContext, "");
            reportDone();
        }
    }

    private void reportDone() {
        List<Ajx3BundlePatchInfo> patches = new ArrayList<Ajx3BundlePatchInfo>();
        List<Ajx3BundlePatchInfo> bases = new ArrayList<Ajx3BundlePatchInfo>();
        // Only CP whole bundles go to bases; a single-engine run treats every file as a patch.
        for (Ajx3BundlePatchInfo info : mDone) {
            (mIsCP && info.packageMode == Ajx3BundlePatchInfo.FULL ? bases : patches).add(info);
        }
        // Cleared so a later report does not hand over these files again.
        mDone.clear();
        if (mIsCP) {
            // bundle_info.json is written before the upgrade manager hears of the CP patches.
            writeBaseBundleInfo(bases);
            Ajx3UpgradeManager.getInstance().onDownloadPatchReadyCP(patches);
        } else {
            Ajx3UpgradeManager.getInstance().onDownloadPatchReady(patches);
        }
    }

    /** Lists the fetched whole bundles in the base dir's bundle_info.json, replacing older files. */
    private void writeBaseBundleInfo(List<Ajx3BundlePatchInfo> bases) {
        if (bases.isEmpty()) {
            return;
        }
        String baseDir = Ajx3UpgradeManager.getInstance().getBaseDir();
        String path = baseDir + Ajx3UpgradeManager.AJX_BASE_BUNDLE_INFO;
        try {
            String old = AjxFileUtils.readData(path);
            // A missing or empty file starts from an empty object.
            JSONObject info = TextUtils.isEmpty(old) ? new JSONObject() : new JSONObject(old);
            JSONArray oldBundles = info.optJSONArray("bundles");
            JSONArray bundles = new JSONArray();
            for (int i = 0; oldBundles != null && i < oldBundles.length(); i++) {
                JSONObject bundle = oldBundles.getJSONObject(i);
                Ajx3BundlePatchInfo replaced = null;
                // If a bundle is listed twice, the last entry wins.
                for (Ajx3BundlePatchInfo base : bases) {
                    if (base.bundleName.equals(bundle.optString("name"))) {
                        replaced = base;
                    }
                }
                if (replaced == null) {
                    bundles.put(bundle);
                } else if (!replaced.ajxFileName.equals(bundle.optString("fileName"))) {
                    new File(baseDir, bundle.optString("fileName")).delete();
                }
            }
            for (Ajx3BundlePatchInfo base : bases) {
                JSONObject bundle = new JSONObject();
                bundle.put("name", base.bundleName);
                bundle.put("fileName", base.ajxFileName);
                bundle.put("env", base.mEnv);
                // NO_INTERVAL means no interval was sent, so the key is left out.
                if (base.mCheckInterval != Ajx3BundlePatchInfo.NO_INTERVAL) {
                    bundle.put(Ajx3UpgradeManager.CHECK_INTERVAL, base.mCheckInterval);
                }
                bundles.put(bundle);
                // The tenant's base version, read back by the upgrade check for a forced upgrade.
                Ajx3MultiCPSPUtil.setBaseBundleVersion(mContext, ApplicationUtil.getYyEid(), base.version);
            }
            info.put("bundles", bundles);
            // A stored engine version is kept when the answer has none.
            if (!TextUtils.isEmpty(mEngine)) {
                info.put("engineVersion", mEngine);
            }
            AjxFileUtils.writeData(info.toString(), path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
