package com.autonavi.business.ad;

import java.util.ArrayList;

/**
 * A splash ad as returned by the ops host: type 1 is pictures (one or several pages), type 2 a
 * movie. Times are in milliseconds, displayTime in seconds; showTimes 0 means no limit.
 */
public class AdResult {
    public String adId;
    /**
     * Missing keys parse as 0. A 0 startTime, endTime or showTimes switches that check off in
     * shouldShowAd.
     */
    public int adType;
    public int displayTime;
    public int adTagStatus;
    public long startTime;
    public long endTime;
    public int showTimes;
    public ArrayList<AdItem> adItemList;
}
