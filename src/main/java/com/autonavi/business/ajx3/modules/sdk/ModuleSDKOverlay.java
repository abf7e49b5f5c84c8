/*
 * Exposes map overlay operations to AJX scripts as the "ajx.overlay" module, and most methods pass
 * their arguments straight to the shared MapViewOverlay singleton, which creates paints, points,
 * point items, lines, polygons and heatmaps and hands back integer ids. Methods marked sync return
 * their value to the script at once, so ids from the create calls can feed later calls such as
 * pointAddItem, overlayShow or the destroy calls. The module keeps only two pieces of its own
 * state: the polyline drawn by showRouteLine and the last RouteRequestTask built by previewRoute.
 * Route preview parses a JSON payload, turns its margins into pixels and hands a task to the top
 * NewMapActivity, while onModuleDestroy removes the route line and clears the singleton.
 */
package com.autonavi.business.ajx3.modules.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.ajx3.utils.AjxFileUtils;
import com.autonavi.business.sctx.RouteRequestTask;
import com.autonavi.business.sctx.SCTXUtil;
import com.autonavi.business.wing.AppLifecycleHandler;
import com.autonavi.foundation.utils.NetworkUtil;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;
import com.autonavi.minimap.ajx3.util.DimensionUtils;

import org.json.JSONException;
import org.json.JSONObject;

@AjxModule("ajx.overlay")
public final class ModuleSDKOverlay extends  AbstractModule {
    /**
     * Matches the name in the class annotation, which is the name scripts use to reach this
     * module.
     */
    public final static String MODULE_NAME = "ajx.overlay";
    private long mModuleFlag;
    /**
     * Holds the task from the latest previewRoute that had both end points; each such call
     * replaces it.
     */
    private RouteRequestTask mRouteRequestTask;

    /**
     * Stamps the module with its creation time in milliseconds.
     */
    public ModuleSDKOverlay(IAjxContext context) {
        super(context);
        mModuleFlag = System.currentTimeMillis();
    }

    /** The script's page has ended: what it drew and listened to goes. */
    @Override
    public void onModuleDestroy() {
        // The route line is held in this module's own field and not registered with MapViewOverlay
        // by this code, so it is removed on its own before the singleton is cleared.
        hideRouteLine();
        MapViewOverlay.getInstance().clear();
    }

    /** Events: onSingleTapUp, onLongPress, onPointOverlayClick, onEngineActionGesture, onMotionFinished, onMapAnimationFinished, onMapLevelChange. */
    @AjxMethod("addEventListener")
    public final void addEventListener(String eventName, JsFunctionCallback callback) {
        // Listeners are stored by event name, so removeEventListener takes only the name and drops
        // whatever callback was registered under it.
        MapViewOverlay.getInstance().addEventListener(eventName, callback);
    }

    @AjxMethod("removeEventListener")
    public final void removeEventListener(String eventName) {
        MapViewOverlay.getInstance().removeEventListener(eventName);
    }

    @AjxMethod("animateTo")
    public final void animateTo(double lon, double lat) {
        // Takes longitude first, while setMapCenter below takes latitude first; scripts must match
        // each order.
        MapViewOverlay.getInstance().animateTo(lon, lat);
    }

    @AjxMethod("setMapCenter")
    public final void setMapCenter(double lat, double lon) {
        MapViewOverlay.getInstance().setMapCenter(lat, lon);
    }

    /**
     * Returns the new paint id, which paintDestroy takes later; note that styles and uid swap
     * places when they are forwarded.
     */
    @AjxMethod(value = "paintCreate", invokeMode = "sync")
    public final int paintCreate(String color, double width, String styles, String uid) {

        // The overlay reads the node id (or png) before the style JSON.
        return MapViewOverlay.getInstance().paintCreate(getContext(),color, width, uid, styles);
    }

    @AjxMethod("paintDestroy")
    public final void paintDestroy(int paintId) { MapViewOverlay.getInstance().paintDestroy(paintId); }

    @AjxMethod("pointItemRemoveAnimation")
    public final void pointItemRemoveAnimation(int itemId) {

    }

    /**
     * Returns an item id; an item is shown once it is attached to a point through pointAddItem or
     * pointAddItems.
     */
    @AjxMethod(value = "pointItemCreate", invokeMode = "sync")
    public final int pointItemCreate(String media) {
        return MapViewOverlay.getInstance().pointItemCreate(media);
    }

    @AjxMethod("pointItemDestroy")
    public final void pointItemDestroy(int itemId) {
        MapViewOverlay.getInstance().pointItemDestroy(itemId);
    }

