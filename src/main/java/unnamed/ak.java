package unnamed;

import android.text.TextUtils;

import com.alibaba.android.ark.AIMManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The IM service: set up once with its config (a), then logs the user in and out of the IM cloud. While
 * logged in, b holds the cloud's services, c the conversations seen, and the message (ch) and group (ax)
 * event hubs listen to the cloud. d, the business lines' dispatcher, is told about login state changes.
 */
public final class ak {

    public static aq a;
    private static final ak INSTANCE = new ak();

    public final ar b = new ar();
    public final at c = new at();
    public final ap d = al.a();
    private final Map<String, bb> registries = new HashMap<>();
    private AIMManager manager;
    private as status = new as(as.LOGGED_OUT, null);

    private ak() {
    }

    public static ak a() {
        return INSTANCE;
    }

    /** Sets the service up; from then on d hears of login state changes. */
    public static void a(aq config) {
        a = config;
        ao.a().a(INSTANCE.d);
    }

    /** Logs in with the token the app's server gave: the user id, optionally followed by ":" and a signature. */
    public void a(String token, am callback) {
        if (a == null) {
            callback.a(new aj(-1, "login fail, invoke initialize method first."));
            return;
        }
        if (TextUtils.isEmpty(token) || token.startsWith(":")) {
            callback.a(new aj(-2, "login fail, token is empty."));
            return;
        }
        String uid = token.contains(":") ? token.substring(0, token.indexOf(':')) : token;
        synchronized (this) {
            if (manager != null) {
                if (!uid.equals(manager.getUserId().uid)) {
                    callback.a(new aj(-3, "login fail, another user is logged in."));
                    return;
                }
            } else {
                change(new as(as.LOGGING_IN, uid));
                manager = AIMManager.login(dn.a(uid));
                dn.c = manager.getUserId();
                b.a(manager);
                b.d.AddMsgListener(ch.a());
                b.f.AddGroupListener(ax.a);
                change(new as(as.LOGGED_IN, uid));
            }
        }
        callback.a();
    }

    public void a(am callback) {
        synchronized (this) {
            if (manager == null) {
                callback.a(new aj(-4, "logout fail, you are not login."));
                return;
            }
            b.d.RemoveMsgListener(ch.a());
            b.f.RemoveGroupListener(ax.a);
            manager.logout();
            manager = null;
            dn.c = null;
            b.a(null);
            c.a();
            change(new as(as.LOGGED_OUT, null));
        }
        callback.a();
    }

    public synchronized boolean b() {
        return manager != null;
    }

    public synchronized as c() {
        return status;
    }

    /** The hub of group events. */
    public ax d() {
        return ax.a;
    }

    /** The business types registered under the config's app key. */
    public synchronized bb b(aq config) {
        bb registry = registries.get(config.a);
        if (registry == null) {
            registry = new bb();
            registries.put(config.a, registry);
        }
        return registry;
    }

    /** Looks a conversation up in the cloud (the cached object, refreshed). */
    public void a(String cid, bv callback) {
        if (b.c == null) {
            callback.a(new aj(-4, String.format("%s, you are not login.", "getConversation fail")));
        } else if (TextUtils.isEmpty(cid)) {
            callback.a(new aj(-2, "conversation id is null."));
        } else {
            b.c.GetConversation(cid, new az(callback));
        }
    }

    private void change(as next) {
        status = next;
        ao.a().a(next);
    }
}
