/*
 * Decides whether a page context matches an ajx back-scheme: it pulls the path and pageid values
 * out of the text after AJX_SCHEME_HEAD, URL-decodes each non-empty one and leaves the comparison
 * to PageBackUtil.isAjx3PageEqual.
 */
package com.autonavi.business.pages.navigation;

import android.text.TextUtils;

import com.autonavi.foundation.common.IPageContext;

import java.net.URLDecoder;

public class PageBackAjx3Equal implements IPageBackEqual {
    @Override // com.autonavi.business.pages.navigation.IPageBackEqual
    public boolean isEqual(String scheme, IPageContext pageContext) {
        String ajxPath;
        String ajxPageId;
        String[] ajxKeyArray;
        if (pageContext == null || TextUtils.isEmpty(scheme)) {
            return false;
        }
        // A scheme without the head, or one that is only the head, passes both values as null. A
        // key repeated in the query keeps its last value. Example: head + "path=a%2Fb&pageid=7"
        // gives "a/b" and "7".
        if (!scheme.startsWith(PageBackScheme.AJX_SCHEME_HEAD) || scheme.length() <= PageBackScheme.AJX_SCHEME_HEAD.length()) {
            ajxPageId = null;
            ajxPath = null;
        } else {
            String ajxSchemeParam = scheme.substring(PageBackScheme.AJX_SCHEME_HEAD.length());
            if (ajxSchemeParam == null || (ajxKeyArray = ajxSchemeParam.split("&")) == null || ajxKeyArray.length <= 0) {
                return false;
            }
            ajxPath = null;
            ajxPageId = null;
            for (String key : ajxKeyArray) {
                if (key.startsWith("path=")) {
                    ajxPath = key.substring("path=".length());
                } else if (key.startsWith("pageid=")) {
                    ajxPageId = key.substring("pageid=".length());
                }
            }
        }
        return PageBackUtil.isAjx3PageEqual(pageContext, !TextUtils.isEmpty(ajxPath) ? URLDecoder.decode(ajxPath) : ajxPath, !TextUtils.isEmpty(ajxPageId) ? URLDecoder.decode(ajxPageId) : ajxPageId);
    }
}
