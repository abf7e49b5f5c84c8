/*
 * Runs the passenger side's network work on the shared xa executor. This covers route and track
 * queries, way-point uploads, position uploads, route calculation before a trip and uploading the
 * selected route. Each task hands its result, or an error result built from an sy exception, to
 * the inherited a(code, object, flag, delay) with a fixed numeric code. Push messages and route
 * search callbacks are turned into codes on the same path. a(Context) must run before a(LatLng,
 * LatLng, boolean), or route searches do nothing.
 */
package com.amap.api.col.l3nts;

import android.content.Context;
import android.util.Pair;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.sctx.SCTXConfig;

import java.util.List;

public final class uk extends um {
    /**
     * Route searcher created by a(Context). Its results come back through the inner class a as
     * codes 2005 and 2001.
     */
    private vf e;

    public uk(Context context) {
        super(context);
        this.d = false;
    }

    public final void a(Context context) {
        this.e = new vf(context);
        this.e.a(new uk.a());
    }

    public final void a(LatLng from, LatLng to, boolean flag) {
        if (this.e != null) {
            this.e.a(from, to, flag);
        }

    }

    /**
     * Synchronized only while the task is queued; the query itself runs on the executor. It does
     * nothing when the inherited field a is null.
     */
    public final synchronized void a(final vr request) {
        if (this.a != null) {
            try {
                xa.a().a(new Runnable() {
                    public final void run() {
                        vt result = null;

                        try {

                            try {
                                vs query = new vs(uk.this.a, request);
                                // result is assigned before the history lookup, so a later failure
                                // still posts the route result rather than an empty one.
                                vt queryResult = result = (vt)query.e();
                                vu update = queryResult.g;
                                List pointList=null;
                                if (request.g() && update != null && uk.this.b!=null) {
                                    // The history track is fetched only when the update's j is 3
                                    // and it has at least one way point in c.
                                    if(update.j == 3 && update.c!=null && update.c.size()>0) {
                                        String endTime = update.i;
                                        // An empty end time means "up to now". A start of 0 in the
                                        // request falls back to the update's n, and if that is
                                        // empty as well, the start stays 0.
                                        long endMillis = wy.c(endTime) ? System.currentTimeMillis() : wy.b(endTime);
                                        long startMillis = request.f();
                                        if (startMillis == 0L) {
                                            String startTime = update.n;
                                            if (!wy.c(startTime)) {
                                                startMillis = wy.b(startTime);
                                            }
                                        }

                                        tx.a(false, uk.this.c, "\u5f00\u59cb\u67e5\u8be2\u5386\u53f2\u8f68\u8ff9");
                                        wb traceResult;
                                        if ((traceResult = wy.a(uk.this.a, uk.this.b.getOrderId(), request.h(), uk.this.b.getServiceId(), startMillis, endMillis, false)) != null) {
                                            if (traceResult.f != null && traceResult.f.tracks != null && traceResult.f.tracks.size() > 0) {
                                                pointList = traceResult.f.tracks.get(0).getPoints();


                                                if (pointList != null && pointList.size() > 0) {
                                                    if (tx.b) {
                                                        tx.a("\u67e5\u8be2\u5386\u53f2\u8f68\u8ff9\uff0c\u5386\u53f2\u8f68\u8ff9\u70b9\u4e2a\u6570\uff1a" + pointList.size(), uk.this.d);
                                                    }

                                                    List<LatLng> latLngs = wy.c(pointList);
                                                    LatLng firstPoint = update.c.get(0);
                                                    LatLng secondPoint = update.c.size() > 1 ? update.c.get(1) : null;
                                                    // keep the history track only up to the point nearest the first way point
                                                    Pair nearest;
                                                    // The nearest track point is searched with the
                                                    // segment from the first to the second way point as
                                                    // an extra argument and a tolerance of 2.0. With
                                                    // only one way point, the whole converted track is
                                                    // kept.
                                                    if (secondPoint != null && (nearest = SpatialRelationUtil.calShortestDistancePoint(latLngs, firstPoint, wy.a(firstPoint, secondPoint), 2.0D)) != null) {
                                                        // Example: with 10 track points and nearest index 3,
                                                        // min(4, 9) keeps indices 0 to 3. With nearest index
                                                        // 9, min(10, 9) keeps 0 to 8, so the last point is
                                                        // always dropped.
                                                        update.d = latLngs.subList(0, Math.min(((Integer)nearest.first).intValue() + 1, latLngs.size() - 1));
                                                    } else {
                                                        update.d = latLngs;
                                                    }
                                                } else {
                                                    tx.b(uk.this.d, uk.this.c, "\u4e58\u5ba2\u7aef, \u67e5\u8be2\u5386\u53f2\u8f68\u8ff9\uff0c\u8f68\u8ff9\u4e2d\u6ca1\u6709\u4f4d\u7f6e\u70b9\uff01\uff01");
                                                }
                                            } else {
                                                tx.b(uk.this.d, uk.this.c, "\u67e5\u8be2\u5230\u7684\u5386\u53f2\u8f68\u8ff9\u4e3a\u7a7a\uff01");
                                            }
                                        }
                                    }
                                }
                            } catch (sy exception) {
                                // An error result is built only when the query failed before
                                // returning one. A failure during the history lookup keeps the
                                // result already received.
                                if (result == null) {
                                    result = new vt();
                                    result.a = exception.b();
                                    result.c = exception.getMessage();
                                }

                                tx.b(false, uk.this.c, "\u67e5\u8be2\u8def\u7ebf\u6570\u636e\u5931\u8d25\uff01\u9519\u8bef\u4fe1\u606f\u3010" + exception.b() + ":" + exception.a() + "\u3011");
                                // The return still runs the finally block below, so code 2000 is
                                // posted even on failure.
                                return;
                            } catch (Throwable throwable) {
                                tx.a(false, request.a(), "PassengerNetManager", "queryRouteTrackSync", "\u67e5\u8be2\u8def\u7ebf\u6570\u636e\u53d1\u751f\u5f02\u5e38", throwable);
                            }

                        } finally {
                            // Always posts code 2000. The result may be null if a non-sy throwable
                            // happened before the query returned.
                            uk.this.a(2000, result, false, 0L);
                        }
                    }
                });
            } catch (Throwable throwable) {
                tx.a(this.d, this.c, "PassengerNetManager", "queryRouteTrack", "", throwable);
            }
        }
    }

