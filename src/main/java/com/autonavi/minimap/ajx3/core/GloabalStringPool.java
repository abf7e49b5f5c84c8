/*
 * Keeps a process-wide list of strings addressed by index. Adding appends a string and returns its
 * index; reading looks one up with a bounds check. The Keep annotations keep the class and its
 * members through ProGuard shrinking.
 */
package com.autonavi.minimap.ajx3.core;

import java.util.ArrayList;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * 全局字符串池，字符串按添加顺序以id存取。
 */
@Keep
@KeepClassMembers
public class GloabalStringPool {

    /**
     * Static and never trimmed, so an id stays valid for the life of the process. Adding the same
     * string twice gives two separate ids.
     */
    private static ArrayList<String> sGloabalStringPool = new ArrayList<>();

    /**
     * 添加一个字符串到java端的GloabalStringPool
     * @param string 要添加的字符串
     * @return 返回字符串所在GloabalStringPool中的id，可通过getFromStringPool用该id取回
     */
    private static int putToStringPool(String string) {
        sGloabalStringPool.add(string);
        // The new string's index: the first add returns 0 and the second returns 1.
        return sGloabalStringPool.size() - 1;
    }

    /**
     * 根据id从GloabalStringPool中取出字符串
     * @param id 在GloabalStringPool中的id
     * @return 返回与该id对应的字符串，id无效时返回null
     */
    private static String getFromStringPool(int id) {
        if (id >= 0 && id < sGloabalStringPool.size()) {
            return sGloabalStringPool.get(id);
        }
        return null;
    }
}
