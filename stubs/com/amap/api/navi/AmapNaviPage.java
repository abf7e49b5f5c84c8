/* Stand-in for the navigation SDK's navigation page entry (com.amap.api.navi): opens AmapRouteActivity for a
 * request and keeps the request and its callback for it; closes it again. */
package com.amap.api.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    private AmapNaviParams params;
    private INaviInfoCallback callback;
    private AmapRouteActivity page;

    private AmapNaviPage() {
    }

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        this.params = params;
        this.callback = callback;
        Intent intent = new Intent(context, AmapRouteActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Closes the open page, if any; the page tells the callback that it exits. */
    public void exitRouteActivity() {
        if (page != null) {
            page.finishByHost();
        }
    }

    AmapNaviParams getParams() {
        return params;
    }

    INaviInfoCallback getCallback() {
        return callback;
    }

    void setPage(AmapRouteActivity page) {
        this.page = page;
    }
}
