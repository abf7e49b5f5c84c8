/*
 * Builds the final request URL, its query parameters and its signature for an AJX network call.
 * Callers set the raw URL, flags, parameters, body and headers through the setters, and then call
 * getURL. getURL resolves a $alias$ host prefix, adds common parameters, parses the query into the
 * business map, may add a sign, fills $ placeholders and, unless encryption is set, appends the
 * remaining parameters. It works on both stored maps in place, so every setter must run before it.
 * getSignForAjx is a separate routine that builds an RSA-wrapped digest from values gathered by
 * key order.
 */
package com.autonavi.business.ajx3.network;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.autonavi.business.ajx3.AjxInit;
import com.autonavi.foundation.network.NetworkParam;
import com.autonavi.foundation.network.Sign;
import com.autonavi.foundation.network.util.URLEncodedUtils;
import com.autonavi.foundation.network2.apachehttp.NameValuePair;
import com.autonavi.foundation.network2.app.ConfigerHelper;
import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.NetworkUtil;
import com.autonavi.foundation.utils.RSA;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;
import com.autonavi.server.aos.serverkey;
import com.autonavi.utils.encrypt.MD5Util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

final class AjxHttpRequester {

    /**
     * Values stored in mMethodType; URL building here never reads them.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int UPLOAD = 2;

    private static final String output = "json";

    private int mMethodType = 0;// 0: get, 1: post, 2: upload

    // HTTP请求头
    private Map<String, String> mHeaders = new HashMap<>();

    // 请求参数
    private Map<String, String> mBusinessParamsMap = new HashMap<>();

    // Post参数
    private String mBody = null;

    // 传入URL中的参数：比如SIGN,appName,version
    private Map<String, String> mQueryParamsMap = new HashMap<>();

    /**
     * mUrlFromAjx is the raw input, possibly of the form $alias$/path?query; mUrl holds the
     * resolved base URL once getURL has run.
     */
    private String mUrl, mUrlFromAjx = "";

    private boolean mNeedCommonParams = false;

    /**
     * Maps a lower-cased alias, taken from between the first two $ signs, to a ConfigerHelper key
     * that names the host.
     */
    private Map<String, String> mHostTransferMap;

    /**
     * mHasAosmd5 adds an _aosmd5 digest. mBodyTransfer makes that digest cover the business params
     * instead of mBody. mNeedEncrypt makes getURL return the URL without appending parameters.
     */
    private boolean mHasAosmd5, mNeedEncrypt = false, mBodyTransfer = false;

    // 判断别名
    private boolean mIsMock = false;
    // 判断老的网络请求方式
    private boolean mIsNew = false;

    /**
     * Ordered keys whose values are joined into the sign; getSignStr removes "channel" from this
     * same list in place.
     */
    private List<String> mSignList;


    AjxHttpRequester(boolean mIsNew) {

        this.mIsNew = mIsNew;
        initHostTransferMap();
    }

    private void initHostTransferMap(){

        mHostTransferMap = new HashMap<>();
        mHostTransferMap.put("aos.comment", "aos_ugc_comment_url");//UGC
        mHostTransferMap.put("aos.sns", "aos_sns_url");//SNS
        mHostTransferMap.put("aos.traffic", "aos_traffic_url");//交通
        mHostTransferMap.put("aos.m5", "search_aos_url");//M5
        mHostTransferMap.put("aos.oss", "operational_url");//运营
        mHostTransferMap.put("aos.wb", "wburl");//白宝书
        mHostTransferMap.put("aos.ts", "ts_polling_url");//TS发现css
        mHostTransferMap.put("aos.account_level", "user_level_url");//UGC积分服务
        mHostTransferMap.put("aos.account_checkin", "user_checkin_url");//UGC签到
        mHostTransferMap.put("aos.passport", "aos_passport_url");//amap passport
    }

