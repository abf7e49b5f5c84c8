/* Replacement for the servers the app talks to (the ops host of ApplicationUtil.getTracelHost(), the aos and
   log hosts named by the manifest's meta-data, the route SDK's endpoints): one small HTTP server on loopback,
   built on the JDK's com.sun.net.httpserver. It keeps every request it receives (method, path, query,
   headers, body) for its host to read back, and answers from what its host put into it: files to serve and,
   per path, a handler that builds the answer from the data it holds. An area adds its endpoint with one
   line: server.on("/api/v1/x", handler). Any other path answers 404. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    /** One request as it was received. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The raw query, "" when there is none. */
        public final String query;
        /** Header names in any case. */
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String param(String name) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    try {
                        return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    } catch (Exception e) {
                        return pair.substring(eq + 1);
                    }
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; an empty one when it is not JSON. */
        public JSONObject json() {
            try {
                return new JSONObject(bodyText());
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    /** One answer. */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new TreeMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body;
        }

        public static Response json(Object json) {
            return new Response(200, "application/json;charset=UTF-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(byte[] data) {
            return new Response(200, "application/octet-stream", data);
        }

        public static Response status(int status) {
            return new Response(status, "text/plain", null);
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Builds the answer to a request. */
    public interface Handler {
        Response answer(Request request) throws Exception;
    }

    private final Map<String, Handler> mHandlers = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();
    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<Request>());
    private HttpServer mServer;

    /** Listens on 127.0.0.1:port (0: any free port). */
    public synchronized ReplacementServer start(int port) throws IOException {
        stop();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    public synchronized int getPort() {
        return mServer == null ? -1 : mServer.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", without a trailing slash. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Answers requests to the path (exact; a path ending in "/" takes everything below it). */
    public ReplacementServer on(String path, Handler handler) {
        mHandlers.put(path, handler);
        return this;
    }

    /** Serves the bytes at the path (any method). */
    public ReplacementServer putFile(String path, byte[] data) {
        mFiles.put(path, data);
        return this;
    }

    public ReplacementServer removeFile(String path) {
        mFiles.remove(path);
        return this;
    }

    /** Every request received so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** The requests received for the path, oldest first. */
    public List<Request> getRequests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request request : getRequests()) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    /** The newest request for the path, null when none came. */
    public Request lastRequest(String path) {
        List<Request> list = getRequests(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public void clearRequests() {
        mRequests.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(exchange.getRequestHeaders());
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), headers, readAll(exchange.getRequestBody()));
            mRequests.add(request);
            response = answer(request);
        } catch (Exception e) {
            response = Response.status(500);
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(response.body);
        out.close();
    }

    private Response answer(Request request) throws Exception {
        Handler handler = mHandlers.get(request.path);
        String best = null;
        if (handler == null) {
            for (String path : mHandlers.keySet()) {
                if (path.endsWith("/") && request.path.startsWith(path) && (best == null || path.length() > best.length())) {
                    best = path;
                }
            }
            handler = best == null ? null : mHandlers.get(best);
        }
        if (handler != null) {
            return handler.answer(request);
        }
        byte[] file = mFiles.get(request.path);
        return file != null ? Response.bytes(file) : Response.status(404);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
