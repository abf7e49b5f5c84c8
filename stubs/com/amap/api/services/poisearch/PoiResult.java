/* Stand-in for the search SDK's POI search answer (com.amap.api.services.poisearch): the query it answers; it has no items, as there is no POI data. */
package com.amap.api.services.poisearch;

public class PoiResult {
    private final PoiSearch.Query query;

    PoiResult(PoiSearch.Query query) {
        this.query = query;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }
}
