package unnamed;

import android.text.TextUtils;

import com.alibaba.android.ark.AIMManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The IM service: set up once with its config (a), then logs the user in and out of the IM cloud. While
 * logged in, b holds the cloud's services, c the conversations seen, and the message (ImMessageEventHub) and group (ImGroupEventHub)
 * event hubs listen to the cloud. d, the business lines' dispatcher, is told about login state changes.
 */
public final class ImService {

    /**
     * Null until set up; login refuses to run while it is null.
     */
    public static ImConfig a;
    private static final ImService INSTANCE = new ImService();

    public final ImCloudServices b = new ImCloudServices();
    public final ImConversationCache c = new ImConversationCache();
    /**
     * Registered as an observer only by a(ImConfig).
     */
    public final ImLoginStateObserver d = ImBizDispatcher.a();
    private final Map<String, ImBizTypeRegistry> registries = new HashMap<>();
    private AIMManager manager;
    private ImLoginStatus status = new ImLoginStatus(ImLoginStatus.LOGGED_OUT, null);

    private ImService() {
    }

    public static ImService a() {
        return INSTANCE;
    }

    /** Sets the service up; from then on d hears of login state changes. */
    public static void a(ImConfig config) {
        // A repeat call replaces the config; d is not added twice, because the notifier skips
        // repeats.
        a = config;
        ImLoginStateNotifier.a().a(INSTANCE.d);
    }

    /** Logs in with the token the app's server gave: the user id, optionally followed by ":" and a signature. */
    public void a(String token, ImLoginCallback callback) {
        if (a == null) {
            callback.a(new ImException(-1, "login fail, invoke initialize method first."));
            return;
        }
        // A token starting with ":" has an empty user id and is refused like an empty one.
        if (TextUtils.isEmpty(token) || token.startsWith(":")) {
            callback.a(new ImException(-2, "login fail, token is empty."));
            return;
        }
        // The user id is the part before the first ":", e.g. "u42:sig" gives "u42"; the rest is
        // not used here.
        String uid = token.contains(":") ? token.substring(0, token.indexOf(':')) : token;
        synchronized (this) {
            // Logging in again as the same user only reports success; another user is refused
            // until logout.
            if (manager != null) {
                if (!uid.equals(manager.getUserId().uid)) {
                    callback.a(new ImException(-3, "login fail, another user is logged in."));
                    return;
                }
            } else {
                // Observers see LOGGING_IN before the cloud login and LOGGED_IN after the hubs are
                // listening.
                change(new ImLoginStatus(ImLoginStatus.LOGGING_IN, uid));
                manager = AIMManager.login(ImUserIds.a(uid));
                ImUserIds.c = manager.getUserId();
                b.a(manager);
                // The hubs are added only on a fresh login, so each listens once.
                b.d.AddMsgListener(ImMessageEventHub.a());
                b.f.AddGroupListener(ImGroupEventHub.a);
                change(new ImLoginStatus(ImLoginStatus.LOGGED_IN, uid));
            }
        }
        // Called outside the lock, so the callback does not hold up other logins or logouts.
        callback.a();
    }

    public void a(ImLoginCallback callback) {
        synchronized (this) {
            if (manager == null) {
                callback.a(new ImException(-4, "logout fail, you are not login."));
                return;
            }
            // Listeners come off before logout, so no events arrive for a user who has left.
            b.d.RemoveMsgListener(ImMessageEventHub.a());
            b.f.RemoveGroupListener(ImGroupEventHub.a);
            manager.logout();
            // Manager, user id, services and cached conversations are cleared together under the
            // lock, so b() and ImUserIds agree.
            manager = null;
            ImUserIds.c = null;
            b.a(null);
            c.a();
            change(new ImLoginStatus(ImLoginStatus.LOGGED_OUT, null));
        }
        callback.a();
    }

    /**
     * Logged in exactly while a manager is held.
     */
    public synchronized boolean b() {
        return manager != null;
    }

    public synchronized ImLoginStatus c() {
        return status;
    }

    /** The hub of group events. */
    public ImGroupEventHub d() {
        return ImGroupEventHub.a;
    }

    /** The business types registered under the config's app key. */
    public synchronized ImBizTypeRegistry b(ImConfig config) {
        // One registry per app key, made on first request; config itself must not be null.
        ImBizTypeRegistry registry = registries.get(config.a);
        if (registry == null) {
            registry = new ImBizTypeRegistry();
            registries.put(config.a, registry);
        }
        return registry;
    }

    /** Looks a conversation up in the cloud (the cached object, refreshed). */
    public void a(String cid, ImConversationCallback callback) {
        // A null b.c is taken as not logged in.
        if (b.c == null) {
            callback.a(new ImException(-4, String.format("%s, you are not login.", "getConversation fail")));
        } else if (TextUtils.isEmpty(cid)) {
            callback.a(new ImException(-2, "conversation id is null."));
        } else {
            b.c.GetConversation(cid, new ImConversationLookupListener(callback));
        }
    }

    /**
     * Only called while holding this, so c() never sees a half-done change; observers run under
     * that lock.
     */
    private void change(ImLoginStatus next) {
        status = next;
        ImLoginStateNotifier.a().a(next);
    }
}
