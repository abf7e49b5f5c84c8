/*
 * Defines what HttpDispatcher reads to send a request. Subclasses supply the URL, parameters,
 * headers, body and SDK name. This class holds the connect and read timeouts in ms (20000 by
 * default) and an optional proxy, through final setters and getters.
 */
package com.amap.api.col.driver;

import java.net.Proxy;
import java.util.Map;

/** What HttpDispatcher needs to send a request: address, parameters, headers, body and timeouts. */
public abstract class BaseRequestConfig {
    private int connectionTimeout = 20000;
    private int soTimeout = 20000;
    /**
     * Stays null until it is set; BaseRequest.execute sets it from ProxyUtils before each send.
     */
    private Proxy proxy;

    public abstract String getURL();

    public abstract Map<String, String> getParams();

    public abstract Map<String, String> getRequestHead();

    public abstract byte[] getEntityBytes();

    public abstract String getSDKName();

    public final void setConnectionTimeout(int timeout) {
        this.connectionTimeout = timeout;
    }

    public final void setSoTimeout(int timeout) {
        this.soTimeout = timeout;
    }

    public final void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public final int getConnectionTimeout() {
        return connectionTimeout;
    }

    public final int getSoTimeout() {
        return soTimeout;
    }

    public final Proxy getProxy() {
        return proxy;
    }
}
