/* Stand-in for the map SDK's checked error (com.amap.api.maps): carries the message of what was wrong. */
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
