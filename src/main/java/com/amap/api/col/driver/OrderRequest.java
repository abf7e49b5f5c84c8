package com.amap.api.col.driver;

/** An exchange message sent over the push channel's token: it adds the order status, route type and protocol version. */
public class OrderRequest extends ExchangeMessage {
    /**
     * Plain public fields that the sender sets directly; nothing here checks them.
     */
    public String status;
    public int routeType;
    public int version;
}
