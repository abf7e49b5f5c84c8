package com.amap.api.col.driver;

/**
 * A stretch of the route points, from startIndex to endIndex, that has one traffic status
 * (the link traffic status of the navigation path; -1 when unknown).
 */
public class RouteSegment {
    public final int startIndex;
    public final int endIndex;
    public final int status;

    /**
     * Fields are final, so a segment never changes after construction. Indices and status are not
     * checked.
     */
    public RouteSegment(int startIndex, int endIndex, int status) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.status = status;
    }
}
