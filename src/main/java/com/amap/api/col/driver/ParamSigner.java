package com.amap.api.col.driver;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/** Builds the text that request signatures are computed over: the parameters sorted by name. */
public final class ParamSigner {
    /** "a=1&b=2" with the names in order and the values as given. */
    public static String sign(Map<String, String> params) {
        // Null or empty params give an empty string.
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // The TreeMap copy sorts by String order without touching the caller's map. The order
            // is case-sensitive, so "B" comes before "a", and a null name throws.
            for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is written as empty: {b=null, a=1} gives "a=1&b=".
                sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
            }
        }
        return sb.toString();
    }

    /** Like sign, with the values URL-encoded. */
    public static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // Only values are encoded, not names: {q="a b"} gives "q=a+b".
                    sb.append(e.getKey()).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            } catch (Exception e) {
                // On any failure the unencoded text is returned, so the caller still gets a
                // result.
                return sign(params);
            }
        }
        return sb.toString();
    }
}
