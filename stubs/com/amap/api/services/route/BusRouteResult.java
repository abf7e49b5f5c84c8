/* Stand-in for the search SDK's transit route answer (com.amap.api.services.route): transit search is not
 * offered by this stand-in, so no instance is ever made; the type exists for the search listener. */
package com.amap.api.services.route;

public class BusRouteResult {
    private BusRouteResult() {
    }
}