    public final synchronized void a(final wp params) {
        try {
            xa.a().a(new Runnable() {
                @Override
                public final void run() {
                    try {
                        wq request = new wq(uk.this.a, params);
                        ws uploadResult= (ws)request.e();
                        tx.a(uk.this.d, uk.this.c, "\u4e0a\u4f20\u9014\u7ecf\u70b9\u7ed3\u679c==> errorCode:" + uploadResult.a + ", detail:" + SCTXConfig.getErrorDetail(uploadResult.a));
                    } catch (sy exception) {
                        tx.a(uk.this.d, uk.this.c, "PassengerNetManager", "uploadWayPoints", "\u4e0a\u4f20\u9014\u7ecf\u70b9\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + exception.b(), exception);
                    } catch (Throwable throwable) {
                        tx.a(uk.this.d, uk.this.c, "PassengerNetManager", "uploadWayPoints", "", throwable);
                    }

                }
            });
        } catch (Throwable throwable) {
            tx.a(this.d, this.c, "PassengerNetManager", "uploadWayPoints", "", throwable);
        }

    }

    public final synchronized void a(final String id, final AMapLocation location) {
        try {
            xa.a().a(new Runnable() {
                public final void run() {
                    try {
                        wh userInfo2 = new wh();
                        userInfo2.b(id);
                        userInfo2.a(location.getAccuracy());
                        userInfo2.a(wy.a(location.getTime()));
                        userInfo2.a(new LatLng(location.getLatitude(), location.getLongitude()));
                        wg upload = new wg(uk.this.a, userInfo2);
                        // When e() is true, the request is not executed here. Its i() value is
                        // handed to the inherited a(...) instead. Otherwise the request is sent
                        // directly by e().
                        if (uk.this.e()) {
                            upload.i = true;
                            uk.this.a(upload.i());
                        } else {
                            upload.i = false;
                            upload.e();
                        }
                    } catch (sy exception) {
                        tx.b(uk.this.d, uk.this.c, "\u4e0a\u4f20\u4e58\u5ba2\u4f4d\u7f6e\u5931\u8d25\uff01\uff01\u9519\u8bef\u4fe1\u606f\uff1a" + exception.b() + ", " + exception.a());
                    } catch (Throwable throwable) {
                        tx.a(uk.this.d, uk.this.c, "PassengerNetManager", "uploadPassengerPosition", "\u4e0a\u4f20\u4e58\u5ba2\u4f4d\u7f6e\u5f02\u5e38\uff01", throwable);
                    }

                }
            });
        } catch (Throwable throwable) {
            tx.a(this.d, this.c, "PassengerNetManager", "uploadPassengerPosition", "", throwable);
        }

    }

    /**
     * Calculates routes before the trip and always reports them as code 2002.
     */
    public final void a(final vk request) {
        try {
            xa.a().a(new Runnable() {
                public final void run() {
                    vm errorResult = null;

                    try {
                        try {
                            tx.a(uk.this.d, uk.this.c, "\u4e58\u5ba2\u7aef\uff0c\u884c\u524d\u7b97\u8def\u3002");
                            vl calcRequest = new vl(uk.this.a, request);
                            errorResult = (vm)calcRequest.e();
                        } catch (sy exception) {
                            errorResult = new vm();
                            errorResult.a = exception.b();
                            errorResult.b = exception.a();
                            errorResult.c = SCTXConfig.getErrorDetail(exception.b());
                            tx.a(uk.this.d, uk.this.c, "PassengerNetManager", "calcRouteForSelect", "\u4e58\u5ba2\u7aef\uff0c\u884c\u524d\u7b97\u8def\u5931\u8d25\uff01", exception);
                            // The built error result is still posted, because the finally block
                            // runs after this return. A non-sy throwable posts null instead.
                            return;
                        } catch (Throwable throwable) {
                            errorResult=null;
                            tx.a(uk.this.d, uk.this.c, "PassengerNetManager", "calcRouteForSelect", "\u4e58\u5ba2\u7aef\uff0c\u884c\u524d\u7b97\u8def\u51fa\u73b0\u5f02\u5e38\uff01\uff01", throwable);
                        }

                    } finally {
                        uk.this.a(2002, errorResult, false, 0L);
                    }
                }
            });
        } catch (Throwable throwable) {
            tx.a(this.d, this.c, "PassengerNetManager", "calcRouteForSelect", "", throwable);
        }

    }

    public final void a(final vp message) {
        try {
            xa.a().a(new Runnable() {
                // Kept as a field of the task so that the finally block can post whatever was set:
                // the response, an error built from sy, or null.
                vq a = null;

                public final void run() {
                    try {
                        tx.a(uk.this.d, uk.this.c, "\u4e58\u5ba2\u7aef\uff0c\u4e0a\u4f20\u9009\u4e2d\u7684\u8def\u7ebf");
                        vo selectRequest = new vo(uk.this.a, message);
                        this.a = (vq)selectRequest.e();
                    } catch (sy exception) {
                        this.a = new vq();
                        this.a.a = exception.b();
                        this.a.b = exception.a();
                        tx.a(uk.this.d, uk.this.c, "PassengerNetManager", "uploadSelectedRouteId", "\u4e58\u5ba2\u7aef\uff0c\u4e0a\u4f20\u9009\u4e2d\u7684\u8def\u7ebf\u5931\u8d25\uff01\uff01", exception);
                    } catch (Throwable throwable) {
                        tx.a(uk.this.d, uk.this.c, "PassengerNetManager", "uploadSelectedRouteId", "\u4e58\u5ba2\u7aef\uff0c\u4e0a\u4f20\u9009\u4e2d\u7684\u8def\u7ebf\u51fa\u73b0\u5f02\u5e38\uff01", throwable);
                    } finally {
                        // Always posts code 2003, whether the upload succeeded or failed.
                        uk.this.a(2003, this.a, false, 0L);
                    }

                }
            });
        } catch (Throwable throwable) {
            tx.a(this.d, this.c, "PassengerNetManager", "uploadSelectedRouteId", "", throwable);
        }

    }

    @Override
    protected final void a(ut pushMessage) {
        if(pushMessage!=null) {
            String dataType = pushMessage.b();
            vu routeUpdateItem;
            if("0_1".equals(dataType)) {
                if (tx.b) {
                    tx.a("\u4e58\u5ba2\u7aef\u6536\u5230push\u6d88\u606f\uff0c\u53f8\u673a\u4f4d\u7f6e\u66f4\u65b0", this.d);
                }
                if ((routeUpdateItem = (vu) pushMessage.c()) != null) {
                    // Wraps the pushed update as a successful vt with a = 0 and f = 1, so it
                    // reaches the same 2000 handling as a queried result.
                    vt positionResult = new vt();
                    positionResult.a = 0;
                    positionResult.g = routeUpdateItem;
                    positionResult.f = 1;
                    this.a(2000, positionResult, true, 100L);
                }
                // Posted even when the push carried no update.
                this.a(1002, 100L);
            }

            if("dt_selectpath".equals(dataType)) {
                tx.a(this.d, this.c, "\u4e58\u5ba2\u7aef\u6536\u5230push\u6d88\u606f\uff0c\u53f8\u673a\u7aef\u5207\u6362\u8def\u7ebf\u7ed3\u679c");//司机端行程中切换路线
                this.a(1003, (ve) pushMessage.c(), true, 0L);
            }

            if("0_2".equals(dataType)) {
                tx.a(this.d, this.c, "\u4e58\u5ba2\u7aef\u6536\u5230push\u6d88\u606f\uff0c\u901a\u77e5\u8fdb\u884c\u8def\u7ebf\u66f4\u65b0");//通知进行路线更新
                this.a(1004, null, true, 100L);
            }

            if("dt_alert".equals(dataType)) {
                uy alert = (uy)pushMessage.c();
                tx.a(this.d, this.c, "\u4e58\u5ba2\u7aef\u6536\u5230pushAlert\u6d88\u606f\uff0cerrorCode:" + alert.a() + ", detail: " + alert.b());
                this.a(1005, alert, true, 100L);
            }

        }
    }

    @Override
    protected final void a(int code, String message, String data) {
        if (code == 0 || code == 10000) {
            if(tx.b) {
                tx.a("\u901a\u8fc7websocket\u4e0a\u4f20\u4f4d\u7f6e\u6210\u529f", this.d);
            }
        } else {
            tx.c(this.d, this.c, "\u901a\u8fc7websocket\u4e0a\u4f20\u4f4d\u7f6e\u5931\u8d25\uff0c\u9519\u8bef\u7801\uff1a" + String.valueOf(code));
        }

    }

    /**
     * Receives route search results from vf and forwards them as messages.
     */
    final class a implements vf.a {
        private a() {
        }

        @Override
        public final void a(DriveRouteResult driveRouteResult) {
            if (driveRouteResult != null) {
                // A null drive result is dropped, while a walk result is posted as 2001 even when
                // it is null.
                uk.this.a(2005, driveRouteResult, false, 0L);
            }

        }

        @Override
        public final void a(WalkRouteResult walkRouteResult) {
            uk.this.a(2001, walkRouteResult, false, 0L);
        }
    }
}
