/* Stand-in for the AJX3 JavaScript engine's path helpers for script resource URLs. */
package com.autonavi.minimap.ajx3.util;

import java.util.ArrayList;
import java.util.List;

public class PathUtils {

    /** The url without its "scheme://" part. */
    public static String getNoSchemeUrl(String url) {
        if (url == null) {
            return null;
        }
        int i = url.indexOf("://");
        return i >= 0 ? url.substring(i + 3) : url;
    }

    /**
     * Tidies a resource url from a script: trims it, gives "//host/..." the http scheme and an
     * absolute file path the file scheme; other urls stay as they are.
     */
    public static String preProcessUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (u.startsWith("//")) {
            return "http:" + u;
        }
        if (u.startsWith("/")) {
            return "file://" + u;
        }
        return u;
    }

    /** Resolves ref against the folder dir (ending with "/"), removing "." and ".." segments. */
    public static String processPath(String dir, String ref) {
        if (ref == null) {
            return null;
        }
        String base = ref.startsWith("/") || dir == null ? "" : dir;
        String joined = base + ref;
        int schemeEnd = joined.indexOf("://");
        String prefix = schemeEnd >= 0 ? joined.substring(0, schemeEnd + 3) : "";
        String path = joined.substring(prefix.length());
        List<String> out = new ArrayList<>();
        for (String seg : path.split("/", -1)) {
            if (seg.equals("..")) {
                if (!out.isEmpty()) {
                    out.remove(out.size() - 1);
                }
            } else if (!seg.equals(".") && !(seg.isEmpty() && !out.isEmpty())) {
                out.add(seg);
            }
        }
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < out.size(); i++) {
            sb.append(i > 0 ? "/" : "").append(out.get(i));
        }
        return sb.toString();
    }
}
