/* Stand-in for the navigation SDK's route calculation outcome (com.amap.api.navi.model): error code (0 for
 * success), its detail, the kind of calculation and the ids of the routes made. */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;
    private final String errorDetail;
    private final int calcRouteType;
    private final int[] routeid;

    public AMapCalcRouteResult(int errorCode, String errorDetail, int calcRouteType, int[] routeid) {
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
        this.calcRouteType = calcRouteType;
        this.routeid = routeid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public int getCalcRouteType() {
        return calcRouteType;
    }

    public int[] getRouteid() {
        return routeid;
    }
}