    public final String getURL() {

        // A null or empty input URL yields null.
        if (mUrlFromAjx == null || mUrlFromAjx.length() <= 0) {
            return null;
        }

        // The limit of 2 keeps any further ? inside the query part.
        String[] urlAndParams = mUrlFromAjx.split("\\?", 2);
        if (urlAndParams.length > 0) {

            String url = urlAndParams[0];
            int firstDollarIndex = url.indexOf("$");
            // Example: "$AOS.SNS$/ws/x?a=1" gives the prefix "aos.sns", which maps to the key
            // "aos_sns_url"; convertUrl then joins the configured host with "/ws/x".
            if (firstDollarIndex != -1) {

                int secondDollarIndex = url.indexOf("$", firstDollarIndex + 1);
                if (secondDollarIndex != -1) {
                    String prefix = url.substring(firstDollarIndex + 1, secondDollarIndex).toLowerCase();
                    String baseUrl = mHostTransferMap.get(prefix);
                    String url1 = url.substring(secondDollarIndex + 1, url.length());
                    baseUrl = convertUrl(baseUrl, url1);
                    mUrl = baseUrl;

                }
            } else {
                mUrl = url;
            }

            // Common params are added before the query string is parsed, so the aosmd5 digest
            // covers only params set earlier through putParams, or else mBody.
            if (mNeedCommonParams) {

                String aosmd5Key = null;
                if (mHasAosmd5) {
                    aosmd5Key = createAosMd5();
                }
                addCommonParams(mQueryParamsMap, mUrl, aosmd5Key);
            }


            if (urlAndParams.length == 2) {

                String[] queryParamsStr = urlAndParams[1].split("&");
                for (String aQueryParamsStr : queryParamsStr) {

                    String param = aQueryParamsStr;
                    // A pair with more than one = (such as a=b=c) is dropped, and "a" or "a="
                    // becomes an empty value. Values are URI-decoded here and encoded again in
                    // getNormalUrl.
                    String[] keyValue = param.split("=");
                    if (keyValue.length == 2) {

                        mBusinessParamsMap.put(keyValue[0], Uri.decode(keyValue[1]));
                    }
                    if (keyValue.length == 1) {
                        mBusinessParamsMap.put(keyValue[0], "");
                    }
                }
            }

            // 新老联网接口 是否添加QG
            if(!mIsNew) {
                // Only the old interface (mIsNew false) adds a sign param, built after both maps
                // are filled so it can read values from either.
                String queryGram = getSignStr(mSignList, mQueryParamsMap, mBusinessParamsMap);
                mQueryParamsMap.put("sign", Sign.getSign(queryGram));
            }

            // Placeholders are filled before the rest is appended, and each filled param is
            // removed so it is not appended a second time.
            mUrl = replaceQueryStringParamNames(mUrl, mBusinessParamsMap, mQueryParamsMap);

            // When encrypting, the remaining params stay in the maps and are returned by
            // getBusinessParamsMap and getQueryParamsMap.
            if (mNeedEncrypt) {
                return mUrl;
            } else {

                return getNormalUrl(mUrl, mBusinessParamsMap, mQueryParamsMap);
            }
        }

        return null;
    }

    /**
     * Adds channel, output=json, ajxversion (when the engine is initialised and a version exists),
     * _aosmd5 (when given), and finally NetworkParam's values for the URL; these last ones
     * overwrite any earlier key with the same name.
     */
    private void addCommonParams(Map<String, String> mQueryParamsMap, String url, @Nullable final String aosmd5) {

        mQueryParamsMap.put("channel", serverkey.getAosChannel());
        mQueryParamsMap.put("output", output);
        if (AjxInit.sIsAjxEngineInited) {

            String ajx3Version = getAjx3Version();
            if (!TextUtils.isEmpty(ajx3Version)) {
                mQueryParamsMap.put("ajxversion", ajx3Version);
            }
        }

        if (!TextUtils.isEmpty(aosmd5)) {
            mQueryParamsMap.put("_aosmd5", aosmd5);
        }

        Map<String, String> networkParamMapForParser = NetworkParam.getNetworkParamMapForParser(url);
        mQueryParamsMap.putAll(networkParamMapForParser);
    }

