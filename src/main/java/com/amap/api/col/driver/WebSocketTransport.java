/*
 * Runs a websocket session over a plain or TLS socket. connect starts a daemon reader thread that
 * opens the socket, performs the upgrade handshake, calls onOpen and then loops over incoming
 * frames until a close or an error. Other threads use send and close, which write masked frames to
 * the shared output stream under the object lock; pong replies take the same lock. readerThread
 * marks the current session, so a reader replaced by reconnect or close neither reports errors nor
 * closes the newer socket. closeNotified lets onClose fire at most once per connect.
 */
package com.amap.api.col.driver;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A small websocket client (RFC 6455: handshake, masked text frames, ping/pong, close) with one
 * reader thread. Events are reported through the abstract callbacks.
 */
public abstract class WebSocketTransport {
    private final URI uri;
    private final Map<String, String> headers;
    /**
     * Supplies the handshake nonce and the fresh mask of every outgoing frame.
     */
    private final SecureRandom random = new SecureRandom();
    private Socket socket;
    private OutputStream out;
    /**
     * Only whether this is positive matters; runConnection turns it into the socket's keep-alive
     * flag.
     */
    private int keepAliveSeconds;
    private boolean tcpNoDelay;
    private volatile boolean closeNotified;
    /**
     * Volatile because callers of connect, reconnect and close write it while the reader thread
     * reads it to tell whether it is still current.
     */
    private volatile Thread readerThread;

    public WebSocketTransport(URI uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
    }

    public abstract void onOpen();

    public abstract void onClose(int code, String reason, boolean remote);

    public abstract void onError(Exception e);

    public abstract void onMessage(String message);

    public void setKeepAlive(int seconds) {
        this.keepAliveSeconds = seconds;
    }

    public void setTcpNoDelay(boolean noDelay) {
        this.tcpNoDelay = noDelay;
    }

