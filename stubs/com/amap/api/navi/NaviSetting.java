/* Stand-in for the navigation SDK's engine settings (com.amap.api.navi): the label id that new routes carry
 * and the ride-hailing configuration. */
package com.amap.api.navi;

public class NaviSetting {
    private String labelId;
    private String onlineCarHailingXML;

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setOnlineCarHailingXML(String xml) {
        this.onlineCarHailingXML = xml;
    }

    public String getOnlineCarHailingXML() {
        return onlineCarHailingXML;
    }
}
