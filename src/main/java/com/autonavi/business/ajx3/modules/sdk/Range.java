package com.autonavi.business.ajx3.modules.sdk;

/**
 * Zoom levels, both ends included, in which an overlay is shown.
 */
public class Range {
    public double min;
    public double max;

    public Range(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public boolean inRange(double value) {
        // Both ends are included: Range(3, 20) accepts 3 and 20. When min exceeds max, nothing is
        // in range.
        return value >= min && value <= max;
    }
}
