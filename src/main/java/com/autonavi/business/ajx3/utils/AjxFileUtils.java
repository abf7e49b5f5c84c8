/*
 * Static helpers for the ajx bundle files on disk. They load bundle images as Bitmaps, strip URL
 * schemes, check bundle folders for .ajx files and compare a bundle folder with the names listed
 * in its bundle_info.json. They also read and write UTF-8 text files and test a patch string
 * against the current SDK version. An image request goes from the public getImage, which resolves
 * relative refs against the page's JS folder, to the private overload, which reads either loose
 * files or packed bundle data. checkoutBaseBundleComplete chains readData and deCodeBundleInfo.
 * The class keeps no mutable state, only constants.
 */
package com.autonavi.business.ajx3.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.business.ae.AEUtil;
import com.autonavi.business.ajx3.AjxInit;
import com.autonavi.business.ajx3.upgrade.Ajx3BundlePatchInfo;
import com.autonavi.business.ajx3.upgrade.Ajx3MultiCPSPUtil;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.foundation.network.NetworkParam;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;
import com.autonavi.minimap.ajx3.util.FileUtil;
import com.autonavi.minimap.ajx3.util.ImageSizeUtils;
import com.autonavi.minimap.ajx3.util.PathUtils;
import com.autonavi.utils.io.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AjxFileUtils {
    public static final String TAG = "AjxFileUtils";
    private static final int LEN_SCHEMA_SPLIT = "://".length();
    /**
     * This and the next constant are the lengths of the slash and the ".ajx" suffix that
     * getBaseVersion cuts off around the version text.
     */
    private static final int LEN_AJX_NAME_PRE = "/".length();
    private static final int LEN_AJX_NAME_SUF = ".ajx".length();

    /**
     * 加载ajx包中的图片的
     *
     * @param ctx
     * @param ref ${bundleName}/img_name
     * @return
     */
    private static Bitmap getImage(Context ctx, String ref, int patchversion) {
        // In debug mode images come from loose files under the external files dir's "js/" folder.
        // Otherwise they come from bytes packed in the bundle at the given patch version.
        if (AEUtil.isAjx3Debug) {
            Bitmap bitmap = null;
            String url = PathUtils.getNoSchemeUrl(ref);//获取图片路径
            final File externalFilesDir = FileUtil.getExternalFilesDir(ctx);//获取存储位置
            final String path = FileUtil.getAbsolutePath(externalFilesDir, "js/" + url);//获得图片存储路径
            // Swaps the plain path for the variant that matches the device's image size class.
            final String imagePathBySize = ImageSizeUtils.getImagePathBySize(path, ImageSizeUtils.getSizeNameInFile(ctx, path));
            File f = new File(imagePathBySize);
            // A missing file or a decode exception leaves bitmap null, so callers must handle a
            // null result.
            if (f.exists()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(f);
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IOUtil.closeQuietly(in);
                }
            }

            return bitmap;
        } else {
            Bitmap bitmap = null;
            String path = getAjxUrl(ref);
            // The size variant is looked up inside the bundle data for the same patch version that
            // is then read.
            final String imagePathBySize = ImageSizeUtils.getImagePathBySize(path, ImageSizeUtils.getSizeNameFromAjxFile(ctx.getApplicationContext(), path, patchversion));
            byte buf[] = AjxFileInfo.getFileDataByPath(imagePathBySize, patchversion);
            // No bytes for that path and patch gives a null bitmap, not an exception.
            if (buf != null) {
                bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
            }
            return bitmap;
        }
    }

    public static Bitmap getImage(IAjxContext ctx, String ref) {
        Bitmap bitmap;
        String scheme = Uri.parse(ref).getScheme();
        String jsPath = ctx.getJsPath();
        // Only scheme-less refs are treated as relative to the current page's JS file; refs with a
        // scheme pass through unchanged.
        if (TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(jsPath)) {
            // Keeps the folder with its trailing slash: "b/pages/home.js" gives "b/pages/". A
            // jsPath with no slash gives -1 + 1 = 0 and so an empty prefix.
            int endIndex = jsPath.lastIndexOf("/");
            jsPath = jsPath.substring(0, endIndex + 1);
            ref = PathUtils.processPath(jsPath, ref);
        }
        // The bundle name is taken after resolving, so the patch index belongs to the bundle the
        // image really lives in.
        String bundleName = AjxFileInfo.getBundleName(ref);
        bitmap = getImage(ctx.getNativeContext(), ref, ctx.getPatchIndex(bundleName));
        return bitmap;
    }

    public static String getAjxUrl(String fullUrl) {
        if (TextUtils.isEmpty(fullUrl))
            return null;
        Uri uri = Uri.parse(fullUrl);
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme)) {
            fullUrl = fullUrl.substring(scheme.length() + LEN_SCHEMA_SPLIT);
        }
        return fullUrl;
    }

    /**
     * Decides on the first entry returned by listFiles, apart from skipped .json files. A folder
     * entry gives true if it holds any .ajx file, and a file entry gives true only if it is a .ajx
     * file. A missing, empty or unreadable path gives false, as does one with only .json files.
     */
    public static boolean existBundles(String bundlePath) {
        File dir = new File(bundlePath);
        File[] listFile = dir.listFiles();
        if (listFile != null) {
            for (File file : listFile) {
                if (!file.isFile()) {
                    final String[] list = file.list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".ajx");
                        }
                    });
                    return (list != null && list.length > 0);
                } else {
                    //如果不是目录,就看是不是ajx
                    if (file.getName().endsWith(".json")) {
                        continue;
                    }
                    return file.getName().endsWith(".ajx");
                }
            }
        }
        return false;
    }

    /**
     * Cuts the id, a slash and ".ajx" from the name: "foo/1.2.ajx" with id "foo" gives substring(3
     * + 1, 11 - 4), which is "1.2". Null or empty input gives null.
     */
    public static String getBaseVersion(String bundleName, String bundleId) {
        if (!TextUtils.isEmpty(bundleName) && !TextUtils.isEmpty(bundleId)) {
            int strLen = bundleName.length();
            return bundleName.substring(bundleId.length() + LEN_AJX_NAME_PRE, strLen - LEN_AJX_NAME_SUF);
        }
        return null;
    }

    public static boolean inExistMutiBaseBundles(String url, Context ctx) {
        return false;
    }

    public static boolean setAssetZero() {
        Context ctx = AMapPageUtil.getAppContext();
        String uid = ApplicationUtil.getYyEid();
        final File file = new File(ctx.getFilesDir(), uid);
        final int loginCPState = Ajx3MultiCPSPUtil.getLoginCPState(ctx);
        return false;
    }

    public static void existDir(String path) {
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
    }

    public static boolean existMutiDiffDir(String url, Context ctx) {
        return false;
    }

    public static boolean needAddPatch(Ajx3BundlePatchInfo patchInfo) {
        return false;
    }

    /**
     * Splits the patch on dots and compares the third part with the SDK version as integers. With
     * SDK "30", "1.2.30" gives false and "1.2.31" gives true. "0", an empty SDK version or fewer
     * than three parts give false. The patch must be non-null, and non-numeric parts throw
     * NumberFormatException.
     */
    public static boolean isForcesUpgrade(String patch) {
        boolean flag = false;
        String curSdkVersion = NetworkParam.getAjxSDKVersion();
        if (!"0".equals(patch) && !TextUtils.isEmpty(curSdkVersion)) {
            String[] arr = patch.split("\\.");
            if (arr.length > 2) {
                int patchSdkVersion = Integer.parseInt(arr[2]);
                int curSdk = Integer.parseInt(curSdkVersion);
                if (patchSdkVersion != curSdk)//patch强制升级 sdk
                    flag = true;
            }
        }
        return flag;
    }

    /**
     * Returns "" when the file is missing or any exception occurs, so an empty result does not
     * tell a missing file from an empty one.
     */
    public static String readData(String path) {
        ReentrantReadWriteLock.ReadLock readLock = new ReentrantReadWriteLock().readLock();
        String json = "";
        FileInputStream inputStream = null;
        File file = new File(path);
        try {
            readLock.lock();
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                // Sizes the buffer from available() and fills it with a single read, decoding the
                // bytes as UTF-8.
                int lenght = inputStream.available();
                byte[] buffer = new byte[lenght];
                inputStream.read(buffer);
                json = new String(buffer, "UTF-8");
            }
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
        } finally {
            readLock.unlock();
            com.autonavi.common.tool.IOUtil.closeQuietly(inputStream);
        }
        return json;
    }

    /**
     * Creates missing parent folders and the file, then writes only if json is non-empty. With
     * null or empty json an existing file keeps its content. IOExceptions are printed, not thrown.
     */
    public static void writeData(String json, String path) {
        ReentrantReadWriteLock.WriteLock writeLock = new ReentrantReadWriteLock().writeLock();
        try {
            writeLock.lock();
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                File fileParent = file.getParentFile();
                fileParent.mkdirs();
            }
            file.createNewFile();
            if (!TextUtils.isEmpty(json)) {
                // Opening the stream truncates any old content before the new text is written.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream, "UTF-8");
                writer.write(json);
                writer.flush();
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * True only when the folder and its bundle_info.json both exist, the numbers of .ajx files and
     * listed names match, and every .ajx file name is listed. Since folder names are unique, these
     * checks together mean the two name sets are equal.
     */
    public static boolean checkoutBaseBundleComplete(String path) {
        boolean flag = false;
        String pathNew = path;
        File bundleFile = new File(pathNew);
        String basePathJson = path + "/" + "bundle_info.json";
        File baseInfoJsonFile = new File(basePathJson);
        if (bundleFile.exists() && baseInfoJsonFile.exists()) {
            String bundlesinfo = readData(basePathJson);
            List<String> basePathArr = deCodeBundleInfo(bundlesinfo);
            String[] bundles = bundleFile.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    AjxInit.recordLogs("是否recheckUpgrade >>> checkoutBaseBundleComplete >>> 4 " + name.endsWith(".ajx"));
                    return name.endsWith(".ajx");
                }
            });
            // A null name list, as deCodeBundleInfo gives for a missing key or an empty array,
            // skips both checks and ends in false.
            if (bundles != null && basePathArr != null) {
                if (bundles.length == basePathArr.size()) {
                    for (String bundleName : bundles) {
                        if (!basePathArr.contains(bundleName)) {
                            AjxInit.recordLogs("是否recheckUpgrade >>> checkoutBaseBundleComplete >>> 5 " + false);
                            return false;
                        }
                    }
                    flag = true;
                    AjxInit.recordLogs("是否recheckUpgrade >>> checkoutBaseBundleComplete >>> 1 " + flag);
                    return flag;
                } else {
                    AjxInit.recordLogs("是否recheckUpgrade >>> checkoutBaseBundleComplete >>> 2 " + false);
                    return false;
                }
            }
        }
        AjxInit.recordLogs("是否recheckUpgrade >>> checkoutBaseBundleComplete >>> 3 " + false);
        return flag;
    }

    /**
     * Reads the "bundles" value of a JSON object as an array whose elements are objects, or
     * strings holding objects, and collects each non-empty "fileName". It returns null when the
     * key is missing, its value is empty, or the array has no elements. Empty input gives an empty
     * list.
     */
    public static List<String> deCodeBundleInfo(String bundlesInfo) {
        List<String> result = null;
        ArrayList<String> resArr = new ArrayList<String>();
        if (!TextUtils.isEmpty(bundlesInfo)) {
            try {
                JSONObject object = new JSONObject(bundlesInfo);
                if (!object.has(BUNDLE_JSON_BUNDLES)) {
                    return result;
                }
                // getString returns an array value as its JSON text, so both real arrays and
                // strings holding arrays parse on the next line.
                String bundleStr = object.getString(BUNDLE_JSON_BUNDLES);
                if (TextUtils.isEmpty(bundleStr)) {
                    return result;
                }
                JSONArray arr = new JSONArray(bundleStr);
                int len = arr.length();
                if (len <= 0) {
                    return result;
                }
                String tempStr = null;
                for (int i = 0; i < len; i++) {
                    tempStr = arr.getString(i);
                    if (!TextUtils.isEmpty(tempStr)) {
                        JSONObject subObj = new JSONObject(tempStr);
                        if (subObj.has(FILE_NAME)) {
                            final String fileName = subObj.getString(FILE_NAME);
                            if (!TextUtils.isEmpty(fileName))
                                resArr.add(fileName);
                        }
                    }
                }
            } catch (JSONException e) {

            }
        }
        result = resArr;
        return result;
    }

    public static boolean isMultiCP() {
        return false;
    }

    private final static String BUNDLE_JSON_BUNDLES = "bundles";
    private final static String FILE_NAME = "fileName";

    /**
     * Returns bare file names, not full paths, of the .ajx files directly in the folder. A missing
     * folder gives an empty list, never null.
     */
    public static List<String> getLocalAjxFilesName(String path) {
        ArrayList<String> result = new ArrayList<String>();
        File f = new File(path);
        if (f.exists()) {
            String[] files = f.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".ajx");
                }
            });
            if (files != null && files.length > 0) {
                result.addAll(Arrays.asList(files));
            }
        }
        return result;
    }
}