    @AjxMethod("pointItemHide")
    public final void pointItemHide(int pointId, int itemId, int hide) {
        MapViewOverlay.getInstance().pointItemHide(pointId, itemId, hide);
    }

    @AjxMethod("pointItemUpdate")
    public final void pointItemUpdate(int pointId, int itemId, String media) {
        MapViewOverlay.getInstance().pointItemUpdate(pointId, itemId, media);
    }

    /**
     * coordType sets how x and y are read, and pointItemGetPosition takes the same kind of flag
     * for its result.
     */
    @AjxMethod("pointItemSetPosition")
    public final void pointItemSetPosition(int pointId, double x, double y, double alt, int coordType) {
        MapViewOverlay.getInstance().pointItemSetPosition(pointId, x, y, alt, coordType);
    }

    @AjxMethod(value = "pointItemGetPosition", invokeMode = "sync")
    public final Object[] pointItemGetPosition(int pointId, int coordType) {
        // Returns an Object array so the position can be sent back to the script as an array.
        return MapViewOverlay.getInstance().pointItemGetPosition(pointId, coordType);
    }

    @AjxMethod("pointItemSetAngle")
    public final void pointItemSetAngle(int itemId, double angle) {
        MapViewOverlay.getInstance().pointItemSetAngle(itemId, angle);
    }

    @AjxMethod(value = "pointItemGetAngle", invokeMode = "sync")
    public final double pointItemGetAngle(int itemId) {
        return MapViewOverlay.getInstance().pointItemGetAngle(itemId);
    }

    @AjxMethod("pointItemSetPriority")
    public final void pointItemSetPriority(int itemId, int priority) {
        MapViewOverlay.getInstance().pointItemSetPriority(itemId, priority);
    }

    @AjxMethod(value = "pointItemGetPriority", invokeMode = "sync")
    public final int pointItemGetPriority(int itemId) {
        return MapViewOverlay.getInstance().pointItemGetPriority(itemId);
    }

    /**
     * Returns the id of a point that holds items; create the point and its items first, then link
     * them.
     */
    @AjxMethod(value = "pointCreate", invokeMode = "sync")
    public final int pointCreate(String media) {
        return MapViewOverlay.getInstance().pointCreate(media);
    }

    @AjxMethod("pointDestroy")
    public final void pointDestroy(int pointId) {
        MapViewOverlay.getInstance().pointDestroy(pointId);
    }

    @AjxMethod("pointAddItem")
    public final void pointAddItem(int pointId, int itemId) {
        MapViewOverlay.getInstance().pointAddItem(pointId, itemId);
    }

    @AjxMethod("pointAddItems")
    public final void pointAddItems(int pointId, int[] items) {
        MapViewOverlay.getInstance().pointAddItems(pointId,items);
    }

    @AjxMethod("pointItemAddSmoothMoveAnimation")
    public final void pointItemAddSmoothMoveAnimation(int itemId, double fromX, double fromY, double toX, double toY, int duration) {
        // Both the start and end positions are passed in, so the move does not read the item's
        // current position here.
        MapViewOverlay.getInstance().pointItemAddSmoothMoveAnimation(itemId, fromX, fromY, toX, toY, duration);
    }

    @AjxMethod("pointItemAddRotateAnimation")
    public final void pointItemAddRotateAnimation(int itemId, double fromAngle, double toAngle, int duration, int animCurveType) {
        MapViewOverlay.getInstance().pointItemAddRotateAnimation(itemId, fromAngle, toAngle, duration, animCurveType);
    }

    @AjxMethod("pointRemoveItem")
    public final void pointRemoveItem(int pointId, int itemId) {
        MapViewOverlay.getInstance().pointRemoveItem(pointId, itemId);
    }

    @AjxMethod("pointRemoveItems")
    public final void pointRemoveItems(int pointId, int[] items) {
        MapViewOverlay.getInstance().pointRemoveItems(pointId, items);
    }

    @AjxMethod("pointHighlight")
    public final void pointHighlight(int pointId, int itemId, String media) {
        // Highlighting is set per point and item, and pointGetHighlightedItem reports which item
        // of the point is highlighted.
        MapViewOverlay.getInstance().pointHighlight(pointId, itemId, media);
    }

    @AjxMethod("pointUnHighlight")
    public final void pointUnHighlight(int pointId, int itemId, String media) {
        MapViewOverlay.getInstance().pointUnHighlight(pointId, itemId, media);
    }

    @AjxMethod(value = "pointGetHighlightedItem", invokeMode = "sync")
    public final int pointGetHighlightedItem(int pointId) {
        return MapViewOverlay.getInstance().pointGetHighlightedItem(pointId);
    }

