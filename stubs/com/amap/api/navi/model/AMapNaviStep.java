/* Stand-in for the navigation SDK's route step (com.amap.api.navi.model): its links, length in metres and time in seconds. */
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviStep {
    private final List<AMapNaviLink> links;
    private final int length;
    private final int time;

    public AMapNaviStep(List<AMapNaviLink> links, int length, int time) {
        this.links = links;
        this.length = length;
        this.time = time;
    }

    public List<AMapNaviLink> getLinks() {
        return links;
    }

    public int getLength() {
        return length;
    }

    public int getTime() {
        return time;
    }
}
