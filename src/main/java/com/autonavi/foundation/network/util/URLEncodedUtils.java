/*
 * Joins name=value pairs into one encoded string for a query or a form body.
 */
package com.autonavi.foundation.network.util;

import com.autonavi.foundation.network2.apachehttp.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public final class URLEncodedUtils {

    private URLEncodedUtils() {
    }

    /** The pairs as "a=1&b=2", names and values URL-encoded in the charset; null values as "a". */
    public static String format(List<NameValuePair> pairs, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : pairs) {
                // The separator goes before every pair but the first, so an empty list gives an
                // empty string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), charset));
                if (pair.getValue() != null) {
                    // URLEncoder turns spaces into "+", so ("q", "a b") and ("x", null) give
                    // "q=a+b&x".
                    sb.append('=').append(URLEncoder.encode(pair.getValue(), charset));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name surfaces as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }
}