    @AjxMethod(value = "lineCreate", invokeMode = "sync")
    public final int lineCreate(String media) {
        // Returns a line id; lineRemoveItem and getlineBound then work on that line.
        return MapViewOverlay.getInstance().lineCreate(media);
    }

    @AjxMethod("lineDestroy")
    public final void lineDestroy(int lineId) { MapViewOverlay.getInstance().lineDestroy(lineId); }

    @AjxMethod("lineRemoveItem")
    public final void lineRemoveItem(int itemId, int index) { MapViewOverlay.getInstance().lineRemoveItem(itemId, index); }

    @AjxMethod(value = "getlineBound", invokeMode = "sync")
    public final Object[] getlineBound(int itemId) {
        return MapViewOverlay.getInstance().getlineBound(itemId);
    }

    @AjxMethod(value = "polygonCreate", invokeMode = "sync")
    public final int polygonCreate(String media) {
        return MapViewOverlay.getInstance().polygonCreate(media);
    }

    @AjxMethod("polygonDestroy")
    public final void polygonDestroy(int poygonId) {
        MapViewOverlay.getInstance().polygonDestroy(poygonId);
    }

    @AjxMethod("overlayShow")
    public final void overlayShow(int overlay) {
        // Any overlay id can be looked up here; an unknown id gives null and the call does
        // nothing.
        IOverlay overlayList = MapViewOverlay.getInstance().findOverlay(overlay);
        if(overlayList != null){
            overlayList.show();
        }
    }

    @AjxMethod("overlayHide")
    public final void overlayHide(int overlay) {
        IOverlay iOverlay = MapViewOverlay.getInstance().findOverlay(overlay);
        if(iOverlay != null){
            iOverlay.hide();
        }
    }

    @AjxMethod("overlayMaxDisplayLevel")
    public final void overlayMaxDisplayLevel(int overlayId, double level) {
        // The max and min display levels are set one at a time, each by overlay id.
        MapViewOverlay.getInstance().overlayMaxDisplayLevel(overlayId,level);
    }

    @AjxMethod("overlayMinDisplayLevel")
    public final void overlayMinDisplayLevel(int overlayId, double level) {
        MapViewOverlay.getInstance().overlayMinDisplayLevel(overlayId, level);
    }

    @AjxMethod(value = "clearAll")
    public final void clearAll() {
        MapViewOverlay.getInstance().clearAllOverlay();
        // The route line is outside the set that clearAllOverlay works on in this code, so it is
        // removed as well.
        hideRouteLine();
    }
    /**
     * Only the most recent route line is kept; a second showRouteLine replaces the first.
     */
    private Polyline mRouteLine;
    @AjxMethod(value = "showRouteLine")
    public final void showRouteLine(String media) {
        // The old polyline is removed from the map before its reference is overwritten; otherwise
        // it would stay drawn with nothing left to remove it.
        hideRouteLine();
        // SCTXUtil draws the line on the SDK map from the media string and returns the Polyline,
        // which is kept so it can be removed later.
        mRouteLine = SCTXUtil.showRouteLine(MapViewOverlay.getInstance().getSDKMap(), media);
    }

    @AjxMethod(value = "hideRouteLine")
    public final void hideRouteLine() {
        // Clearing the field after removal means repeated calls, as from clearAll then
        // onModuleDestroy, do nothing.
        if (mRouteLine != null) {
            mRouteLine.remove();
            mRouteLine = null;
        }
    }

    @AjxMethod(value = "isIntersectCircle", invokeMode = "sync")
    public final boolean isIntersectCircle(String media, int Radius, int longX, int Latitude){
        return false;
    }

    @AjxMethod(value = "isIntersectRect", invokeMode = "sync")
    public final boolean isIntersectCircle(String media, int Height, int longX, int Latitude, int Width){
        return false;
    }

    @AjxMethod(value = "routeCreate", invokeMode = "sync")
    public final int routeCreate(String media) {
        return 1;
    }

    @AjxMethod("addRouteItem")
    public final void addRouteItem(int lineId, int itemId, String media) {
    }

    @AjxMethod("routeClearAll")
    public final void routeClearAll(int lineId) {
    }

    @AjxMethod("routeDestroy")
    public final void routeDestroy(int lineId) {
    }

    @AjxMethod(value = "addHeatmap", invokeMode = "sync")
    public final void addHeatmap(String param) {
        // Only one heatmap is handled through this module, since removeHeatmap takes no id.
        MapViewOverlay.getInstance().addHeatmap(param);
    }

    @AjxMethod(value = "getHeatmapValue", invokeMode = "sync")
    public final String getHeatmapValue(String param) {
        return MapViewOverlay.getInstance().getHeatmapValue(param);
    }

