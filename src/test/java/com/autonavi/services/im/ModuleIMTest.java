/*
 * Drives the "ajx.im" module through the engine; the module reports each event to one script
 * callback as a JSON string with an actionType code. Other parties are separate EMClient instances
 * logged in within the same process, and their messages reach the module with no looper idling, so
 * events are checked right after each call. Tests read events from the end of the callback's call
 * list.
 */
package com.autonavi.services.im;

import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The script module "ajx.im", called through the engine; the other user writes from a second client of the IM cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModuleIMTest {
    /**
     * One context for each test instance; the last test destroys it.
     */
    private final AjxContext ctx = new AjxContext(RuntimeEnvironment.getApplication(), "path://x/page.js", null);
    /**
     * Receives every event; each call's first argument is a JSON string.
     */
    private final JsFunctionCallback events = new JsFunctionCallback();

    private Object call(String method, Object... args) {
        return Ajx.getInstance().invokeModuleMethod(ctx, "ajx.im", method, args);
    }

    /**
     * fromEnd 0 is the latest event and 1 the one before; with three calls, event(1) reads index
     * 1.
     */
    private JSONObject event(int fromEnd) throws Exception {
        return new JSONObject((String) events.getCalls().get(events.getCalls().size() - 1 - fromEnd)[0]);
    }

    /**
     * Logs a second client in with the fixed password; its callbacks do nothing, so later asserts
     * show the effect.
     */
    private static EMClient client(String user) {
        EMClient client = new EMClient();
        client.init(RuntimeEnvironment.getApplication(), new EMOptions());
        client.login(user, "pw", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        return client;
    }

    private void logIn(String user) throws Exception {
        // The listener is set before logIn so the login's own events are recorded.
        call("setEventListener", events);
        call("logIn", "{\"userName\":\"" + user + "\",\"passWord\":\"pw\"}");
        assertEquals(1, event(1).getInt("actionType"));
        // A login yields two events, codes 1 then 10, in that order.
        assertEquals(10, event(0).getInt("actionType"));
    }

    @Test
    public void chatWithAPassenger() throws Exception {
        logIn("drv1");
        EMClient passenger = client("pas1");
        call("sendText", "{\"toID\":\"pas1\",\"text\":\"hi\"}");
        // Sending text yields code 5.
        assertEquals(5, event(0).getInt("actionType"));
        passenger.chatManager().sendMessage(EMMessage.createTxtSendMessage("ok", "drv1"));
        // A received message comes as code 200 with a "msg" array whose first entry is the
        // message.
        JSONObject received = event(0).getJSONArray("msg").getJSONObject(0);
        assertEquals(200, event(0).getInt("actionType"));
        assertEquals("ok", received.getString("content"));
        assertEquals(1, call("getUnReadsCount", "pas1"));
        call("markMessageAsRead", "pas1", received.getString("msgId"));
        // Marking by msgId drops the unread count from 1 to 0.
        assertEquals(0, call("getUnReadsCount", "pas1"));
        // An empty start id and a limit of 10 return both the sent "hi" and the received "ok".
        assertEquals(2, new JSONArray((String) call("getMessages", "pas1", "", 10)).length());
        call("removeMessage", "pas1", received.getString("msgId"));
        // Removing a known message yields code 7 and leaves one message.
        assertEquals(7, event(0).getInt("actionType"));
        assertEquals(1, call("getConversationMsgCounts", "pas1"));
        call("deleteConversation", "pas1");
        assertEquals(0, call("getConversationMsgCounts", "pas1"));
        call("logOut");
        // Logging out yields code 3 and isLogIn turns false.
        assertEquals(3, event(0).getInt("actionType"));
        assertEquals(false, call("isLogIn", "drv1"));
    }

    @Test
    public void oneEventPerMessageAnyBodyAndDisconnectAsText() throws Exception {
        logIn("drv2");
        // Setting the same listener again must not duplicate delivery.
        call("setEventListener", events);
        EMClient passenger = client("pas2");
        passenger.chatManager().sendMessage(EMMessage.createVoiceSendMessage("/sdcard/v.amr", 3, "drv2"));
        // Three calls in all: the two login events plus one for the voice message.
        assertEquals(3, events.getCalls().size());
        // A voice body is reported with chatType 2.
        assertEquals(2, event(0).getJSONArray("msg").getJSONObject(0).getInt("chatType"));
        call("removeMessage", "pas2", "unknown");
        // Removing an unknown id yields code 8, not 7.
        assertEquals(8, event(0).getInt("actionType"));
        client("drv2");
        // A second client logging in as drv2 yields code 9 and ends this session's login.
        assertEquals(9, event(0).getInt("actionType"));
        assertEquals(false, call("isLogIn", "drv2"));
    }

    @Test
    public void aDestroyedPageHearsNoMoreMessagesOrConnectionEvents() throws Exception {
        logIn("drv3");
        EMClient passenger = client("pas3");
        ctx.destroy();
        passenger.chatManager().sendMessage(EMMessage.createTxtSendMessage("late", "drv3"));
        client("drv3");
        // After destroy neither the message nor the second login adds an event, so only the two
        // login events remain.
        assertEquals(2, events.getCalls().size());
    }
}
