/*
 * Implements the AlcNetworks c interface with a synchronous request method that returns null for
 * any url and data.
 */
package com.autonavi.business.app.amapLog;

import android.text.TextUtils;

import unnamed.AlcNetworks;

public class AMAPLogNetwork implements AlcNetworks.c {

  private static final String TAG = "AMAPLogNetwork";

  @Override
  public String requestSynchronous(String url, String data) {
    if (TextUtils.isEmpty(url)) {
    }
    return null;
  }
}
