/* Stand-in for the navigation SDK's vehicle kind of the navigation page (com.amap.api.navi). */
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER, WALK, RIDE
}
