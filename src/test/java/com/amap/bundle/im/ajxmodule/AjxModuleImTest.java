/*
 * Drives the script module "im" end to end under Robolectric. Each method is called through the
 * engine's invokeModuleMethod, and results are read from JsFunctionCallback objects, where
 * argument 0 holds a JsException on failure and argument 1 holds the result, usually JSON text.
 * Tests log the driver in with login and can open a conversation with a peer. The peer then acts
 * by logging in directly on AIMManager and sending, so incoming traffic reaches the module from
 * another user id. The @After logout runs after every test, so a session does not carry into the
 * next one.
 */
package com.amap.bundle.im.ajxmodule;

import com.alibaba.android.ark.AIMError;
import com.alibaba.android.ark.AIMManager;
import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgSendListener;
import com.alibaba.android.ark.AIMUserId;
import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.exception.JsException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The script module "im", called through the engine; other users talk to the driver through the IM cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AjxModuleImTest {
    /**
     * One page context shared by every call in a test, so the module sees all calls as coming from
     * the same page.
     */
    private final AjxContext ctx = new AjxContext(RuntimeEnvironment.getApplication(), "path://x/page.js", null);

    private Object call(String method, Object... args) {
        // Arguments pass through unchanged, and the module method's direct return value comes
        // back; isLogin, loginStatus and registerBiz answer this way rather than through a
        // callback.
        return Ajx.getInstance().invokeModuleMethod(ctx, "im", method, args);
    }

    /** Calls with a result callback as the last argument. */
    private JsFunctionCallback cb(String method, Object... args) {
        JsFunctionCallback callback = new JsFunctionCallback();
        // copyOf grows the array by one and leaves the new last slot empty, so the fresh callback
        // always lands after the caller's arguments, where the module expects it.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = callback;
        call(method, all);
        return callback;
    }

    private static JSONObject json(JsFunctionCallback callback) throws Exception {
        // Parses argument 1 of the last call as a JSON object, so it is only meaningful after a
        // successful call.
        return new JSONObject((String) callback.getLastArgs()[1]);
    }

    private static int errorCode(JsFunctionCallback callback) {
        // Reads the code of the JsException the module passed as argument 0 of the last call;
        // every failure assertion goes through this.
        return ((JsException) callback.getLastArgs()[0]).getCode();
    }

    private static List<String> events(JsFunctionCallback callback) {
        List<String> names = new ArrayList<>();
        // For event listeners argument 0 is the event name, so the list keeps every event in order
        // and an extra, missing or reordered event fails the comparison.
        for (Object[] args : callback.getCalls()) {
            names.add((String) args[0]);
        }
        return names;
    }

    private String login(String uid, String peer) throws Exception {
        // Login takes one "uid:sig" string and reports success as a lone null argument.
        assertArrayEquals(new Object[] {null}, cb("login", uid + ":sig").getLastArgs());
        // With a peer, it also opens a single conversation with biz type ride and extension
        // {order:7} and returns its cid; a null peer skips this and returns null.
        return peer == null ? null : json(cb("createSingleConversation", peer, "{\"bizType\":\"ride\",\"extension\":{\"order\":7}}")).getString("cid");
    }

    private static String peerSends(String peer, String cid, String text) {
        final String[] id = new String[1];
        // The peer logs in on AIMManager itself, not through the module, and sends on the same
        // cid.
        AIMManager.login(new AIMUserId(peer, "amap")).getMsgService().SendMessage(cid, 1, text, null, new AIMMsgSendListener() {
            @Override
            public void OnSuccess(AIMMessage message) {
                id[0] = message.localid;
            }

            @Override
            public void OnFailure(AIMError error) {
            }
        });
        // Non-null only if OnSuccess ran before SendMessage returned; the tests that use this id
        // depend on that synchronous delivery.
        return id[0];
    }

    private static String file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every helper file holds the same five bytes, which the download test checks as a
            // length of 5 and progress of 5 of 5.
            out.write(new byte[] {1, 2, 3, 4, 5});
        }
        return file.getAbsolutePath();
    }

    @After
    public void logout() {
        // The cast passes one null callback argument; without it varargs would receive a null
        // array.
        call("logout", (Object) null);
    }

    @Test
    public void loginRegisterBizSeesStatusAndLogout() throws Exception {
        JsFunctionCallback biz = new JsFunctionCallback();
        // Registering returns true at once and pushes the current status right away: 0 with an
        // empty uid before any login.
        assertEquals(true, call("registerBiz", "ride1", biz));
        assertArrayEquals(new Object[] {"onLoginStatusChanged", "[0,\"\"]"}, biz.getLastArgs());
        login("d1", null);
        assertEquals(true, call("isLogin"));
        // After login, status 2 with the uid is what registered biz callbacks receive.
        assertEquals(2, call("loginStatus"));
        assertEquals("[2,\"d1\"]", biz.getLastArgs()[1]);
        // Logout also reports success as a lone null and pushes status 0 with an empty uid again.
        assertArrayEquals(new Object[] {null}, cb("logout").getLastArgs());
        assertEquals("[0,\"\"]", biz.getLastArgs()[1]);
        assertEquals(false, call("isLogin"));
    }

    @Test
    public void aNewBizCallbackDetachesTheOldOneAndBadCallsFail() throws Exception {
        JsFunctionCallback first = new JsFunctionCallback();
        JsFunctionCallback second = new JsFunctionCallback();
        call("registerBiz", "taxi", first);
        call("registerBiz", "bus", second);
        // An empty login string fails with -2, and a list call with no session fails with -4.
        assertEquals(-2, errorCode(cb("login", "")));
        assertEquals(-4, errorCode(cb("loadConversationList", "", 10)));
        login("d2", null);
        // first holds only its registration push, because registering bus detached taxi; second
        // has three calls by the end of login.
        assertEquals(1, first.getCalls().size());
        assertEquals(3, second.getCalls().size());
        call("unregisterBiz", "bus");
        cb("logout");
        // The count stays at three after logout because unregisterBiz stopped delivery; a second
        // logout with no session fails with -4.
        assertEquals(3, second.getCalls().size());
        assertEquals(-4, errorCode(cb("logout")));
    }

    @Test
    public void conversationsUnreadCountsAndDraft() throws Exception {
        String cid = login("d3", "p3");
        peerSends("p3", cid, "{\"text\":\"where are you\"}");
        // One peer message gives the driver one unread message in that conversation.
        assertEquals(1, cb("getConversationUnreadMessageCount", cid).getLastArgs()[1]);
        JSONArray list = new JSONArray((String) cb("loadConversationList", "", 10).getLastArgs()[1]);
        assertEquals(cid, list.getJSONObject(0).getString("cid"));
        // In the conversation list, extension values come back as strings ("7"), and the last
        // message's content is parsed back into an object.
        assertEquals("7", list.getJSONObject(0).getJSONObject("extension").getString("order"));
        assertEquals("where are you", list.getJSONObject(0).getJSONObject("lastMessage").getJSONObject("content").getString("text"));
        cb("saveConversationDraft", cid, "on my way");
        assertEquals("on my way", json(cb("getConversationById", cid)).getString("draft"));
        assertArrayEquals(new Object[] {null}, cb("clearConversationUnreadMessageCount", cid).getLastArgs());
        assertEquals(0, cb("getConversationUnreadMessageCount", cid).getLastArgs()[1]);
        // Hiding drops the conversation from the list, which then comes back as an empty JSON
        // array; a count of 0 is rejected with -2.
        cb("hideConversation", cid);
        assertEquals("[]", cb("loadConversationList", "", 10).getLastArgs()[1]);
        assertEquals(-2, errorCode(cb("loadConversationList", "", 0)));
    }

    @Test
    public void sendLoadReadRecallDeleteAndResendMessages() throws Exception {
        String cid = login("d4", "p4");
        JsFunctionCallback events = new JsFunctionCallback();
        // Registered before any send, so every event for this cid is recorded.
        call("setConversationEventListener", cid, events);
        String text = json(cb("sendText", cid, "{\"text\":\"hello\",\"extension\":{\"k\":\"v\"}}")).getString("messageId");
        String image = json(cb("sendImage", cid, "{\"localPath\":\"" + file("a.jpg") + "\",\"width\":4,\"height\":3}")).getString("messageId");
        JSONObject geo = json(cb("sendGeo", cid, "{\"imageLocalPath\":\"" + file("m.png") + "\",\"latitude\":39.9,\"longitude\":116.4}"));
        assertEquals(39.9, geo.getJSONObject("content").getDouble("latitude"), 0);
        assertEquals("{\"k\":1}", json(cb("sendData", cid, "{\"stringData\":\"{\\\"k\\\":1}\",\"subType\":3}")).getJSONObject("content").getString("stringData"));
        assertEquals(3, json(cb("sendAudio", cid, "{\"localPath\":\"" + file("v.amr") + "\",\"duration\":3}")).getJSONObject("content").getInt("duration"));
        // A geo message without coordinates fails with -2 and is not stored, so five sends
        // succeed.
        assertEquals(-2, errorCode(cb("sendGeo", cid, "{\"imageLocalPath\":\"x\"}")));
        String incoming = peerSends("p4", cid, "{\"text\":\"ok\"}");
        // This is the exact expected sequence, ending in a single onMessagesAdded after the peer's
        // message.
        assertEquals(Arrays.asList("onMessageSentProgressChanged", "onMessageSentProgressChanged", "onMessageSentProgressChanged", "onMessagesAdded"), events(events));

        // Cursor -1 with count 10 loads the newest page: five sent plus one incoming gives 6, and
        // argument 2 is false.
        JsFunctionCallback page = cb("loadMessageList", cid, -1, 10);
        assertEquals(6, new JSONArray((String) page.getLastArgs()[1]).length());
        assertEquals(false, page.getLastArgs()[2]);
        // Reading the peer's message by its local id brings the unread count back to 0.
        cb("readMessage", cid, incoming);
        assertEquals(0, cb("getConversationUnreadMessageCount", cid).getLastArgs()[1]);
        // Recall keeps the message and reports it with recalled true in onMessagesChanged; delete
        // raises onMessagesRemoved and drops it, so the next page holds 5.
        cb("recallMessage", cid, text);
        assertEquals("onMessagesChanged", events.getLastArgs()[0]);
        assertTrue(new JSONArray((String) events.getLastArgs()[1]).getJSONObject(0).getBoolean("recalled"));
        cb("deleteMessage", cid, image);
        assertEquals("onMessagesRemoved", events.getLastArgs()[0]);
        assertEquals(5, new JSONArray((String) cb("loadMessageList", cid, -1, 10).getLastArgs()[1]).length());
        // Resending the recalled text fails with code 2, and recalling an unknown id fails with
        // -2.
        assertEquals(2, errorCode(cb("resendMessage", cid, text)));
        assertEquals(-2, errorCode(cb("recallMessage", cid, "unknown")));
    }

    @Test
    public void groupsAndTheirEvents() throws Exception {
        login("d5", null);
        JsFunctionCallback events = new JsFunctionCallback();
        // The group listener takes no cid and receives events for any group.
        call("addGroupConversationEventListener", events);
        // The returned cid names the group in every later call, and those calls pass the creator
        // nick D as the operator.
        String cid = json(cb("createGroupConversation", "{\"memberIds\":[\"p5\"],\"title\":\"team\",\"bizType\":\"ride\",\"creatorNick\":\"D\"}")).getString("cid");
        cb("updateGroupTitle", cid, "team2", "D");
        // The title event carries an array of changed conversations that already holds the new
        // title.
        assertEquals("team2", new JSONArray((String) events.getLastArgs()[1]).getJSONObject(0).getString("title"));
        cb("updateGroupIcon", cid, file("icon.png"), "D");
        cb("addMembers", cid, "D", "[{\"uid\":\"p6\",\"nick\":\"Six\"}]");
        // Three members after adding p6: the creator d5, p5 and p6; the local load with "1","1"
        // returns p5 first.
        assertEquals(3, new JSONArray((String) cb("loadAllMembers", cid).getLastArgs()[1]).length());
        assertEquals("p5", new JSONArray((String) cb("loadLocalMembers", cid, "1", "1").getLastArgs()[1]).getJSONObject(0).getString("uid"));
        cb("removeMembers", cid, "D", "[{\"uid\":\"p6\"}]");
        // An empty member list fails with -2 and raises no event, as the exact sequence below
        // shows.
        assertEquals(-2, errorCode(cb("addMembers", cid, "D", "[]")));
        assertArrayEquals(new Object[] {null}, cb("disbandGroup", cid).getLastArgs());
        // A member count change follows each add and each remove. onGroupDispand is matched
        // exactly as spelled, and its argument is the disbanded cid in an array.
        assertEquals(Arrays.asList("onGroupTitleChanged", "onGroupIconChanged", "onAddedGroupMembers", "onGroupMemberCountChanged",
                "onRemovedGroupMembers", "onGroupMemberCountChanged", "onGroupDispand"), events(events));
        assertEquals("[\"" + cid + "\"]", events.getLastArgs()[1]);

        String other = json(cb("createGroupConversation", "{\"memberIds\":[\"p5\"],\"bizType\":\"ride\"}")).getString("cid");
        // Logging in as p5 while d5 still holds the session fails with -3.
        assertEquals(-3, errorCode(cb("login", "p5")));
        assertArrayEquals(new Object[] {null}, cb("quitGroup", other, "D").getLastArgs());
        // After a successful quit the group is no longer found, giving code 2.
        assertEquals(2, errorCode(cb("getConversationById", other)));
    }

    @Test
    public void downloadVoiceFileAndFindItsCachedPath() throws Exception {
        // The module takes audio URLs as the "im_" prefix followed by the file URI of a local
        // five-byte file.
        String url = "im_" + new File(file("voice.amr")).toURI();
        JsFunctionCallback result = new JsFunctionCallback();
        // Arguments are url, result callback and progress callback; with no session the download
        // fails with -9.
        call("downloadAudio", url, result, null);
        assertEquals(-9, errorCode(result));
        login("d7", null);
        JsFunctionCallback progress = new JsFunctionCallback();
        result = new JsFunctionCallback();
        call("downloadAudio", url, result, progress);
        // The download finishes asynchronously, so this polls up to 100 times at 20 ms, about two
        // seconds, for the first result.
        for (int i = 0; i < 100 && result.getLastArgs() == null; i++) {
            Thread.sleep(20);
        }
        String path = (String) result.getLastArgs()[1];
        assertEquals(5, new File(path).length());
        assertEquals("{\"current\":5,\"total\":5}", progress.getLastArgs()[1]);
        assertEquals(path, call("getAudioFilePath", url));
        // Downloading the same URL again answers at once on the same callback with the cached
        // path, making two calls in total.
        call("downloadAudio", url, result, null);
        assertEquals(2, result.getCalls().size());
        assertEquals(path, result.getLastArgs()[1]);
        // A URL never downloaded gives an empty string rather than a path.
        assertEquals("", call("getAudioFilePath", "im_file:/nothing.amr"));
    }
}
