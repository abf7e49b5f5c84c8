package com.amap.api.col.driver;

import java.util.LinkedHashMap;

/** Headers sent with every push-channel request. */
public class HttpHeaders extends LinkedHashMap<String, String> {
}
