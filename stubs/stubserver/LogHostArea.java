/* Replacement for the log host, on the ReplacementServer: takes the app's log uploads and keeps what they carried.
   POST /ws/log/upload (the "log_upload_url" meta-data): a multipart body with one "file" part, the zipped log,
   and type, header, diu in the query; answers {"result":true,"code":1}. POST /ws/alc/upload ("alc_upload_url"):
   the collector's logs as a form (mode, md5, content), gzipped when Content-Encoding says so, the common params
   in the query and the _yy_* headers; answers {"code":1,"result":true} when the md5 is that of the content,
   else {"code":0,"result":false}. */
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class LogHostArea {
    public static final String LOG_PATH = "/ws/log/upload";
    public static final String ALC_PATH = "/ws/alc/upload";

    public LogHostArea(ReplacementServer server) {
        server.on(LOG_PATH, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                boolean ok = uploadedFile(request) != null;
                return ReplacementServer.Response.json(new JSONObject().put("result", ok).put("code", ok ? 1 : 0));
            }
        });
        server.on(ALC_PATH, new ReplacementServer.Handler() {
            @Override
            public ReplacementServer.Response answer(ReplacementServer.Request request) throws Exception {
                Map<String, String> form = alcForm(request);
                String content = form.get("content");
                boolean ok = content != null && md5(content).equalsIgnoreCase(String.valueOf(form.get("md5")));
                return ReplacementServer.Response.json(new JSONObject().put("code", ok ? 1 : 0).put("result", ok));
            }
        });
    }

    /** The bytes of the "file" part of a multipart log upload, null when there is none. */
    public static byte[] uploadedFile(ReplacementServer.Request request) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] body = request.body;
        byte[] start = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] end = ("\r\n--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int from = indexOf(body, start, 0);
        int to = from < 0 ? -1 : indexOf(body, end, from + start.length);
        return to < 0 ? null : Arrays.copyOfRange(body, from + start.length, to);
    }

    /** The form fields of an ALC upload, unzipped when the body was gzipped. */
    public static Map<String, String> alcForm(ReplacementServer.Request request) throws Exception {
        byte[] body = request.body;
        if ("gzip".equalsIgnoreCase(request.header("Content-Encoding"))) {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            body = out.toByteArray();
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
