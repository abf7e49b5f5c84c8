package com.autonavi.minimap.util;

/**
 * The same MD5 helper under the package the log network code imports.
 */
public class MD5Util extends com.autonavi.utils.encrypt.MD5Util {
}
