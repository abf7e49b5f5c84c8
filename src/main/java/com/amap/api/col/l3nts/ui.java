/*
 * Draws way-point markers on an AMap and keeps track of them so they can be removed later. The
 * constructor picks the start, end and normal icons from the route overlay options. It falls back
 * to bundled asset images when wy.a rejects a descriptor. a(list, force) adds one marker for each
 * way point that qualifies and records it in the list. a() removes and forgets every recorded
 * marker. b() does the same and then recycles the start and end icons.
 */
package com.amap.api.col.l3nts;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.WayPointInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ui {
    /**
     * Holds the markers added by a(list, force). Each call appends to it, so markers from earlier
     * calls stay on the map until a() removes them and clears the list.
     */
    private List<Marker> a;
    private AMap b;
    private RouteOverlayOptions c;
    private BitmapDescriptor d;
    private BitmapDescriptor e;
    private BitmapDescriptor f;

    /**
     * When options is null, no icon is resolved and a(list, force) returns at once, so no markers
     * are ever drawn.
     */
    public ui(AMap map, RouteOverlayOptions options) {
        this.a = new ArrayList();
        this.b = map;
        this.c = options;
        if (this.c != null) {
            this.d = options.getStartWayPointDescriptor();
            if (!wy.a(this.d)) {
                this.d = BitmapDescriptorFactory.fromAsset("kstart.png");
            }

            this.e = options.getEndWayPointDescriptor();
            if (!wy.a(this.e)) {
                this.e = BitmapDescriptorFactory.fromAsset("kend.png");
            }

            this.f = options.getNormalWayPointDescriptor();
            if (!wy.a(this.f)) {
                this.f = BitmapDescriptorFactory.fromAsset("amap_sctx_waypoint.png");
            }
        }

    }

    /**
     * Way points flagged by h() or f() are skipped unless force is true. Way points whose d() is
     * 0, or whose j() is true, are always skipped, even with force.
     */
    public final void a(List<tj> wayPoints, boolean force) {
        if (this.c != null && this.c.isWayPointVisible() && wayPoints != null && wayPoints.size() > 0) {
            for(int i = 0; i < wayPoints.size(); ++i) {
                tj wayPoint;
                if (!(wayPoint = (tj)wayPoints.get(i)).h() || force) {
                    if (!wayPoint.f() || force) {
                        if (wayPoint.d() != 0) {
                            if (!wayPoint.j()) {
                                BitmapDescriptor icon = null;
                                float anchorX = this.c.getWayPointAnchorX();
                                float anchorY = this.c.getWayPointAnchorY();
                                WayPointInfo.Style style;
                                // A valid per-point style replaces both the icon and the anchor
                                // from the options. Otherwise type 0 takes the start icon, type 1
                                // the end icon, and any other type the normal icon, all using the
                                // options' anchor.
                                boolean hasStyle = (style = wayPoint.getStyle()) != null && style.isValid();
                                if (hasStyle) {
                                    icon = wayPoint.getStyle().getIcon();
                                    anchorX = wayPoint.getStyle().getAnchorX();
                                    anchorY = wayPoint.getStyle().getAnchorY();
                                } else if (wayPoint.getType() == 0) {
                                    icon = this.d;
                                } else if (wayPoint.getType() == 1) {
                                    icon = this.e;
                                } else {
                                    icon = this.f;
                                }

                                Marker marker;
                                (marker = this.b.addMarker((new MarkerOptions()).icon(icon).position(wayPoint.getPosition()).anchor(anchorX, anchorY))).setObject(wayPoint.k());
                                this.a.add(marker);
                            }
                        }
                    }
                }
            }

        }
    }

    public final void a() {
        if (this.a != null && this.a.size() > 0) {
            Iterator iterator = this.a.iterator();

            while(iterator.hasNext()) {
                Marker marker;
                (marker = (Marker)iterator.next()).remove();
            }

            this.a.clear();
        }
    }

    /**
     * Removes all markers first, then recycles the start and end icons, so it is meant to be
     * called once the overlay is no longer used.
     */
    public final void b() {
        this.a();
        if (this.d != null) {
            this.d.recycle();
        }

        if (this.e != null) {
            this.e.recycle();
        }

    }
}
