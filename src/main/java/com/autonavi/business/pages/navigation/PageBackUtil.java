/*
 * Utility methods for returning to an earlier page in the page stack and for matching pages by
 * action, Ajx page id or Ajx URL. backTo and backBefore walk the stack from the top down and ask
 * the caller's IPageBackEqual to pick the target page. They then hand the result to the page that
 * will be uncovered and call startPage with the target's class and a step count. isAjx3PageEqual
 * and getAjxPath help with matching: one compares a page's Ajx id and URL, the other pulls the
 * decoded path parameter out of an ajx scheme URL.
 */
package com.autonavi.business.pages.navigation;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.ajx3.Ajx3PageInterface;
import com.autonavi.business.bundle.inter.IPageManifest;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpFramework;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.common.utils.Logs;
import com.autonavi.foundation.common.AMapServiceManager;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 返回页面抽离一个工具类
 */
class PageBackUtil {
    private static final String TAG = "PageBackImpl";

    /**
     * Looks the scheme up in the page manifest service; when no page is registered for it, logs an
     * error and returns null, so callers must handle a null class.
     */
    public static final Class findClassByScheme(String scheme) {
        Class pageClass = AMapServiceManager.getService(IPageManifest.class).getPage(scheme);
        if (pageClass == null) {
            Logs.e(TAG, "不存在Action为：" + scheme + "的Page");
        }
        return pageClass;
    }

