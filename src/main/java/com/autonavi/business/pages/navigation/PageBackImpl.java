/*
 * Implements page-back over a list of candidate scheme ids. Each id is first rewritten through
 * PageBackScheme's native-to-ajx table. It is then matched against open pages, as an ajx page with
 * PageBackAjx3Equal or as a native page with PageBackNativeEqual, and the first id that succeeds
 * ends the search. The back and backBefore variants hand the stack work to PageBackUtil. The
 * AndStart variants walk the list from getPagesStacks() themselves for ajx ids and return by
 * starting the matched class with a flag bundle. They then open pageId unless its base path equals
 * that of the page returned to.
 */
package com.autonavi.business.pages.navigation;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.DoNotUseTool;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.mvp.MvpHost;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.Iterator;
import java.util.List;

public class PageBackImpl implements IPageBack {
    /**
     * Tries ids in list order and stops at the first true from PageBackUtil.backTo. Empty ids are
     * skipped, and a null context, a null or empty list, or no match gives false.
     */
    public boolean back(List<String> pageIds, IPageContext pageContext) {
        IPageBackEqual pageBackEqual;
        boolean bResult = false;
        if (pageContext != null && pageIds != null && pageIds.size() > 0) {
            for (String id : pageIds) {
                if (!TextUtils.isEmpty(id)) {
                    // Ids found in the table are replaced by their ajx scheme, so the ajx
                    // comparator is picked for them below; other ids are used as given.
                    String ajxPageId = PageBackScheme.getAjxSchemeByNativeScheme(id);
                    if (ajxPageId != null) {
                        id = ajxPageId;
                    }
                    if (id.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                        pageBackEqual = new PageBackAjx3Equal();
                    } else {
                        pageBackEqual = new PageBackNativeEqual();
                    }
                    // Null result type and data are passed; the overloads below forward caller
                    // values instead.
                    bResult = PageBackUtil.backTo(pageContext, id, null, null, pageBackEqual);
                    if (bResult) {
                        break;
                    }
                }
            }
        }
        return bResult;
    }

    /**
     * Same loop as back, but each id goes to PageBackUtil.backBefore.
     */
    public boolean backBefore(List<String> pageIds, IPageContext pageContext) {
        IPageBackEqual pageBackEqual;
        boolean bResult = false;
        if (pageContext != null && pageIds != null && pageIds.size() > 0) {
            for (String id : pageIds) {
                if (!TextUtils.isEmpty(id)) {
                    String ajxPageId = PageBackScheme.getAjxSchemeByNativeScheme(id);
                    if (ajxPageId != null) {
                        id = ajxPageId;
                    }
                    if (id.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                        pageBackEqual = new PageBackAjx3Equal();
                    } else {
                        pageBackEqual = new PageBackNativeEqual();
                    }
                    bResult = PageBackUtil.backBefore(pageContext, id, null, null, pageBackEqual);
                    if (bResult) {
                        break;
                    }
                }
            }
        }
        return bResult;
    }

    /**
     * Same as the two-argument back, with resultType and resultData forwarded on every attempt.
     */
    public boolean back(List<String> pageIds, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData) {
        IPageBackEqual pageBackEqual;
        boolean bResult = false;
        if (pageContext != null && pageIds != null && pageIds.size() > 0) {
            for (String id : pageIds) {
                if (!TextUtils.isEmpty(id)) {
                    String ajxPageId = PageBackScheme.getAjxSchemeByNativeScheme(id);
                    if (ajxPageId != null) {
                        id = ajxPageId;
                    }
                    if (id.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                        pageBackEqual = new PageBackAjx3Equal();
                    } else {
                        pageBackEqual = new PageBackNativeEqual();
                    }
                    bResult = PageBackUtil.backTo(pageContext, id, resultType, resultData, pageBackEqual);
                    if (bResult) {
                        break;
                    }
                }
            }
        }
        return bResult;
    }

    /**
     * Same as the two-argument backBefore, with resultType and resultData forwarded on every
     * attempt.
     */
    public boolean backBefore(List<String> pageIds, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData) {
        IPageBackEqual pageBackEqual;
        boolean bResult = false;
        if (pageContext != null && pageIds != null && pageIds.size() > 0) {
            for (String id : pageIds) {
                if (!TextUtils.isEmpty(id)) {
                    String ajxPageId = PageBackScheme.getAjxSchemeByNativeScheme(id);
                    if (ajxPageId != null) {
                        id = ajxPageId;
                    }
                    if (id.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                        pageBackEqual = new PageBackAjx3Equal();
                    } else {
                        pageBackEqual = new PageBackNativeEqual();
                    }
                    bResult = PageBackUtil.backBefore(pageContext, id, resultType, resultData, pageBackEqual);
                    if (bResult) {
                        break;
                    }
                }
            }
        }
        return bResult;
    }

