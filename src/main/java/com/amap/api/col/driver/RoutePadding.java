package com.amap.api.col.driver;

/** Screen margins in pixels kept free when the map zooms to the route. */
public class RoutePadding {
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    /**
     * Arguments go left, right, top, bottom. This is not clockwise order, and no value is checked.
     */
    public RoutePadding(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public int getLeft() { return left; }
    public int getRight() { return right; }
    public int getTop() { return top; }
    public int getBottom() { return bottom; }
}
