/*
 * Builds an HTTP proxy from the JVM's proxy system properties, or returns null when no host is
 * set.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;

/** The HTTP proxy set for the device ("http.proxyHost"/"http.proxyPort"), or null. */
public final class ProxyUtils {
    public static Proxy getProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // The port stays 80 when the property is absent or not a number; for example, "abc" gives
        // 80.
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            // keep 80
        }
        // createUnresolved performs no DNS lookup here and leaves the host name to be resolved
        // when the proxy is used.
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}
