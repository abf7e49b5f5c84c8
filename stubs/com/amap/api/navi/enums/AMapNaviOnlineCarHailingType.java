/* Stand-in for the navigation SDK's ride-hailing leg type (com.amap.api.navi.enums). */
package com.amap.api.navi.enums;

public enum AMapNaviOnlineCarHailingType {
    NONE, PICKUP, TRANSPORT
}
