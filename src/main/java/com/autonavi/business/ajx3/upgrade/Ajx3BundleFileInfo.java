package com.autonavi.business.ajx3.upgrade;

import android.text.TextUtils;

import com.autonavi.business.ajx3.utils.AjxFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What is known of one ajx bundle: its base file, the patches applied on top of it (oldest first,
 * kept under diffDir/bundleName), and when it was last checked for updates.
 */
public class Ajx3BundleFileInfo {
    public String bundleName;
    public String baseAjxFileName;
    public String mEnv;
    /** Seconds between checks: 0 always, negative never. */
    public long mCheckInterval = -1;
    public long mLastCheckTime;
    /**
     * Each entry is {fileName, version}, oldest first; the last entry is the latest patch.
     */
    private final List<String[]> mPatches = new ArrayList<String[]>(); // {fileName, version}

    public Ajx3BundleFileInfo(String bundleName, String baseAjxFileName, String env) {
        this.bundleName = bundleName;
        this.baseAjxFileName = baseAjxFileName;
        this.mEnv = env;
    }

    /** A FULL package replaces every earlier patch; the same file is never listed twice. */
    public void addPatch(String fileName, int packageMode, String version) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        if (packageMode == Ajx3BundlePatchInfo.FULL) {
            // A whole bundle makes every earlier patch obsolete.
            mPatches.clear();
        }
        // A name added again moves to the end, e.g. [a, b] plus a gives [b, a].
        for (int i = mPatches.size() - 1; i >= 0; i--) {
            if (mPatches.get(i)[0].equals(fileName)) {
                mPatches.remove(i);
            }
        }
        // A null version is stored as "".
        mPatches.add(new String[]{fileName, version == null ? "" : version});
    }

    public boolean hasBase() {
        return !TextUtils.isEmpty(baseAjxFileName);
    }

    public int patchSize() {
        return mPatches.size();
    }

    /** Null when no patch has been applied. */
    public String getLatestPatchVersion() {
        // Can be "" when a patch was recorded without a version.
        return mPatches.isEmpty() ? null : mPatches.get(mPatches.size() - 1)[1];
    }

    /** "home/1.2.3.ajx" of bundle "home" gives "1.2.3"; "" without a base file. */
    public String getBaseAjxVersion() {
        // Names shorter than the bundle name plus 5 characters give "" without parsing, e.g. fewer
        // than 9 characters for bundle "home".
        if (!hasBase() || baseAjxFileName.length() < bundleName.length() + 5) {
            return "";
        }
        return AjxFileUtils.getBaseVersion(baseAjxFileName, bundleName);
    }

    /** Deletes the bundle's patch folder and forgets the patches. */
    public void clearAllPatch(String diffDir) {
        mPatches.clear();
        // With false, every file and subfolder is deleted.
        deleteAll(new File(diffDir, bundleName), false);
    }

    /** Deletes files in the bundle's patch folder that no recorded patch names. */
    public void clearBundleCaches(String diffDir) {
        deleteAll(new File(diffDir, bundleName), true);
    }

    private void deleteAll(File dir, boolean keepPatches) {
        File[] files = dir.listFiles();
        // A missing folder leaves nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only entries whose name matches a recorded patch are kept, subfolders included.
            if (!(keepPatches && hasPatch(file.getName()))) {
                if (file.isDirectory()) {
                    com.autonavi.foundation.utils.FileUtil.deleteFolder(file);
                } else {
                    file.delete();
                }
            }
        }
    }

    private boolean hasPatch(String fileName) {
        for (String[] patch : mPatches) {
            if (patch[0].equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("name", bundleName);
        object.put("base", baseAjxFileName);
        object.put("env", mEnv);
        object.put(Ajx3UpgradeManager.CHECK_INTERVAL, mCheckInterval);
        object.put(Ajx3UpgradeManager.LAST_CHECK_TIME, mLastCheckTime);
        JSONArray patches = new JSONArray();
        for (String[] patch : mPatches) {
            patches.put(new JSONObject().put("file", patch[0]).put("version", patch[1]));
        }
        object.put("patches", patches);
        return object;
    }

    /** The infos of the listed names, in list order, as a JSON array text. */
    public static String mapToString(List<String> names, HashMap<String, Ajx3BundleFileInfo> map) {
        JSONArray array = new JSONArray();
        for (String name : names) {
            // Names without an info are skipped; the output follows the order of names.
            Ajx3BundleFileInfo info = map.get(name);
            if (info != null) {
                try {
                    array.put(info.toJSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array.toString();
    }

    /** Adds the infos held in the text (as written by mapToString) to the map. */
    public static void stringToMap(String text, HashMap<String, Ajx3BundleFileInfo> map) {
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Ajx3BundleFileInfo info = new Ajx3BundleFileInfo(object.optString("name"),
                        object.optString("base"), object.optString("env", "all"));
                info.mCheckInterval = object.optLong(Ajx3UpgradeManager.CHECK_INTERVAL, -1);
                info.mLastCheckTime = object.optLong(Ajx3UpgradeManager.LAST_CHECK_TIME);
                JSONArray patches = object.optJSONArray("patches");
                for (int j = 0; patches != null && j < patches.length(); j++) {
                    JSONObject patch = patches.getJSONObject(j);
                    // Patches go straight into the list, without addPatch's FULL clearing or
                    // duplicate removal.
                    info.mPatches.add(new String[]{patch.optString("file"), patch.optString("version")});
                }
                // Entries without a name are dropped.
                if (!TextUtils.isEmpty(info.bundleName)) {
                    map.put(info.bundleName, info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
