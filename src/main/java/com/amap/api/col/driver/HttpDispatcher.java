/*
 * Sends one request over HttpURLConnection and returns the response body along with its csid and
 * gsid headers. sendGet and sendPost both call send, which picks POST when asked or whenever a
 * body exists, applies the request's proxy, timeouts and headers, writes the body and reads the
 * reply, unzipping gzip. Every failure reaches the caller as a ConnectionException, and init turns
 * HTTP keep-alive off once for the whole process.
 */
package com.amap.api.col.driver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/** Sends the SDK's requests over HttpURLConnection. */
public final class HttpDispatcher {
    private static boolean initialized;

    /**
     * Setting http.keepAlive to false affects every HttpURLConnection in the process; the flag
     * makes later calls do nothing.
     */
    public static synchronized void init() {
        if (!initialized) {
            System.setProperty("http.keepAlive", "false");
            initialized = true;
        }
    }

    public static RequestInfo sendGet(BaseRequestConfig request, boolean https) throws ConnectionException {
        return send(request, false);
    }

    /** The body is the request's entity bytes, or its form-encoded parameters when it has none. */
    public static RequestInfo sendPost(BaseRequestConfig request, boolean https) throws ConnectionException {
        return send(request, true);
    }

    private static RequestInfo send(BaseRequestConfig request, boolean post) throws ConnectionException {
        HttpURLConnection conn = null;
        try {
            String url = request.getURL();
            // An entity is always sent (a GET with one goes out as a POST).
            byte[] body = request.getEntityBytes();
            // Example: sendPost with no entity and params {a=1, b=x y} sends the body a=1&b=x+y; a
            // sendGet without an entity stays a GET with no body.
            if (post && (body == null || body.length == 0)) {
                body = formEncode(request.getParams()).getBytes("UTF-8");
            }
            post = body != null && body.length > 0 || post;
            URL target = new URL(url);
            conn = (HttpURLConnection) (request.getProxy() != null
                    ? target.openConnection(request.getProxy()) : target.openConnection());
            conn.setConnectTimeout(request.getConnectionTimeout());
            conn.setReadTimeout(request.getSoTimeout());
            conn.setRequestMethod(post ? "POST" : "GET");
            Map<String, String> head = request.getRequestHead();
            if (head != null) {
                for (Map.Entry<String, String> e : head.entrySet()) {
                    if (e.getValue() != null) {
                        // Headers with null values are skipped and the other values are trimmed.
                        conn.setRequestProperty(e.getKey(), e.getValue().trim());
                    }
                }
            }
            if (post) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status other than 200, other 2xx codes included, fails, with the code carried
            // both as text and as a number.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ConnectionException("http连接失败 - ConnectionException", String.valueOf(code), code);
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // Copies in 4 KB chunks until the stream ends.
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            in.close();
            RequestInfo info = new RequestInfo();
            info.body = buf.toByteArray();
            // Each of these is null when the response lacks that header.
            info.csid = conn.getHeaderField("csid");
            info.gsid = conn.getHeaderField("gsid");
            return info;
        } catch (ConnectionException e) {
            throw e;
        } catch (java.net.SocketException e) {
            throw new ConnectionException("socket 连接异常 - SocketException", e.getMessage(), -1);
        } catch (IOException e) {
            throw new ConnectionException("http连接失败 - ConnectionException", e.getMessage(), -1);
        } finally {
            // Runs on success and on failure, so no connection stays open; keep-alive is off, so
            // each request opens a new one.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Each key and value is URL-encoded as UTF-8, a null value becomes empty, and pairs are joined
     * with & in the map's iteration order; no params gives an empty string.
     */
    private static String formEncode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
