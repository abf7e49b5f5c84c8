/* Replacement for the route SDK's websocket server (BuildConfig.debugWebSocketUrl), on loopback: a minimal
   RFC 6455 server side on a plain ServerSocket (the JDK's HttpServer has no websocket). Frames are JSON text
   {"bizType","msgType","messageId","content"[,"rpcId","statusCode"]}. It answers the client's hello (msgType 1,
   bizType 101, content = the X-INFO) with a receipt (msgType 4, statusCode 200, or 401 without X-INFO), and each
   later data frame with a business acknowledgement (msgType 5, statusCode 200, content {"errcode":0,...}; 401
   before the hello). It keeps every frame it receives (the client's acknowledgements of the messages its host
   sends, msgType 3 with an rpcId, come back as msgType 2) and the query of each connection. */
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RouteSdkSocket {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final List<JSONObject> mFrames = new CopyOnWriteArrayList<>();
    private final List<String> mQueries = new CopyOnWriteArrayList<>();
    private final List<OutputStream> mClients = new CopyOnWriteArrayList<>();
    private ServerSocket mServer;

    /** Listens on 127.0.0.1:port (0: any free port). */
    public synchronized RouteSdkSocket start(int port) throws IOException {
        stop();
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        mServer = server;
        daemon(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        return this;
    }

    public synchronized void stop() {
        try {
            if (mServer != null) {
                mServer.close();
            }
        } catch (IOException e) {
            // closed already
        }
        mServer = null;
        for (OutputStream out : mClients) {
            try {
                out.close();
            } catch (IOException e) {
                // closed already
            }
        }
        mClients.clear();
    }

    public synchronized int getPort() {
        return mServer == null ? -1 : mServer.getLocalPort();
    }

    /** Every JSON frame received, oldest first. */
    public List<JSONObject> getFrames() {
        return new ArrayList<>(mFrames);
    }

    /** The decoded query of each connection's handshake (key, deviceid, businessId, ts, scode...). */
    public List<String> getQueries() {
        return new ArrayList<>(mQueries);
    }

    /** The connections open now. */
    public int getOpenConnections() {
        return mClients.size();
    }

    /** Sends a server message (msgType 3) to every open connection; returns its rpcId. */
    public String send(int bizType, String content) throws Exception {
        String rpcId = UUID.randomUUID().toString();
        JSONObject frame = new JSONObject().put("bizType", bizType).put("msgType", 3).put("rpcId", rpcId)
                .put("messageId", rpcId).put("content", content);
        for (OutputStream out : mClients) {
            write(out, 0x1, frame.toString().getBytes("UTF-8"));
        }
        return rpcId;
    }

    private void serve(Socket socket) {
        OutputStream out = null;
        try {
            InputStream in = socket.getInputStream();
            out = socket.getOutputStream();
            String requestLine = readLine(in);
            String key = null;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                    key = line.substring(colon + 1).trim();
                }
            }
            // Only the Sec-WebSocket-Key header is required here. The request method and the
            // Upgrade, Connection and Sec-WebSocket-Version headers are never checked, although
            // RFC 6455 has the server check them before upgrading.
            if (requestLine == null || key == null) {
                out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            String target = requestLine.split(" ")[1];
            mQueries.add(target.contains("?") ? URLDecoder.decode(target.substring(target.indexOf('?') + 1), "UTF-8") : "");
            String accept = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes("UTF-8")));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes("UTF-8"));
            out.flush();
            mClients.add(out);
            frames(new DataInputStream(in), out);
        } catch (Exception e) {
            // the connection ends
        } finally {
            mClients.remove(out);
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    private void frames(DataInputStream in, OutputStream out) throws Exception {
        boolean hello = false;
        while (true) {
            int b0 = in.readUnsignedByte();
            int b1 = in.readUnsignedByte();
            long len = b1 & 0x7f;
            if (len == 126) {
                len = in.readUnsignedShort();
            } else if (len == 127) {
                len = in.readLong();
            }
            byte[] mask = new byte[4];
            // A client frame without the mask bit is read as it stands. RFC 6455 has the server
            // fail the connection on any unmasked client frame.
            if ((b1 & 0x80) != 0) {
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) len];
            in.readFully(payload);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            // The FIN bit in b0 is ignored, and continuation frames (opcode 0) are dropped, so a
            // fragmented text message is not reassembled as RFC 6455 requires. Binary frames
            // (opcode 2) are dropped as well.
            int opcode = b0 & 0x0f;
            if (opcode == 0x8) {
                write(out, 0x8, payload);
                return;
            } else if (opcode == 0x9) {
                write(out, 0xA, payload);
            } else if (opcode == 0x1) {
                JSONObject frame = new JSONObject(new String(payload, "UTF-8"));
                mFrames.add(frame);
                if (frame.optInt("msgType") != 1) {
                    continue;
                }
                int bizType = frame.optInt("bizType");
                JSONObject answer = new JSONObject().put("bizType", bizType).put("messageId", frame.optString("messageId"));
                if (bizType == 101) {
                    hello = !frame.optString("content").isEmpty();
                    answer.put("msgType", 4).put("statusCode", hello ? 200 : 401).put("content", "");
                } else {
                    answer.put("msgType", 5).put("statusCode", hello ? 200 : 401).put("content",
                            new JSONObject().put("errcode", 0).put("errmsg", "OK").put("errdetail", "").toString());
                }
                write(out, 0x1, answer.toString().getBytes("UTF-8"));
            }
        }
    }

    /** Server frames are not masked. */
    private static synchronized void write(OutputStream out, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else if (payload.length < 65536) {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        } else {
            frame.write(127);
            for (int i = 7; i >= 0; i--) {
                frame.write((int) ((long) payload.length >> (8 * i)));
            }
        }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                buf.write(b);
            }
        }
        return b == -1 && buf.size() == 0 ? null : buf.toString("UTF-8");
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "RouteSdkSocket");
        thread.setDaemon(true);
        thread.start();
    }
}