    /**
     * The digest covers the business map encoded as a form string when mBodyTransfer is set, and
     * the raw body text otherwise.
     */
    private String createAosMd5() {

        if (mBodyTransfer) {
            Map<String, String> paramsHead = mBusinessParamsMap;
            return createAosMd5(paramsHead);
        }
        return createAosMd5(mBody);
    }

    /**
     * Null values are skipped, and the pair order follows the HashMap's iteration order, so the
     * digest depends on that order.
     */
    private String createAosMd5(Map<String, String> paramsHead) {

        String key = null;
        String paramString = null;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        if (paramsHead != null) {
            // 通过遍历map的方式创建BasicList<NameValuePair>列表
            for (String itr : paramsHead.keySet()) {
                key = itr;
                String value = paramsHead.get(key);
                if (value != null)
                    nameValuePairs.add(new NameValuePair(key, value));
            }
        }

        paramString = URLEncodedUtils.format(nameValuePairs, "UTF-8");
        key = null;
        try {
            // Java guarantees UTF-8 support, so the catch below is not expected to run and the key
            // is normally non-null.
            key = MD5Util.getByteArrayMD5(paramString.getBytes("UTF-8"), 100);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return key;
    }

    private String createAosMd5(String string) {

        String key = null;
        try {
            key = MD5Util.getByteArrayMD5(string.getBytes("UTF-8"), 100);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Prefers the latest patch version and falls back to the base version when the patch version
     * is empty.
     */
    private static String getAjx3Version() {

        String ajx3Version = AjxFileInfo.getAllAjxLatestPatchVersion();
        if (TextUtils.isEmpty(ajx3Version)) {

            ajx3Version = AjxFileInfo.getAllAjxFileBaseVersion();
        }
        return ajx3Version;
    }

    private String convertUrl(String baseUrl, String url) {

        if (!TextUtils.isEmpty(baseUrl)) {
            if (!NetworkUtil.isHttpProtocol(baseUrl)) {
                baseUrl = ConfigerHelper.getInstance().getKeyValue(baseUrl);
            }
        } else {

            if (!NetworkUtil.isHttpProtocol(url)) {
                baseUrl = ConfigerHelper.getInstance().getKeyValue("aos_url");
            }
        }

        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        baseUrl += url;
        // Makes sure the result contains ?, so getNormalUrl will not add another.
        if (!baseUrl.contains("?")) {
            baseUrl += "?";
        }
        return baseUrl;
    }

    /**
     * 对URL中的参数名使用$ replace by 参数值
     *
     * @param url                   请求的URL
     * @param businessParamsMap     请求参数
     * @param queryStringParamsMap 请求URL中的参数
     * @return 请求的URL，使用$替换掉参数名称之后的结果
     */
    private String replaceQueryStringParamNames(String url, Map<String, String> businessParamsMap, Map<String, String> queryStringParamsMap) {

        // Each query param name, left to right, fills the next $ in the whole URL when its value
        // is known. Business values are URI-encoded; common values are inserted as stored. A name
        // present in both maps fills two $ signs. Example: "x?a=$&b=$" with a=1 and b=2 gives
        // "x?a=1&b=2".
        if (url.contains("$")) {

            int index = url.indexOf('?');
            // With no ? (index -1) the whole URL is scanned as the query; a URL ending in ? skips
            // the scan.
            if (index < url.length() - 1) {
                String uri = url.substring(index + 1);
                String[] queryStringParams = uri.split("&");
                for (String queryStringParam : queryStringParams) {

                    String[] temp = queryStringParam.split("=");
                    String paramName = temp[0];
                    if (businessParamsMap.containsKey(paramName)) {
                        // quoteReplacement stops $ or \ inside a value from being read as a group
                        // reference by replaceFirst.
                        url = url.replaceFirst("\\$", Matcher.quoteReplacement(Uri.encode(String.valueOf(businessParamsMap.get(paramName)))));
                        businessParamsMap.remove(paramName);
                    }
                    if (queryStringParamsMap.containsKey(paramName)) {
                        url = url.replaceFirst("\\$", Matcher.quoteReplacement(String.valueOf(queryStringParamsMap.get(paramName))));
                        queryStringParamsMap.remove(paramName);
                    }
                }
            }
        }

        return url;
    }


    /**
     * Returns "" when there are no sign keys. Each key takes its value from the first non-empty
     * source: requestUri parsed as JSON, then paramsMap, then params, then the query of originUrl.
     * The joined values plus "@" and the salt are MD5-hashed, then RSA-encrypted; if that throws
     * GeneralSecurityException, the plain MD5 is returned.
     */
    public final String getSignForAjx(List<String> signs, JSONObject params, Map<String, String> paramsMap, String requestUri, String originUrl) {

        if (signs == null || signs.size() == 0) {
            return "";
        }

        StringBuilder queryGramStr = new StringBuilder();

        JSONObject paramsTmp = null;
        // Strings of two characters or fewer, such as "{}", are not parsed, and invalid JSON
        // leaves paramsTmp null.
        if (requestUri != null && requestUri.length() > 2) {
            try {
                paramsTmp = new JSONObject(requestUri);
            } catch (JSONException ignored) {
            }
        }

        Uri uri = Uri.parse(originUrl);

        String parameterStrCache = "";
        for (String sign : signs) {

            String str = "";
            if (paramsTmp != null) {
                str = paramsTmp.optString(sign);
            }

            if (TextUtils.isEmpty(str) && paramsMap != null) {
                str = paramsMap.get(sign);
            }

            if (TextUtils.isEmpty(str) && params != null) {
                str = params.optString(sign);
            }

            if (TextUtils.isEmpty(str)) {
                str = uri.getQueryParameter(sign);
            }

            // A missing value, or the literal text "null", adds nothing, so the key's position
            // simply collapses.
            if (TextUtils.isEmpty(str) || str.equals("null")) {
                str = "";
            }

            queryGramStr.append(str);
        }
        // Example: keys [a, b] with a="1" and b missing give "1@" before the salt is appended.
        parameterStrCache = queryGramStr.toString() + "@";

        String secret = ApplicationUtil.getSignSalt();
        // forceOneApp 为 "1" 时使用固定的盐和公钥
        if (paramsTmp != null && paramsTmp.has("forceOneApp") && TextUtils.equals("1", paramsTmp.optString("forceOneApp"))) {
            secret = "YOUR_SIGN_SALT";
        }
        String md5 = MD5Util.getStringMD5(parameterStrCache + secret);
        try {
            String publicKey = ApplicationUtil.getRsaPublicKey();
            if (paramsTmp != null && paramsTmp.has("forceOneApp") && TextUtils.equals("1", paramsTmp.optString("forceOneApp"))) {
                publicKey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBALUjs6Tq40/4vUHVhk41vcfRKb8q5+xncQR2BQVYNqeODs0zPmNKX+1NJfqwGO8+heHTB7JrSFQLLBOxfJRAIpMCAwEAAQ==";
            }
            md5 = RSA.encryptByPublicKey(md5, publicKey).trim();
            // Strips the line breaks the encoded output may contain, so it can be used as a single
            // parameter value.
            md5 = md5.replaceAll("\n", "");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        return md5;
    }

    // 获取自定义字段排序的字符串
    private String getSignStr(List<String> mSignList, Map<String, String> mQueryParamsMap, Map<String, String> mBusinessParamsMap) {
        // A key found in the query map wins over the business map, and a key in neither adds
        // nothing. Example: [a, b] with a=1 in the query map and b=2 in the business map gives
        // "12".
        String sign = "";

        if(mSignList == null) {
            return sign;
        }

        // Because this is the list passed to setSigns, the removal also changes the caller's list.
        mSignList.remove("channel");   // 移除动态库配置到URL后面的 添加默认QG拼接

        if(mSignList.size() > 0) {
            for (String key: mSignList) {
                //qg从URL拼接
                if(mQueryParamsMap != null && mQueryParamsMap.size() > 0) {
                    Object value = mQueryParamsMap.get(key);
                    if(value != null) {
                        sign += value;
                        continue;
                    }
                }
                //qg从PostData拼接
                if(mBusinessParamsMap != null && mBusinessParamsMap.size() > 0) {
                    Object value = mBusinessParamsMap.get(key);
                    if(value != null) {
                        sign += value;
                    }
                }
            }
        }
        return sign;
    }

    /**
     * Business params come first. Common params follow only when mNeedCommonParams is set. Business
     * values are URI-encoded here; common values are appended as stored.
     */
    private String getNormalUrl(String baseUrl, Map<String, String> businessRequestParams, Map<String, String> queryStringParams) {

        // With a ? already in baseUrl, every pair gets a leading &; for example "x?" plus a=1
        // gives "x?&a=1".
        boolean isFirst = true;
        StringBuilder pieUrl = new StringBuilder();
        pieUrl.append(baseUrl);
        if (baseUrl.contains("?")) {
            isFirst = false;
        } else {
            pieUrl.append("?");
        }

        for (String businessRequestParam : businessRequestParams.keySet()) {
            if (!isFirst) {
                pieUrl.append("&");
            } else {
                isFirst = false;
            }
            pieUrl.append(businessRequestParam);
            pieUrl.append("=");
            pieUrl.append(Uri.encode(businessRequestParams.get(businessRequestParam)));
        }

        if (mNeedCommonParams) {
            for (String commonParam : queryStringParams.keySet()) {
                if (!isFirst) {
                    pieUrl.append("&");
                } else {
                    isFirst = false;
                }
                pieUrl.append(commonParam);
                pieUrl.append("=");
                pieUrl.append(queryStringParams.get(commonParam));
            }
        }

        return pieUrl.toString();
    }

    final void setMethodType(int methodType) {
        this.mMethodType = methodType;
    }

    final Map<String, String> getBusinessParamsMap() {
        return mBusinessParamsMap;
    }

    final Map<String, String> getQueryParamsMap() {
        return mQueryParamsMap;
    }

    final void setUrlFromAjx(String urlFromAjx) {
        this.mUrlFromAjx = urlFromAjx;
    }

    /**
     * Sets mNeedCommonParams, which controls both addCommonParams in getURL and the appending of
     * common params in getNormalUrl.
     */
    final void setNeedAosParams(boolean needAosParams) {
        this.mNeedCommonParams = needAosParams;
    }


    final void setAosmd5(boolean needMd5) {
        this.mHasAosmd5 = needMd5;
    }

    final void setBodyTransfer(boolean bodyTransfer) {
        this.mBodyTransfer = bodyTransfer;
    }

    final void setNeedEncrypt(boolean hasEncrypt) {
        this.mNeedEncrypt = hasEncrypt;
    }

    /**
     * Stored by reference, so getSignStr's removal of "channel" is seen by whoever owns the list.
     */
    final void setSigns(List<String> signs) {
        this.mSignList = signs;
    }

    final int getMethodType() {
        return mMethodType;
    }

    public final Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * Headers are only stored here; URL building never reads them.
     */
    final void putHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    final void removeHeader(String name) {
        mHeaders.remove(name);
    }

    final void putParams(String key, String value) {
        if (mBusinessParamsMap != null) {
            mBusinessParamsMap.put(key, value);
        }
    }

    /**
     * A null or empty body is ignored, and any earlier body is kept.
     */
    final void putBody(String body) {
        if (!TextUtils.isEmpty(body)) {
            this.mBody = body;
        }
    }

    final boolean isNeedEncrypt() {
        return mNeedEncrypt;
    }

    final boolean isMock() {
        return mIsMock;
    }

    /**
     * Returns the raw URL as set, not the resolved one; AjxCallback uses it for logging and debug
     * reports.
     */
    public final String getUrlFromAjx() {
        return mUrlFromAjx;
    }
}
