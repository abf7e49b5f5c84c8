/* Stand-in for the map SDK's heat map colour ramp (com.amap.api.maps.model): colours and the intensity fractions where each starts. */
package com.amap.api.maps.model;

public final class Gradient {
    private final int[] colors;
    private final float[] startPoints;

    /** The arrays must be non-empty and of the same length, with start points rising within 0..1. */
    public Gradient(int[] colors, float[] startPoints) {
        if (colors == null || startPoints == null || colors.length == 0 || colors.length != startPoints.length) {
            throw new IllegalArgumentException("colors and startPoints must be non-empty and of the same length");
        }
        for (int i = 0; i < startPoints.length; i++) {
            if (startPoints[i] < 0 || startPoints[i] > 1 || (i > 0 && startPoints[i] < startPoints[i - 1])) {
                throw new IllegalArgumentException("startPoints must rise within 0..1");
            }
        }
        this.colors = colors.clone();
        this.startPoints = startPoints.clone();
    }

    public int[] getColors() {
        return colors.clone();
    }

    public float[] getStartPoints() {
        return startPoints.clone();
    }
}
