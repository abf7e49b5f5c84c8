/* Stand-in for the instant-messaging SDK (com.alibaba.android.ark), see AIMManager: media address helper. */
package com.alibaba.android.ark;

public class AIMMediaService {
    /** The part of a media address that stays the same between fetches: the address without query or fragment. */
    public String GetUrlConstantPart(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }
}
