/* Stand-in for the search SDK's POI search (com.amap.api.services.poisearch). There is no POI data here: a
 * search answers with its own query and no items. */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;

public class PoiSearch {
    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageNum = 1;
        private int pageSize = 20;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return keyword;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    private final Query query;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    /** Throws AMapException when neither keyword nor category is given. */
    public PoiResult searchPOI() throws AMapException {
        if (query == null || (isEmpty(query.getQueryString()) && isEmpty(query.getCategory()))) {
            throw new AMapException("keyword or category required", AMapException.CODE_AMAP_INVALID_PARAMS);
        }
        // Page number and size go unread here, unlike the real paged search.
        return new PoiResult(query);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
