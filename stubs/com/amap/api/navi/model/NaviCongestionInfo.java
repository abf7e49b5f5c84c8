/* Stand-in for a navigation SDK event payload (com.amap.api.navi.model): the stand-in engine has no data
 * of this kind and never sends it; the type exists for the listener interface. */
package com.amap.api.navi.model;

public class NaviCongestionInfo {
    private NaviCongestionInfo() {
    }
}
