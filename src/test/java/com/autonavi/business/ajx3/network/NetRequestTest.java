/*
 * Exercises NetRequest, the native HTTP bridge used by scripts, against a ReplacementServer that
 * is started on port 8090 before each test and stopped after it. Requests go out through
 * nativeHttpPost, nativeFileUpload, nativeHttpGet, fetch and binaryFetch. Answers come back either
 * through record, which appends status, type, headers and body to answers, or through a
 * JsFunctionCallback whose last arguments the test reads. Delivery is asynchronous, so each check
 * first polls with await. The test then inspects the server's recorded requests for body,
 * parameters and signature headers.
 */
package com.autonavi.business.ajx3.network;

import android.os.Looper;

import com.autonavi.foundation.utils.ApplicationUtil;
import com.autonavi.foundation.utils.MapSharePreference;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import stubserver.ReplacementServer;
import stubserver.ReplacementServer.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native HTTP of the script side: requests reach the server signed, answers reach the callback. */
@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {
    private final ReplacementServer server = new ReplacementServer();
    private final List<Object[]> answers = new ArrayList<>();
    private final NetRequest.NativeNetRequestCallback record = (status, type, headers, response) ->
            answers.add(new Object[]{status, type, headers, response});
    private final NetRequest net = new NetRequest(RuntimeEnvironment.getApplication());
    /**
     * Every URL is built on this host, and the tests expect each one to be answered by the server
     * on port 8090.
     */
    private final String host = ApplicationUtil.getTracelHost();

    @Before
    public void setUp() throws Exception {
        server.start(8090);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 seconds in all, and runs pending
     * main-looper tasks each round. The final idle runs tasks posted after the condition turned
     * true. A timeout does not fail here; the assertions that follow do.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestsReachServerSignedAndAnswersReachCallback() throws Exception {
        // The public key is stored Base64 in the tenant preferences as netRSAPublicKey, and the
        // private key lets the test decrypt the _yy_sign header the client sends.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        MapSharePreference tenant = new MapSharePreference(MapSharePreference.SharePreferenceName.save_mult_cp);
        tenant.putStringValue("netRSAPublicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        tenant.putStringValue("netSignSalt", "s4lt");
        server.on("/api/v1/order", r -> Response.json("{\"code\":1}").header("X-Trace", "t1"));
        server.on("/api/v1/busy", r -> Response.status(503));

        net.nativeHttpPost(host + "/api/v1/order", Collections.<String, Object>singletonMap("orderId", "42"),
                Arrays.asList("orderId", "_yy_ts"), false, record);
        await(() -> answers.size() == 1);
        ReplacementServer.Request sent = server.lastRequest("/api/v1/order");
        assertEquals("42", sent.json().getString("orderId"));
        assertEquals("app", sent.json().getJSONObject("commonParams").getString("channel"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // The MIME decoder tolerates line breaks inside the Base64 header value.
        String signed = new String(rsa.doFinal(Base64.getMimeDecoder().decode(sent.header("_yy_sign"))));
        // The plain signature must be the MD5 hex of the values joined with "@" and the salt, for
        // example md5("42" + ts + "@s4lt"). The comparison ignores case because md5 below writes
        // lower-case hex.
        assertTrue(signed.equalsIgnoreCase(md5("42" + sent.header("_yy_ts") + "@s4lt")));
        assertEquals(200, answers.get(0)[0]);
        // The headers arrive as one string, and it is lower-cased so the match does not depend on
        // the case of the header name.
        assertTrue(((String) answers.get(0)[2]).toLowerCase().contains("\"x-trace\":\"t1\""));
        assertEquals("{\"code\":1}", answers.get(0)[3]);

        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        server.on("/api/v1/upload", r -> Response.json("{\"code\":1}"));
        // The body the server records must be exactly the file's three bytes, and kind must arrive
        // as a request parameter.
        net.nativeFileUpload(host + "/api/v1/upload", photo, Collections.<String, Object>singletonMap("kind", "face"), null, record);
        await(() -> answers.size() == 2);
        assertArrayEquals(new byte[]{1, 2, 3}, server.lastRequest("/api/v1/upload").body);
        assertEquals("face", server.lastRequest("/api/v1/upload").param("kind"));

        // An error status reaches the callback as it came, with empty headers and body.
        net.nativeHttpGet(host + "/api/v1/busy?city=gz", null, null, record);
        await(() -> answers.size() == 3);
        assertEquals("gz", server.lastRequest("/api/v1/busy").param("city"));
        assertEquals(Arrays.asList(503, 4, "", ""), Arrays.asList(answers.get(2)));
    }

    @Test
    public void encryptedOldStyleRequestIsSentAndUnknownHeaderKeyAnswersEmpty() throws Exception {
        server.on("/ws/legacy", r -> Response.json("{}"));
        JsFunctionCallback js = new JsFunctionCallback();
        // The body "k=v" must still reach the server unchanged when aosSign carries ent set to
        // true.
        net.fetch("r1", new JSONObject().put("url", host + "/ws/legacy").put("method", "post").put("body", "k=v")
                .put("aosSign", new JSONObject().put("ent", true)).toString(), false, js);
        await(() -> js.getLastArgs() != null);
        assertEquals("k=v", server.lastRequest("/ws/legacy").bodyText());
        assertEquals(200, js.getLastArgs()[0]);

        JsFunctionCallback headers = new JsFunctionCallback();
        // This id was never fetched, so the header answer is an empty string rather than null.
        net.getRequestHeader("no-such-request", headers);
        assertEquals("", headers.getLastArgs()[0]);
    }

    @Test
    public void encodedQueryValueOfScriptFetchReachesServerWhole() throws Exception {
        server.on("/ws/search", r -> Response.json("{}"));
        JsFunctionCallback js = new JsFunctionCallback();
        // The q value is percent-encoded, so the server must see q as "a&b=c" and no separate
        // parameter b. This means the URL must not be decoded before it is sent.
        net.fetch("r2", new JSONObject().put("url", host + "/ws/search?q=a%26b%3Dc&city=gz").put("method", "get").toString(),
                false, js);
        await(() -> js.getLastArgs() != null);
        ReplacementServer.Request sent = server.lastRequest("/ws/search");
        assertEquals("a&b=c", sent.param("q"));
        assertNull(sent.param("b"));
        assertEquals("gz", sent.param("city"));
    }

    @Test
    public void scriptFetchWithUnreadableDescriptionIsSkipped() throws Exception {
        JsFunctionCallback js = new JsFunctionCallback();
        // Both descriptions are cut off after a key and cannot be parsed as JSON. Neither call may
        // send a request or call back.
        net.fetch("r3", "{\"url\":\"" + host + "/ws/search\",\"method\":", false, js);
        net.binaryFetch("r4", "{\"url\":\"" + host + "/ws/search\",\"isNew\":", js);
        // A single idle is enough here because nothing is expected to happen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.getRequests().isEmpty());
        assertNull(js.getLastArgs());
    }

    /**
     * Produces lower-case hex with two digits per byte, so a byte of 10 becomes "0a".
     */
    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