    /**
     * Returns to the first page matching an id, then opens pageId. Ajx ids are searched in the
     * stack here, and native ids go to PageBackUtil.backTo. A null stack list returns false.
     * pageId is opened only after a match, and only when its base path differs from the matched
     * id's. Opening an ajx pageId returns true at once.
     */
    public boolean backAndStart(List<String> pageIds, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData, String pageId) {
        boolean bResult = false;
        if (pageContext != null && pageIds != null && pageIds.size() > 0) {
            // backPagePath holds the base path of the last id tried, and targetPageContext holds
            // the matched ajx page. Both drive the launch decision after the loop.
            String backPagePath = null;
            IPageContext targetPageContext = null;
            Iterator<String> it = pageIds.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String id = it.next();
                if (!TextUtils.isEmpty(id)) {
                    // Unlike back, a missing table entry falls back to the id itself, so ajxPageId
                    // always holds the scheme in use.
                    String ajxPageId = PageBackScheme.getAjxSchemeByNativeScheme(id);
                    if (ajxPageId == null) {
                        ajxPageId = id;
                    }
                    if (ajxPageId.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                        if (TextUtils.isEmpty(ajxPageId) || pageContext == null) {
                            return false;
                        }
                        PageBackAjx3Equal pageBackAjx3Equal = new PageBackAjx3Equal();
                        // the page right above the matched one receives the result
                        IPageContext abovePageContext = null;
                        Class cls = null;
                        // oldFlag counts pages visited from the end of the list down to and
                        // including the match. Example: with five pages and a match at index 2,
                        // indices 4, 3 and 2 are visited, so oldFlag is 3.
                        int oldFlag = 0;
                        List<IPageController> pagesStacks = AMapPageUtil.getPagesStacks();
                        if (pagesStacks == null) {
                            return false;
                        }
                        // abovePageContext trails one step behind the loop. At a match it holds
                        // the entry at the next higher index, or null if the match is the last
                        // entry.
                        for (int i = pagesStacks.size() - 1; i >= 0; i--) {
                            oldFlag++;
                            IPageContext innerPageContext = ((MvpHost) pagesStacks.get(i)).getPageContext();
                            if (pageBackAjx3Equal.isEqual(ajxPageId, innerPageContext)) {
                                cls = innerPageContext.getClass();
                                targetPageContext = innerPageContext;
                                break;
                            }
                            abovePageContext = innerPageContext;
                        }
                        // cls stays null when nothing matches, so bResult stays false and the next
                        // id is tried.
                        if (cls != null) {
                            if (!(abovePageContext == null || resultType == null)) {
                                abovePageContext.setResult(resultType, resultData);
                            }
                            PageBundle bundle = new PageBundle();
                            // The visit count goes into the flags alongside 4, and the call counts
                            // as success without any check on startPage.
                            bundle.setFlags(4, oldFlag);
                            pageContext.startPage(cls, bundle);
                            bResult = true;
                        }
                        backPagePath = PageBackUtil.getAjxPath(ajxPageId);
                    } else {
                        bResult = PageBackUtil.backTo(pageContext, ajxPageId, resultType, resultData, new PageBackNativeEqual());
                        String[] ids = ajxPageId.split("\\?");
                        if (ids != null && ids.length > 0) {
                            backPagePath = ids[0];
                        }
                    }
                    if (bResult) {
                        break;
                    }
                }
            }
            boolean backStartSamePage = false;
            if (!TextUtils.isEmpty(pageId)) {
                String ajxFromSchemePath2 = null;
                if (pageId.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                    ajxFromSchemePath2 = PageBackUtil.getAjxPath(pageId);
                } else {
                    String[] ids2 = pageId.split("\\?");
                    if (ids2 != null && ids2.length > 0) {
                        ajxFromSchemePath2 = ids2[0];
                    }
                }
                if (!TextUtils.isEmpty(ajxFromSchemePath2) && !TextUtils.isEmpty(backPagePath) && backPagePath.equals(ajxFromSchemePath2)) {
                    backStartSamePage = true;
                }
            }
            if (bResult && !backStartSamePage && !TextUtils.isEmpty(pageId)) {
                // A native pageId, or an ajx one with no matched ajx page, is opened as a scheme
                // intent through DoNotUseTool.startScheme.
                if (!pageId.startsWith(PageBackScheme.AJX_SCHEME_HEAD) || targetPageContext == null) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(pageId));
                    DoNotUseTool.startScheme(intent);
                } else {
                    // Otherwise the ajx page is opened from the matched page. path and data come
                    // from the query, and a non-empty __bv__ is appended to path. For example,
                    // path "p" with __bv__ "2" gives url "p&__bv__=2".
                    Uri scheme = Uri.parse(pageId);
                    String path = scheme.getQueryParameter("path");
                    String data = scheme.getQueryParameter("data");
                    String backVersion = scheme.getQueryParameter("__bv__");
                    if (!TextUtils.isEmpty(backVersion)) {
                        path = path + "&__bv__=" + backVersion;
                    }
                    PageBundle bundle2 = new PageBundle();
                    bundle2.putString("url", path);
                    bundle2.putObject("jsData", data);
                    // Request code -1 is passed, and the method returns true here without reaching
                    // the final return.
                    targetPageContext.startPageForResult(Ajx3Page.class, bundle2, -1);
                    return true;
                }
            }
        }
        return bResult;
    }

    /**
     * Like backAndStart, but for ajx ids it returns to the entry just below the match (index i-1),
     * and native ids go to PageBackUtil.backBefore. A match at index 0 is ignored because nothing
     * lies below it.
     */
    public boolean backBeforeAndStart(List<String> pageIds, IPageContext pageContext, Page.ResultType resultType, PageBundle resultData, String pageId) {
        boolean bResult = false;
        if (pageContext != null && pageIds != null && pageIds.size() > 0) {
            // innerPageContext is the entry below the ajx match, and it is also the context that
            // later opens an ajx pageId.
            IPageContext innerPageContext = null;
            String backPagePath = null;
            for (String id : pageIds) {
                if (!TextUtils.isEmpty(id)) {
                    String ajxPageId = PageBackScheme.getAjxSchemeByNativeScheme(id);
                    if (ajxPageId == null) {
                        ajxPageId = id;
                    }
                    if (ajxPageId.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                        PageBackAjx3Equal pageBackAjx3Equal = new PageBackAjx3Equal();
                        IPageContext pageContext2 = null;
                        Class cls = null;
                        int oldFlag = 0;
                        List<IPageController> pagesStacks = AMapPageUtil.getPagesStacks();
                        if (pagesStacks == null) {
                            return false;
                        }
                        // oldFlag counts visited pages plus one for the entry below. Example: five
                        // pages with a match at index 2 visit 4, 3 and 2 for 3, then +1 gives 4,
                        // and the target is index 1.
                        for (int i = pagesStacks.size() - 1; i >= 0; i--) {
                            oldFlag++;
                            pageContext2 = ((MvpHost) pagesStacks.get(i)).getPageContext();
                            if (pageBackAjx3Equal.isEqual(ajxPageId, pageContext2) && i > 0) {
                                innerPageContext = ((MvpHost) pagesStacks.get(i - 1)).getPageContext();
                                cls = innerPageContext.getClass();
                                oldFlag++;
                                break;
                            }
                        }
                        if (cls != null) {
                            // The loop breaks right after reading pageContext2, so the result is
                            // set on the matched page, one above the target.
                            if (!(pageContext2 == null || resultType == null)) {
                                pageContext2.setResult(resultType, resultData);
                            }
                            PageBundle bundle = new PageBundle();
                            bundle.setFlags(4, oldFlag);
                            pageContext.startPage(cls, bundle);
                            bResult = true;
                        }
                        backPagePath = PageBackUtil.getAjxPath(ajxPageId);
                    } else {
                        // Native ids keep the same base-path rule as in backAndStart.
                        bResult = PageBackUtil.backBefore(pageContext, ajxPageId, resultType, resultData, new PageBackNativeEqual());
                        String[] ids = ajxPageId.split("\\?");
                        if (ids != null && ids.length > 0) {
                            backPagePath = ids[0];
                        }
                    }
                    if (bResult) {
                        break;
                    }
                }
            }
            boolean backStartSamePage = false;
            if (!TextUtils.isEmpty(pageId)) {
                String ajxFromSchemePath2 = null;
                if (pageId.startsWith(PageBackScheme.AJX_SCHEME_HEAD)) {
                    ajxFromSchemePath2 = PageBackUtil.getAjxPath(pageId);
                } else {
                    String[] ids2 = pageId.split("\\?");
                    if (ids2 != null && ids2.length > 0) {
                        ajxFromSchemePath2 = ids2[0];
                    }
                }
                if (!TextUtils.isEmpty(ajxFromSchemePath2) && !TextUtils.isEmpty(backPagePath) && backPagePath.equals(ajxFromSchemePath2)) {
                    backStartSamePage = true;
                }
            }
            if (bResult && !backStartSamePage && !TextUtils.isEmpty(pageId)) {
                // Same launch rule as backAndStart, using the page below the match as the opener.
                if (!pageId.startsWith(PageBackScheme.AJX_SCHEME_HEAD) || innerPageContext == null) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(pageId));
                    DoNotUseTool.startScheme(intent);
                } else {
                    Uri scheme = Uri.parse(pageId);
                    String path = scheme.getQueryParameter("path");
                    String data = scheme.getQueryParameter("data");
                    String backVersion = scheme.getQueryParameter("__bv__");
                    if (!TextUtils.isEmpty(backVersion)) {
                        path = path + "&__bv__=" + backVersion;
                    }
                    PageBundle bundle2 = new PageBundle();
                    bundle2.putString("url", path);
                    bundle2.putObject("jsData", data);
                    innerPageContext.startPageForResult(Ajx3Page.class, bundle2, -1);
                    return true;
                }
            }
        }
        return bResult;
    }
}
