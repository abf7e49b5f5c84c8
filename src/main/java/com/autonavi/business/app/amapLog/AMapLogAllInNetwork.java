/*
 * Uploads a batch of log data over HTTP for the AlcNetworks b interface and reports each stage as
 * an online debug event. requestSynchronous combines the payload and its MD5, device and position
 * parameters from getCommonParams and getDiff, and per-call headers, then signs three of those
 * values with getSign before sending. It returns the server's body string, or null after an
 * alc_uploadError event.
 */
package com.autonavi.business.app.amapLog;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.autonavi.ae.route.model.GeoPoint;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.upgrade.Ajx3ActionLogUtil;
import com.autonavi.business.app.amapLog.network.AmapLogHttpRequest;
import com.autonavi.business.wing.BundleServiceManager;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.response.StringResponse;
import com.autonavi.foundation.location.LocationSDK;
import com.autonavi.foundation.network.NetworkParam;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.RSA;
import com.autonavi.foundation.utils.url.DeviceInfo;
import com.autonavi.minimap.util.MD5Util;
import com.autonavi.server.aos.serverkey;
import com.autonavi.services.account.api.IAccountService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import unnamed.OfflineActionLog;
import unnamed.AlcNetworks;

public class AMapLogAllInNetwork implements AlcNetworks.b {

  private static final String TAG = "AMapLogAllInNetwork";

  @Override
  public String requestSynchronous(String data, String url) {
    // An empty payload is rejected before any request is built.
    if (TextUtils.isEmpty(data)) {
      addAlcLogEvent("alc_uploadError", "msg is isEmpty");
      return null;
    }

    addAlcLogEvent("alc_startUpload", "msg length:" + data.length());

    OfflineActionLog.a();
    try {
      AmapLogHttpRequest request = new AmapLogHttpRequest();
      request.setUrl(url);
      // The md5 param is the hash of the raw content and is one of the three values folded into
      // the signature.
      request.addParam("mode", "yueyue");
      request.addParam("md5", MD5Util.getStringMD5(data));
      request.addParam("content", data);
      Map<String, String> commonParams = getCommonParams();
      // getSign reads these keys in this order and joins their values with no separator, so
      // reordering them changes the signature.
      List<String> signKey = new ArrayList<>();
      signKey.add("_yy_eid");
      signKey.add("diu");
      signKey.add("md5");
      // Copies every common parameter, including dif and diffrom, into the custom common params,
      // where getSign finds diu.
      for (Map.Entry<String, String> entry : commonParams.entrySet()) {
        request.addCustomCommonParam(entry.getKey(), entry.getValue());
      }
      request.addHeader("Content-Encoding", "gzip");
      request.addHeader("_yy_ts", System.currentTimeMillis() + "");
      request.addHeader("_yy_eid", ApplicationUtil.getYyeidUserDefult());
      request.addHeader("_yy_csid", UUID.randomUUID().toString());
      IAccountService accountService = BundleServiceManager.getInstance()
          .getBundleService(IAccountService.class);
      // The token header is sent only when the account service is registered.
      if (accountService != null) {
        request.addHeader("_yy_tk", accountService.getLoginToken());
      }
      // Must run after all headers and params are set, because getSign reads _yy_eid, diu and md5
      // from the request's maps at this point.
      request.addHeader("_yy_sign", getSign(signKey, request.getHeaders(), request
          .getCustomCommonParams(), request.getParams()));
      StringResponse response = HttpService.getInstance().send(request.buildRequest(),
          StringResponse.class);
      if (response != null) {
        String responseString = response.getResponseBodyString();
        addAlcLogEvent("alc_uploadSuccess", responseString);
        return responseString;
      }
      addAlcLogEvent("alc_uploadError", "server response is isEmpty");
      return null;
    } catch (Throwable e) {
      addAlcLogEvent("alc_uploadError", Log.getStackTraceString(e));
      return null;
    }
  }

