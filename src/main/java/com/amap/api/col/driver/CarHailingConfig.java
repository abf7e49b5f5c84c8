/*
 * Collects what the navigation engine is told about a ride and renders it as XML in toString: the
 * caller's extra text, the chosen route id and the trace points so far. Every method is
 * synchronized on the instance, so toString sees a consistent set of fields while other threads
 * update them.
 */
package com.amap.api.col.driver;

import com.amap.sctx.trace.SCTXTraceLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the navigation engine is told about the ride (its online car-hailing XML): the caller's
 * extra text, the route the passenger chose and the trace driven so far.
 */
public class CarHailingConfig {
    private String extraInfo;
    private String routeId;
    /**
     * A list owned by this object: setHistoryPoints copies the elements in, so later changes to
     * the caller's list do not show up here.
     */
    private final List<SCTXTraceLocation> historyPoints = new ArrayList<>();

    public synchronized void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public synchronized void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public synchronized void setHistoryPoints(List<SCTXTraceLocation> points) {
        historyPoints.clear();
        // A null list leaves the history empty.
        if (points != null) {
            historyPoints.addAll(points);
        }
    }

    public synchronized void clear() {
        extraInfo = null;
        routeId = null;
        historyPoints.clear();
    }

    @Override
    public synchronized String toString() {
        // With nothing set the result is just "<carhailing></carhailing>".
        StringBuilder sb = new StringBuilder("<carhailing>");
        if (extraInfo != null) {
            sb.append("<extra>").append(escape(extraInfo)).append("</extra>");
        }
        if (routeId != null) {
            sb.append("<routeid>").append(escape(routeId)).append("</routeid>");
        }
        if (!historyPoints.isEmpty()) {
            sb.append("<history>");
            for (SCTXTraceLocation p : historyPoints) {
                // Null entries are left out of the XML.
                if (p != null) {
                    // Locale.US keeps a dot as the decimal separator on any device; a longitude of
                    // 116.4 becomes "116.400000".
                    sb.append(String.format(Locale.US, "<p lon=\"%.6f\" lat=\"%.6f\" dir=\"%.1f\" speed=\"%.1f\" time=\"%d\"/>",
                            p.getLongitude(), p.getLatitude(), p.getBearing(), p.getSpeed(), p.getTime()));
                }
            }
            sb.append("</history>");
        }
        return sb.append("</carhailing>").toString();
    }

    private static String escape(String text) {
        // "&" is replaced first so the entities made by the later replacements are not escaped
        // again; "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
