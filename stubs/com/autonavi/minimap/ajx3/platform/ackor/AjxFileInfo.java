/* Stand-in for the AJX3 JavaScript engine's bundle file store. The engine reads script bundles: each
   bundle has a base file, listed in bundle_info.json of the base folder ({"bundles":[{"name",
   "fileName"}]}, an asset folder or an absolute one), and patch files in <diff folder>/<bundle name>/.
   In this stand-in a bundle file (.ajx) is a zip archive of the bundle's files; a file is read from
   the newest patch that holds it, else from the base. A file's version is its name without ".ajx".
   Paths look like "path://<bundle>/<file in bundle>" (the scheme may be left out). */
package com.autonavi.minimap.ajx3.platform.ackor;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.minimap.ajx3.Ajx;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AjxFileInfo {
    public static final int FILE_INIT_MODE = 1;
    /** How the current base was supplied (FILE_INIT_MODE: from bundle files). */
    public static int initMode;
    /** Debug mode: scripts come from the download folder (Ajx.getJsDownloadPath()) unless isReadFromAjxFile. */
    public static boolean isDebug;
    public static boolean isReadFromAjxFile;

    private static AjxFileInfo sCurrent;

    private final String mBaseDir;
    private final File mDiffDir;
    private final String mBaseJsPath;
    private final Map<String, String> mBaseFiles = new LinkedHashMap<>();
    private final Map<String, List<String>> mPatches = new LinkedHashMap<>();

    /**
     * bundleInfo is the app's own record of these bundles; the engine takes the same facts from the
     * files themselves (bundle_info.json of the base folder and the patch files on disk).
     */
    public AjxFileInfo(String baseDir, String diffDir, String baseJsPath, String bundleInfo) {
        mBaseDir = baseDir;
        mDiffDir = new File(diffDir);
        mBaseJsPath = baseJsPath;
        byte[] listing = readBase("bundle_info.json");
        if (listing == null) {
            return;
        }
        try {
            JSONArray bundles = new JSONObject(new String(listing, "UTF-8")).optJSONArray("bundles");
            for (int i = 0; bundles != null && i < bundles.length(); i++) {
                JSONObject b = bundles.optJSONObject(i);
                if (b == null && bundles.opt(i) instanceof String) {
                    b = new JSONObject(bundles.getString(i));
                }
                String name = b == null ? "" : b.optString("name");
                if (!TextUtils.isEmpty(name)) {
                    mBaseFiles.put(name, b.optString("fileName"));
                    mPatches.put(name, listPatches(name));
                }
            }
        } catch (Exception e) {
            // an unreadable listing leaves the store empty
        }
    }

    public static synchronized void setCurrent(AjxFileInfo info) {
        sCurrent = info;
    }

    public static synchronized AjxFileInfo getCurrent() {
        return sCurrent;
    }

    public String getBaseJsPath() {
        return mBaseJsPath;
    }

    private List<String> listPatches(String bundle) {
        File[] files = new File(mDiffDir, bundle).listFiles();
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
            }
        });
        List<String> names = new ArrayList<>();
        for (File f : list) {
            if (f.isFile()) {
                names.add(f.getName());
            }
        }
        return names;
    }

    // ---- static API used by the app ----

    /** The bundle a path belongs to, "" when it is in no known bundle. */
    public static String getBundleName(String path) {
        AjxFileInfo info = getCurrent();
        String bundle = firstSegment(path);
        return info != null && info.mBaseFiles.containsKey(bundle) ? bundle : "";
    }

    /** The number of patches of the bundle (0: base only). */
    public static int getLatestPatchIndex(String bundle) {
        AjxFileInfo info = getCurrent();
        List<String> patches = info == null ? null : info.mPatches.get(bundle);
        return patches == null ? 0 : patches.size();
    }

    public static byte[] getFileDataByPath(String path) {
        return getFileDataByPath(path, getLatestPatchIndex(firstSegment(path)));
    }

    /** The file's bytes as seen at the given patch level; null when no bundle file holds it. */
    public static byte[] getFileDataByPath(String path, int patchIndex) {
        String noScheme = stripScheme(path);
        if (isDebug && !isReadFromAjxFile) {
            return readFile(new File(Ajx.getInstance().getJsDownloadPath() + noScheme));
        }
        AjxFileInfo info = getCurrent();
        String bundle = firstSegment(noScheme);
        if (info == null || !info.mBaseFiles.containsKey(bundle)) {
            return null;
        }
        String entry = noScheme.substring(bundle.length()).replaceFirst("^/+", "");
        List<String> patches = info.mPatches.get(bundle);
        for (int i = Math.min(patchIndex, patches.size()) - 1; i >= 0; i--) {
            byte[] data = readEntry(readFile(new File(new File(info.mDiffDir, bundle), patches.get(i))), entry);
            if (data != null) {
                return data;
            }
        }
        return readEntry(info.readBase(info.mBaseFiles.get(bundle)), entry);
    }

    /**
     * Takes the patch file <diff folder>/<bundle>/<fileName> into use. The parcel holds one boolean:
     * whether it was taken (the file is a readable bundle file).
     */
    public static Parcel addPatch(String bundle, String fileName) {
        Parcel result = new Parcel();
        AjxFileInfo info = getCurrent();
        boolean ok = false;
        if (info != null) {
            File file = new File(new File(info.mDiffDir, bundle), fileName);
            if (isArchive(readFile(file))) {
                synchronized (AjxFileInfo.class) {
                    List<String> patches = info.mPatches.get(bundle);
                    if (patches == null) {
                        patches = new ArrayList<>();
                        info.mPatches.put(bundle, patches);
                        info.mBaseFiles.put(bundle, null);
                    }
                    patches.remove(fileName);
                    patches.add(fileName);
                }
                ok = true;
            }
        }
        result.writeBoolean(ok);
        return result;
    }

    /** The version of the newest patch of the bundle, "" when it has none. */
    public static String getLoadedDiffAjxFileVersion(String bundle) {
        AjxFileInfo info = getCurrent();
        List<String> patches = info == null ? null : info.mPatches.get(bundle);
        return patches == null || patches.isEmpty() ? "" : version(patches.get(patches.size() - 1));
    }

    /** "bundle:version;..." of every base file. */
    public static String getAllAjxFileBaseVersion() {
        AjxFileInfo info = getCurrent();
        StringBuilder sb = new StringBuilder();
        if (info != null) {
            for (Map.Entry<String, String> e : info.mBaseFiles.entrySet()) {
                if (!TextUtils.isEmpty(e.getValue())) {
                    sb.append(sb.length() > 0 ? ";" : "").append(e.getKey()).append(':').append(version(e.getValue()));
                }
            }
        }
        return sb.toString();
    }

    /** "bundle:version;..." of the newest patch of every bundle that has one. */
    public static String getAllAjxLatestPatchVersion() {
        AjxFileInfo info = getCurrent();
        StringBuilder sb = new StringBuilder();
        if (info != null) {
            for (String bundle : info.mPatches.keySet()) {
                String v = getLoadedDiffAjxFileVersion(bundle);
                if (!v.isEmpty()) {
                    sb.append(sb.length() > 0 ? ";" : "").append(bundle).append(':').append(v);
                }
            }
        }
        return sb.toString();
    }

    // ---- reading ----

    private static String version(String fileName) {
        String name = new File(fileName).getName();
        return name.endsWith(".ajx") ? name.substring(0, name.length() - 4) : name;
    }

    private static String stripScheme(String path) {
        if (path == null) {
            return "";
        }
        int i = path.indexOf("://");
        return i >= 0 ? path.substring(i + 3) : path;
    }

    private static String firstSegment(String path) {
        String p = stripScheme(path).replaceFirst("^/+", "");
        int slash = p.indexOf('/');
        return slash >= 0 ? p.substring(0, slash) : p;
    }

    /** A file of the base folder: an absolute folder on disk, otherwise an asset folder. */
    private byte[] readBase(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (name.startsWith("/")) {
            return readFile(new File(name));
        }
        if (mBaseDir.startsWith("/")) {
            return readFile(new File(mBaseDir, name));
        }
        Context context = Ajx.getInstance().getContext();
        if (context == null) {
            return null;
        }
        try {
            return readAll(context.getAssets().open(mBaseDir + "/" + name));
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return readAll(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static boolean isArchive(byte[] data) {
        return data != null && data.length >= 4 && data[0] == 'P' && data[1] == 'K';
    }

    private static byte[] readEntry(byte[] archive, String entryName) {
        if (!isArchive(archive)) {
            return null;
        }
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(archive))) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                if (!e.isDirectory() && e.getName().replaceFirst("^/+", "").equals(entryName)) {
                    return readAll(zip);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