  /**
   * 总公参
   */
  private Map<String, String> getCommonParams() {
    // dif is computed last because getDiff also writes diffrom, and sometimes illegalPos, into
    // this same map.
    Map<String, String> params = new HashMap<>();
    params.put("sdk", NetworkParam.getAjxSDKVersion());
    params.put("diu", NetworkParam.getDiu());
    params.put("diu1", NetworkParam.getMac());
    params.put("adiu", NetworkParam.getAdiu());
    params.put("div", NetworkParam.getDiv());
    params.put("dibv", NetworkParam.getDibv());
    params.put("dsrc", "AppStore");
    params.put("channel", "app");
    if (RemotePackageConfig.getType(AMapAppGlobal.getApplication()) == 1) {
      params.put("rid", "1");
    } else {
      params.put("rid", "2");
    }
    params.put("stat", "");
    params.put("pf", "2");
    params.put("dif", getDiff(params));
    return params;
  }

  /**
   * Encodes a position as two 16-digit uppercase hex numbers, longitude first. A known location is
   * rounded half-up to six decimals and scaled by one million, so longitude 1.5 becomes 1500000,
   * written as 000000000016E360. Without a location, the device info's integer lon and lat are
   * formatted unchanged.
   */
  private String getDiff(Map<String, String> commonParams) {
    int tempx = 0, tempy = 0;
    GeoPoint geoPoint = null;
    Location loc = LocationSDK.getInstance().getLatestLocation(false);
    if (loc != null) {
      geoPoint = new GeoPoint(loc.getLongitude(), loc.getLatitude());
    }
    if (geoPoint != null) {
      BigDecimal b = new BigDecimal(geoPoint.getLongitude());
      double valueD = b.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
      BigDecimal bl = new BigDecimal(geoPoint.getLatitude());
      double valueLat = bl.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
      tempx = (int) (valueD * 1000000);
      tempy = (int) (valueLat * 1000000);

      // A latitude above 53.0 is also sent raw in illegalPos as "latitude,longitude"; dif is still
      // built from it.
      if (geoPoint.getLatitude() > 53.0) {
        commonParams.put("illegalPos", geoPoint.getLatitude() + "," + geoPoint.getLongitude());
      }

      commonParams.put("diffrom", "locationSDK");
    } else {
      DeviceInfo deviceInfo = DeviceInfo.getInstance(AMapAppGlobal.getApplication());
      tempx = deviceInfo.getLon();
      tempy = deviceInfo.getLat();
      commonParams.put("diffrom", "deviceInfo");
    }
    // A negative int prints as its unsigned 32-bit hex, so -1 gives 00000000FFFFFFFF.
    return String.format("%016X", tempx) + String.format("%016X", tempy);
  }

  /**
   * For each key in order, appends the first non-empty value from customCommonParams, then header,
   * then params, using "" for empty or the literal "null". Values E, D, M give "EDM@" plus the
   * salt, which is MD5-hashed, RSA-encrypted with the public key and stripped of surrounding
   * whitespace and newlines. A null or empty key list returns "".
   */
  public String getSign(List<String> signkey, Map<String, String> header,
      Map<String, String> customCommonParams, Map<String, String> params) {
    String signStr = "";
    String signMD5 = "";
    if (signkey == null || signkey.size() == 0) {
      return "";
    }
    for (String key : signkey) {
      String value = "";
      if (TextUtils.isEmpty(value) && customCommonParams != null) {
        value = customCommonParams.get(key);
      }
      if (TextUtils.isEmpty(value) && header != null) {
        value = header.get(key);
      }
      if (TextUtils.isEmpty(value) && params != null) {
        value = params.get(key);
      }

      if (TextUtils.isEmpty(value) || value.equals("null")) {
        value = "";
      }
      signStr += value;

    }
    signStr += "@" + serverkey.getAlcSignSalt();
    signMD5 = MD5Util.getStringMD5(signStr);

    try {
      signMD5 = RSA.encryptByPublicKey(signMD5, serverkey.getAlcRSAPublicKey()).trim();
      signMD5 = signMD5.replaceAll("\n", "");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return signMD5;
  }

  /**
   * Any exception is printed and swallowed, so reporting an event never interrupts an upload.
   */
  private void addAlcLogEvent(String alcEventCode, String msg) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("name", alcEventCode);
      jsonObject.put("msg", msg);
      Ajx3ActionLogUtil.actionEventOnline("debug-log",
          alcEventCode, jsonObject);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
