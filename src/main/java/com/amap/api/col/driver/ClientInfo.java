package com.amap.api.col.driver;

/** Client identity sent on the websocket: the service-provider code and the device/version tag. */
public final class ClientInfo {
    private final String spcode;
    private final String div;

    /**
     * Both values are kept as given. CommonUtils.getClientInfo passes "sctx" and "ANDH" plus the
     * SDK version.
     */
    public ClientInfo(String spcode, String div) {
        this.spcode = spcode;
        this.div = div;
    }

    public String getSpcode() {
        return spcode;
    }

    public String getDiv() {
        return div;
    }
}
