/*
 * Runs a polling push session over HTTP GETs on the token URL. create starts a daemon thread whose
 * keepAlive loop opens the session, reports the first success as a connect and later ones as
 * reconnects, then polls the unread action every second and passes each reply to deliver.
 * requestUnreadCount and pullMessages send one-off GETs on the shared thread pool, and their
 * replies also go through deliver to the message callback. The volatile closed flag, set by close
 * or by an interrupt during a sleep, stops the loop, queued requests and delivery. Any failure
 * drops back to a 5-second wait and a new session.
 */
package com.amap.api.col.driver;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The push channel: a keep-alive session opened with the token URL. The server answers the
 * keep-alive with {"userId","clientCount"}; unread counts and pulled messages come back as push
 * messages ({"app","msgType","arg"}) delivered to the message callback. While the session is
 * open the unread count is asked for every second; a lost session is reopened every 5 seconds
 * until closed.
 */
public final class PushConnection {
    private final String tokenUrl;
    private final Map<String, String> headers;
    private final ConnectCallback connectCallback;
    private final DisconnectCallback disconnectCallback;
    private final MessageCallback messageCallback;
    private final ReconnectCallback reconnectCallback;
    /**
     * Volatile because close() runs on a caller's thread while the keep-alive thread and pool
     * tasks read it.
     */
    private volatile boolean closed;
    /**
     * Only the keep-alive thread reads and writes this field.
     */
    private boolean everConnected;

    private PushConnection(String tokenUrl, ConnectCallback c, DisconnectCallback d, MessageCallback m,
                           ReconnectCallback r, Map<String, String> headers) {
        this.tokenUrl = tokenUrl;
        this.connectCallback = c;
        this.disconnectCallback = d;
        this.messageCallback = m;
        this.reconnectCallback = r;
        this.headers = headers;
    }

    /** server is null for the production channel name; the token URL always carries the address. */
    public static PushConnection create(String server, String channelName, String tokenUrl, Context context,
                                        ConnectCallback c, DisconnectCallback d, MessageCallback m,
                                        ReconnectCallback r, HttpHeaders headers) {
        if (TextUtils.isEmpty(tokenUrl)) {
            throw new IllegalArgumentException("no push token url");
        }
        final PushConnection connection = new PushConnection(tokenUrl, c, d, m, r, headers);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connection.keepAlive();
            }
        }, "SCTXPush-" + channelName);
        // Being a daemon, the thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
        return connection;
    }

    private void keepAlive() {
        while (!closed) {
            try {
                // A failed GET or a reply that is not a JSON object throws into the catch below,
                // which waits 5 s and retries.
                JSONObject session = new JSONObject(get(tokenUrl));
                String userId = session.optString("userId");
                int clients = session.optInt("clientCount");
                // Checked again after the blocking GET, so a connection closed meanwhile gets no
                // connect callback.
                if (closed) {
                    return;
                }
                if (everConnected) {
                    reconnectCallback.onReconnect(this, userId, clients);
                } else {
                    everConnected = true;
                    connectCallback.onConnect(this, userId, clients);
                }
                // Each poll first waits 1 s. A throw from the GET, the parsing or a callback
                // leaves this inner loop, and the session is reopened.
                while (!closed) {
                    sleep(1000);
                    // Actions are appended to tokenUrl with '&', so the token URL must already
                    // contain a query string.
                    deliver(get(tokenUrl + "&action=unread&count=0"));
                }
            } catch (Throwable e) {
                // A disconnect is reported only after at least one connect and never after close;
                // failures before the first connect retry silently.
                if (everConnected && !closed) {
                    disconnectCallback.onDisconnect();
                }
                sleep(5000);
            }
        }
    }

    /**
     * An interrupt counts as close(), so interrupting the thread ends the session after the
     * current step.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            closed = true;
        }
    }

    /** Asks for the number of unread messages; the answer arrives as a "reqUnReadMsgCount" message. */
    public void requestUnreadCount() throws JSONException {
        request("unread", 0);
    }

    /** Fetches up to count waiting messages. */
    public void pullMessages(int count) throws JSONException {
        // A count of zero or less sends nothing.
        if (count > 0) {
            request("pull", count);
        }
    }

    public void close() {
        closed = true;
    }

    private void request(final String action, final int count) {
        // The closed check covers only queueing; a reply that arrives after close is still dropped
        // in deliver.
        if (closed) {
            return;
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(get(tokenUrl + "&action=" + action + "&count=" + count));
                } catch (Throwable e) {
                    // the keep-alive loop notices a lost session and reopens it
                }
            }
        });
    }

    private void deliver(String reply) throws JSONException {
        // nextValue reads the first JSON value, and a lone object is wrapped as a one-item array.
        // For example, {"app":..} is delivered the same way as [{"app":..}].
        Object json = new org.json.JSONTokener(reply).nextValue();
        JSONArray messages = json instanceof JSONArray ? (JSONArray) json : new JSONArray().put(json);
        // Delivery stops partway through a batch once closed is set.
        for (int i = 0; i < messages.length() && !closed; i++) {
            messageCallback.onMessage(this, messages.getJSONObject(i));
        }
    }

    private String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // A stalled server throws after 15 s to connect or 30 s to read, which sends the
            // keep-alive loop into its reconnect wait.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    // Android's HttpURLConnection decodes gzip itself only when the caller does
                    // not set Accept-Encoding, so that header is not copied.
                    if (!"Accept-Encoding".equals(e.getKey())) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
            }
            // Any status other than 200 throws. The keep-alive loop treats this as a lost session,
            // and pool requests ignore it.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("push http " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[2048];
            int n;
            // read returns -1 at end of stream, which ends the copy.
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return buf.toString("UTF-8");
        } finally {
            // Runs even when the status check or the read throws, so the connection is always
            // released.
            conn.disconnect();
        }
    }
}
