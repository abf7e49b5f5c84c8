/*
 * Collects version information for the bundled SDKs and the Ajx engine. getSdkVersions returns a
 * JSON object keyed by component name. getAjx3Version returns a text block with one labelled line
 * each for the engine, the bundle, MagicMirror, the base bundle versions and any patch versions.
 */
package com.autonavi.business.ae;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.SearchUtils;
import com.amap.sctx.SCTXConfig;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;

import org.json.JSONObject;

public class AEUtil {

    public static final boolean IS_AE = true;

    public static final boolean IS_DEBUG = false;

    /**
     * Unlike the two constants above, this flag is not final and can be changed at runtime.
     */
    public static boolean isAjx3Debug = false;


    public static String getSdkVersions () {
        JSONObject versionjson = new JSONObject();
        // All puts share one try block. If a lookup throws, keys added before it are kept and
        // later ones are lost; a failure at Navi, for example, returns only SCTX and Map.
        try {
            versionjson.put("SCTX", com.amap.sctx.SCTXConfig.getVersion());
            versionjson.put("Map", MapsInitializer.getVersion());
            versionjson.put("Navi", AMapNavi.getVersion());
            versionjson.put("Search", SearchUtils.getVersion());
            // A PayTask is built on the current top activity only to read the payment SDK version.
            PayTask payTask = new PayTask(AMapAppGlobal.getTopActivity());
            String versionName = payTask.getVersion();
            versionjson.put("alipay", versionName);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return versionjson.toString();
    }

    private static String getAjx3Version() {
        String baseVersion = null;
        StringBuffer buffer = new StringBuffer();
        buffer.append("\najx\u5f15\u64ce\u7248\u672c\u53f7: " + Ajx.getInstance().getAjxEngineVersion());
        if (!TextUtils.isEmpty("10.10.208.37.41")) {
            buffer.append("\najx aar\u7248\u672c\u53f7: 10.10.208.37.41");
        }
        buffer.append("\najx MagicMirror\u7248\u672c\u53f7: " + Ajx.getInstance().getAjxMagicMirrorVersion());
        if (TextUtils.isEmpty(null)) {
            baseVersion = AjxFileInfo.getAllAjxFileBaseVersion();
            if (!TextUtils.isEmpty(baseVersion)) {
                // A newline follows each semicolon, so "a;b" becomes "a;" and "b" on separate
                // lines.
                baseVersion = baseVersion.replaceAll(";", ";\n");
            }
        }
        // If no base version was found, baseVersion is still null here and is appended as the text
        // null.
        buffer.append("\nbase ajx\u7248\u672c\u53f7: " + baseVersion);
        String allAjxLatestPatchVersion = AjxFileInfo.getAllAjxLatestPatchVersion();
        if (!TextUtils.isEmpty(allAjxLatestPatchVersion)) {
            buffer.append("\ndiff ajx\u7248\u672c\u53f7: " + allAjxLatestPatchVersion.replaceAll(";", ";\n"));
        }
        return buffer.toString();
    }
}
