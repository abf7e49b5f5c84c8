package com.amap.api.col.driver;

/**
 * One link of the navigation path: the route points it covers (startIndex to endIndex, shared
 * with the neighbouring links), its road class and its length in metres.
 */
public class LinkSegment {
    /**
     * Indices into the path's route points. A link's endIndex equals the next link's startIndex.
     */
    public final int startIndex;
    public final int endIndex;
    public final int roadType;
    public final int length;

    /**
     * Values are stored as given, and nothing checks their order.
     */
    public LinkSegment(int startIndex, int endIndex, int roadType, int length) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.roadType = roadType;
        this.length = length;
    }
}