    public void connect() {
        // Reset so the new session can report its own close even if an earlier one already did.
        closeNotified = false;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection();
            }
        }, "SCTXWebSocketReader");
        // A daemon thread does not keep the JVM alive on its own.
        reader.setDaemon(true);
        readerThread = reader;
        reader.start();
    }

    public void reconnect() {
        // Clearing this first makes the old reader treat its socket error as expected, so it skips
        // onError, onClose and its own closeSocket.
        readerThread = null;
        closeSocket();
        connect();
    }

    /**
     * Synchronized so the bytes of concurrent sends and pongs never interleave. Any failure,
     * including not being connected yet, goes to onError instead of being thrown.
     */
    public synchronized void send(String text) {
        try {
            writeFrame(0x1, text.getBytes("UTF-8"));
        } catch (Exception e) {
            onError(e);
        }
    }

    public void close(int code, String reason) {
        try {
            byte[] r = reason == null ? new byte[0] : reason.getBytes("UTF-8");
            byte[] payload = new byte[2 + r.length];
            // The close payload is a big-endian two-byte code followed by the UTF-8 reason; for
            // example, code 1000 becomes 0x03, 0xE8.
            payload[0] = (byte) (code >> 8);
            payload[1] = (byte) code;
            System.arraycopy(r, 0, payload, 2, r.length);
            synchronized (this) {
                writeFrame(0x8, payload);
            }
        } catch (Exception e) {
            // the socket is closed below anyway
        }
        // The close is reported as local; notifyClose drops it if the reader already reported a
        // close.
        readerThread = null;
        closeSocket();
        notifyClose(code, reason, false);
    }

    private void runConnection() {
        try {
            boolean secure = "wss".equalsIgnoreCase(uri.getScheme());
            // When the URI has no port, wss uses 443 and anything else uses 80.
            int port = uri.getPort() > 0 ? uri.getPort() : (secure ? 443 : 80);
            Socket s = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port)
                    : new Socket(uri.getHost(), port);
            // A plain SSLSocket checks the certificate chain but not the host name, so the default
            // HTTPS host name verifier is applied to the session here.
            if (secure && !HttpsURLConnection.getDefaultHostnameVerifier()
                    .verify(uri.getHost(), ((SSLSocket) s).getSession())) {
                s.close();
                throw new SSLPeerUnverifiedException("host name does not match certificate: " + uri.getHost());
            }
            s.setTcpNoDelay(tcpNoDelay);
            s.setKeepAlive(keepAliveSeconds > 0);
            socket = s;
            out = s.getOutputStream();
            // out must be set before the handshake, which writes through it. onOpen runs only
            // after the 101 reply, so sends made from onOpen go out as frames.
            handshake(s.getInputStream());
            onOpen();
            readFrames(new DataInputStream(s.getInputStream()));
        } catch (Exception e) {
            // Only the current reader reports a failure. It reports as a remote close with 1006,
            // the code for an abnormal closure.
            if (!closeNotified && Thread.currentThread() == readerThread) {
                onError(e);
                notifyClose(1006, e.getMessage(), true);
            }
        } finally {
            if (Thread.currentThread() == readerThread) {
                closeSocket();
            }
        }
    }

    private void handshake(InputStream in) throws IOException {
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("GET ").append(path).append(" HTTP/1.1\r\n");
        // The Host header carries a port only when the URI names one explicitly.
        sb.append("Host: ").append(uri.getHost()).append(uri.getPort() > 0 ? ":" + uri.getPort() : "").append("\r\n");
        sb.append("Upgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Version: 13\r\n");
        sb.append("Sec-WebSocket-Key: ").append(Base64.encodeToString(nonce, Base64.NO_WRAP)).append("\r\n");
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
        out.flush();
        String status = readLine(in);
        // Any status line containing " 101" is accepted, such as "HTTP/1.1 101 Switching
        // Protocols"; anything else, or an early end of stream, fails the connection.
        if (status == null || !status.contains(" 101")) {
            throw new IOException("websocket handshake refused: " + status);
        }
        String line;
        // Header lines are consumed up to the blank line, so frame reading starts exactly at the
        // first frame byte.
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            // response headers are not needed
        }
    }

    /**
     * Reads one byte at a time so nothing past the header block is buffered away from readFrames,
     * and drops every CR.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                buf.write(b);
            }
        }
        // Returns null only when the stream ended before any byte of the line; a partial last line
        // is still returned.
        return b == -1 && buf.size() == 0 ? null : buf.toString("UTF-8");
    }

    private void readFrames(DataInputStream in) throws IOException {
        // Collects fragments of one message until a frame with the FIN bit arrives.
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true) {
            int b0 = in.readUnsignedByte();
            int b1 = in.readUnsignedByte();
            // The length field has 7 bits: 126 means the real length follows in 2 bytes, and 127
            // means it follows in 8 bytes.
            long len = b1 & 0x7f;
            if (len == 126) {
                len = in.readUnsignedShort();
            } else if (len == 127) {
                len = in.readLong();
            }
            byte[] mask = null;
            if ((b1 & 0x80) != 0) {
                mask = new byte[4];
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) len];
            in.readFully(payload);
            if (mask != null) {
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            int opcode = b0 & 0x0f;
            if (opcode == 0x8) {
                // Without a status code in the payload, 1005 (no status received) is reported.
                int code = payload.length >= 2 ? ((payload[0] & 0xff) << 8) | (payload[1] & 0xff) : 1005;
                String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, "UTF-8") : "";
                closeSocket();
                notifyClose(code, reason, true);
                return;
            } else if (opcode == 0x9) {
                // A ping is answered with a pong that echoes its payload, under the same lock as
                // send.
                synchronized (this) {
                    writeFrame(0xA, payload);
                }
            } else if (opcode == 0x0 || opcode == 0x1) {
                message.write(payload);
                if ((b0 & 0x80) != 0) {
                    onMessage(message.toString("UTF-8"));
                    message.reset();
                }
            }
        }
    }

    /**
     * Every client frame is built with FIN set and the mask bit on. For example, a 5-byte text
     * frame starts 0x81 0x85, and a 300-byte one starts 0x81 0xFE 0x01 0x2C.
     */
    private void writeFrame(int opcode, byte[] payload) throws IOException {
        if (out == null) {
            throw new IOException("websocket not connected");
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(0x80 | payload.length);
        } else if (payload.length < 65536) {
            frame.write(0x80 | 126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        } else {
            frame.write(0x80 | 127);
            for (int i = 7; i >= 0; i--) {
                frame.write((int) ((long) payload.length >> (8 * i)));
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        frame.write(mask);
        for (int i = 0; i < payload.length; i++) {
            frame.write(payload[i] ^ mask[i % 4]);
        }
        // The whole frame is assembled first and then written in one call.
        out.write(frame.toByteArray());
        out.flush();
    }

    /**
     * The first close reported wins; later local or remote closes are dropped until the next
     * connect.
     */
    private void notifyClose(int code, String reason, boolean remote) {
        if (!closeNotified) {
            closeNotified = true;
            onClose(code, reason, remote);
        }
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        // Clearing out makes later writeFrame calls fail with "not connected" rather than write to
        // a closed stream.
        socket = null;
        out = null;
    }
}