    /**
     * Returns true only when backAction is non-empty, pageContext is non-null, the stack exists
     * and the comparator matches some page; in every other case nothing is started and false is
     * returned. A null internalBackEqual never matches, so it also yields false.
     */
    public static boolean backTo(IPageContext pageContext, String backAction, Page.ResultType backResult,
                          PageBundle backBundle, IPageBackEqual internalBackEqual) {
        if (!TextUtils.isEmpty(backAction) && pageContext != null) {
            ArrayList<IPageController> mvpHosts = AMapPageUtil.getPagesStacks();
            if (mvpHosts != null) {
                Class pageClazz = null;
                // Scans from the top of the stack (last index) down to index 0; every entry must
                // be an MvpHost, or the cast throws.
                int start = mvpHosts.size() - 1;
                int end = 0;
                int backIndex = 0;
                IPageContext lastPageContext = null;
                for (int i = start; i >= end; i--) {
                    // backIndex counts the pages visited including the match. For stack [A,B,C]
                    // with target B, C gives 1 and B gives 2.
                    backIndex++;
                    MvpHost clientPage = (MvpHost) mvpHosts.get(i);
                    IPageContext tempPageContext = clientPage.getPageContext();
                    boolean isEqual = false;
                    if (internalBackEqual != null) {
                        isEqual = internalBackEqual.isEqual(backAction, tempPageContext);
                    }

                    if (isEqual) {
                        pageClazz = tempPageContext.getClass();

                        // Only when the matched page is the top page itself does it get onResult
                        // directly, because then no page above it is left to carry the result.
                        if (i == start &&
                                tempPageContext instanceof Ajx3Page) {
                            ((Ajx3Page) tempPageContext).onResult(
                                    MvpFramework
                                            .resultMvpPageToFramework(backResult),
                                    backResult, backBundle);
                        }
                        break;
                    }
                    // Keeps the page just above the current one; after a match at B in [A,B,C]
                    // this holds C, and it stays null when the top page matches.
                    lastPageContext = tempPageContext;
                }
                if (pageClazz != null) {
                    // The result goes to the page directly above the target, whose removal
                    // delivers it back; no call is made when the target was the top page.
                    if (backResult != null && lastPageContext != null) {
                        //去掉自己后，由前一个页面的onResult来完成结果设置
                        lastPageContext.setResult(backResult, backBundle);
                    }
                    PageBundle bundle = new PageBundle();
                    // The step count from the scan is passed with flag 4; for [A,B,C] back to B
                    // this is startPage(B's class) with 2.
                    bundle.setFlags(4, backIndex);
                    pageContext.startPage(pageClazz, bundle);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 返回到之前
     *
     * @param pageContext
     */
    public static boolean backBefore(IPageContext pageContext, String backAction, Page.ResultType backResult,
                              PageBundle backBundle, IPageBackEqual internalBackEqual) {
        // Same scan as backTo, but lands one page below the match. For [A,B,C] with target B,
        // backIndex reaches 2 at B and becomes 3, pageClazz is A's class, and B receives the
        // result. A match at index 0 leaves pageClazz null, so false is returned.
        if (!TextUtils.isEmpty(backAction) && pageContext != null) {
            ArrayList<IPageController> mvpHosts = AMapPageUtil.getPagesStacks();
            if (mvpHosts != null) {
                Class pageClazz = null;
                int start = mvpHosts.size() - 1;
                int end = 0;
                int backIndex = 0;
                IPageContext lastPageContext = null;

                for (int i = start; i >= end; i--) {
                    backIndex++;
                    MvpHost clientPage = (MvpHost) mvpHosts.get(i);
                    IPageContext tempPageContext = clientPage.getPageContext();
                    // Set before the comparison, so after the break it holds the matched page
                    // itself, not the one above it as in backTo.
                    lastPageContext = tempPageContext;

                    boolean isEqual = false;
                    if (internalBackEqual != null) {
                        isEqual = internalBackEqual.isEqual(backAction, tempPageContext);
                    }
                    if (isEqual) {
                        //自己向前PageContext
                        if (i > 0) {
                            //去掉自己向前第一个PageContext，由上一个页面的onResult来完成结果设置
                            clientPage = (MvpHost) mvpHosts.get(i - 1);
                            pageClazz = clientPage.getPageContext().getClass();
                            backIndex++; //返回两步
                        }
                        break;
                    }
                }
                if (pageClazz != null) {
                    if (lastPageContext != null && backResult != null) {
                        //去掉自己向前第一个PageContext，由上一个页面的onResult来完成结果设置
                        lastPageContext.setResult(backResult, backBundle);
                    }

                    PageBundle bundle = new PageBundle();
                    bundle.setFlags(4, backIndex);
                    Logs.d("AmapPage", "startPage index=" + backIndex);
                    pageContext.startPage(pageClazz, bundle);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 目标Ajx3Page和IPageContext是否相等
     * @param currentPageContext
     * @param action
     * @param ajxPageIdOrAjxPageUrl
     * @return true, 目标Ajx3Page和IPageContext相等，正要要回退到的Ajx3Page，
     * false不相等
     */
    final static boolean isAjx3PageEqual(@NonNull IPageContext currentPageContext, String action,
                                          String ajxPageIdOrAjxPageUrl){
        // Only Ajx3PageInterface pages can match. With both strings given, both the page id and
        // the URL must be equal; with only one given, only that one is compared; with both empty
        // the result is false.
        if(currentPageContext instanceof Ajx3PageInterface){
            Ajx3PageInterface ajx3PageInterface = (Ajx3PageInterface)currentPageContext;
            if(!TextUtils.isEmpty(action) && !TextUtils.isEmpty(ajxPageIdOrAjxPageUrl)){
                if(ajxPageIdOrAjxPageUrl.equals(ajx3PageInterface.getAjxPageId())
                        && action.equals(ajx3PageInterface.getAjx3Url())){
                    return true;

                }

            }else if(!TextUtils.isEmpty(ajxPageIdOrAjxPageUrl) && TextUtils.isEmpty(action)){
                if(ajxPageIdOrAjxPageUrl.equals(ajx3PageInterface.getAjxPageId())){
                    return true;
                }
            }else if(!TextUtils.isEmpty(action) && TextUtils.isEmpty(ajxPageIdOrAjxPageUrl)){
                if(action.equals(ajx3PageInterface.getAjx3Url())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 解析一个字符串,获取参数内容
     * @param url
     * @return
     */
    static String getAjxPath(String url) {
        if (url == null) {
            return null;
        }
        String path = null;
        if (url.startsWith("changxingyyd://ajx?")) {
            // A URL that is exactly the prefix has nothing after it, so it returns null.
            if (url.length() <= 19) {
                return null;
            }
            String str = url.substring(19);
            if (str == null) {
                return null;
            }
            String[] parts = str.split("&");
            if (parts == null || parts.length <= 0) {
                return null;
            }
            for (String part : parts) {
                // Only the first path= parameter is used; later ones are ignored.
                if (part.startsWith("path=")) {
                    path = part.substring(5);
                    break;
                }
            }
        }
        // An empty or missing path skips decoding and is returned as it is (empty string or null).
        if(!TextUtils.isEmpty(path)){
            //因为path是经过urlEncode的，所以需要做对应decode操作。
            path = URLDecoder.decode(path);
        }
        return path;
    }
}