    @AjxMethod(value = "removeHeatmap", invokeMode = "sync")
    public final void removeHeatmap() {
        MapViewOverlay.getInstance().removeHeatmap();
    }

    @AjxMethod("previewRoute")
    public final void previewRoute(String startPointData) {
        // Each preview gets a fresh timestamp as its flag, not the module's creation time.
        long moduleFlag = System.currentTimeMillis();
        Activity activity = AppLifecycleHandler.getTopActivity();
        // If the top activity is not a NewMapActivity, the call is ignored.
        if (activity instanceof NewMapActivity) {
            extractPreviewRouteDataAndStartPreview((NewMapActivity)activity, moduleFlag, startPointData);
        }
    }

    @AjxMethod("clearRoute")
    public final void clearRoute() {
       // A fresh timestamp is passed as the flag for cancelling the route search in the map
       // activity.
       long moduleFlag = System.currentTimeMillis();
        Activity activity = AppLifecycleHandler.getTopActivity();
        if (activity instanceof NewMapActivity) {
            NewMapActivity mapActivity = (NewMapActivity)activity;
            mapActivity.cancelRouteSearchTask(moduleFlag);
        }
    }

    /**
     * Expects JSON such as
     * {"pickUpPos":{"lon":116.4,"lat":39.9,"icon":"a.png"},"endPos":{...},"marginTop":100,"isNeedLine":"1"},
     * and starts a preview only when both positions are valid.
     */
    private void extractPreviewRouteDataAndStartPreview(NewMapActivity newMapActivity, long moduleFlag, String startPointData) {
        LatLng startPoint = null;
        LatLng endPoint = null;
        Bitmap startIcon = null;
        Bitmap endIcon = null;
        String startIconPic;
        String endIconPic;
        int standardTop;
        int standardBottom;
        int standardLeft;
        int standardRight;
        try {
            JSONObject routePreviewData = new JSONObject(startPointData);
            JSONObject startData = routePreviewData.optJSONObject("pickUpPos");
            if (startData != null) {
                double startLon = startData.optDouble("lon");
                double startLat = startData.optDouble("lat");
                startIconPic = startData.optString("icon");
                // optDouble gives NaN for a missing key and NaN > 0 is false, so a missing, zero
                // or negative coordinate leaves the point null.
                if (startLon > 0 && startLat > 0) {
                    startPoint = new LatLng(startLat, startLon);
                }

                // optString gives an empty string for a missing icon, so no image is loaded and
                // the icon stays null.
                if (!TextUtils.isEmpty(startIconPic)) {
                    startIcon = AjxFileUtils.getImage(getContext(), startIconPic);
                }
            }

            JSONObject endData = routePreviewData.optJSONObject("endPos");
            if (endData != null) {
                double endLon = endData.optDouble("lon");
                double endLat = endData.optDouble("lat");
                endIconPic = endData.optString("icon");
                if (endLat > 0 && endLon > 0) {
                    endPoint = new LatLng(endLat, endLon);
                }
                if (!TextUtils.isEmpty(endIconPic)) {
                    endIcon = AjxFileUtils.getImage(getContext(), endIconPic);
                }
            }
            // optInt gives 0 for a missing margin.
            standardLeft = routePreviewData.optInt("marginLeft");
            standardTop = routePreviewData.optInt("marginTop");
            standardRight = routePreviewData.optInt("marginRight");
            standardBottom = routePreviewData.optInt("marginBottom");
            String isNeedLine = routePreviewData.optString("isNeedLine");
            // With either point missing, no task is built and the previous mRouteRequestTask stays
            // as it was.
            if (startPoint != null && endPoint != null) {
                // A line is asked for only when the network is up and isNeedLine is exactly "1".
                // Top and bottom get 50 extra standard units before conversion, so marginTop 100
                // becomes standardUnitToPixel(150).
                mRouteRequestTask = new RouteRequestTask(NetworkUtil.isNetworkConnected() && "1".contentEquals(isNeedLine),
                        moduleFlag, startPoint, endPoint, startIcon, endIcon,
                        DimensionUtils.standardUnitToPixel(standardLeft), DimensionUtils.standardUnitToPixel(standardTop + 50),
                        DimensionUtils.standardUnitToPixel(standardRight), DimensionUtils.standardUnitToPixel(standardBottom + 50));
                // The activity receives the same task object that is kept in mRouteRequestTask.
                newMapActivity.showInitDriverRoute(mRouteRequestTask);
            }

        } catch (JSONException e) {
            // A malformed payload is only logged, and no preview is shown.
            e.printStackTrace();
        }
    }
}
