/*
 * Supplies the log-record cloud strategy as a JSON string and reports connectivity to the caller.
 * A built-in default JSON is kept until a non-empty string comes in through the constructor or
 * setCloudData, so cloudStrategy never returns null.
 */
package com.autonavi.business.app.amapLog;

import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.foundation.network.util.NetworkReachability;
import com.autonavi.minimap.alc.inter.IALCCloudStrategy;

public class AMapLogAllInCloudStrategy implements IALCCloudStrategy {

  public static final String CLOUD_CONFIG_KEY = "alc_record_control";
  /**
   * Default strategy with four record entries keyed e, f, w and i, each with size, timing, groups
   * and network fields, plus a storge list naming the same four keys.
   */
  private String mCloudData = "{\n"
      + "  \"records\": {\n"
      + "    \"e\": {\n"
      + "      \"size\": 102400000,\n"
      + "      \"timing\": 7,\n"
      + "      \"groups\": \"paas.main\",\n"
      + "      \"network\": 1\n"
      + "    },\n"
      + "    \"f\": {\n"
      + "      \"size\": 102400000,\n"
      + "      \"timing\": 6,\n"
      + "      \"groups\": \"paas.main\",\n"
      + "      \"network\": 1\n"
      + "    },\n"
      + "    \"w\": {\n"
      + "      \"size\": 51200000,\n"
      + "      \"timing\": 6,\n"
      + "      \"groups\": \"paas.main\",\n"
      + "      \"network\": 1\n"
      + "    },\n"
      + "    \"i\": {\n"
      + "      \"size\": 51200000,\n"
      + "      \"timing\": 6,\n"
      + "      \"groups\": \"paas.main\",\n"
      + "      \"network\": 1\n"
      + "    }\n"
      + "  },\n"
      + "  \"storge\": \"i,w,e,f\"\n"
      + "}\n";

  /**
   * A null or empty argument keeps the default JSON instead of clearing it.
   */
  public AMapLogAllInCloudStrategy(String cloudData) {
    if (!TextUtils.isEmpty(cloudData)) {
      mCloudData = cloudData;
    }
  }

  /**
   * 已连网返回 2，否则返回 1
   */
  @Override
  public int currentNetworkStatus() {
    boolean connect = NetworkReachability.isConnected(AMapAppGlobal.getApplication());
    return connect ? 2 : 1;
  }

  @Override
  public String cloudStrategy() {
    return mCloudData;
  }

  /**
   * Follows the constructor's rule: null or empty input is ignored and the earlier value stays.
   */
  public void setCloudData(String data) {
    if (!TextUtils.isEmpty(data)) {
      mCloudData = data;
    }
  }
}
