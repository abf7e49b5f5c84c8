/* Stand-in for the IM cloud SDK (com.hyphenate): one IM client (one device) talking to the in-process cloud
 * (EMServer), so users signed in on this machine can write to each other. getInstance() is the app's client;
 * a host acts as a second device with new EMClient(), init(...) and login(...). Signing in a new name
 * registers it with the password given; messages to an offline user wait until that user signs in. */
package com.hyphenate.chat;

import android.content.Context;
import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static EMClient instance;

    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private EMOptions options;
    private boolean debugMode;
    private volatile String currentUser;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public void init(Context context, EMOptions options) {
        this.options = options;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isConnected() {
        return currentUser != null;
    }

    /** True when a user is signed in and the client is set to keep the sign-in. */
    public boolean isLoggedInBefore() {
        return options != null && options.autoLogin && currentUser != null;
    }

    public void login(String user, String password, EMCallBack callBack) {
        int code;
        if (options == null) {
            code = EMServer.ERROR_GENERAL;
        } else if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            code = EMServer.ERROR_INVALID_USER;
        } else if (currentUser != null) {
            code = EMServer.ERROR_ALREADY_LOGGED_IN;
        } else {
            code = EMServer.login(this, user, password);
        }
        debug("login " + user + " -> " + code);
        if (code != 0) {
            callBack.onError(code, "login failed");
            return;
        }
        currentUser = user;
        callBack.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        chatManager.receive(EMServer.takeWaiting(user));
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        String user = currentUser;
        if (user != null) {
            EMServer.logout(this, user);
            signedOut();
        }
        debug("logout " + user);
        callBack.onSuccess();
    }

    /** The same user signed in on another client. */
    void kickedOff() {
        signedOut();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(EMServer.ERROR_OTHER_DEVICE);
        }
    }

    private void signedOut() {
        currentUser = null;
        chatManager.unload();
    }

    EMOptions getOptions() {
        return options;
    }

    void debug(String text) {
        if (debugMode) {
            Log.d("EMClient", text);
        }
    }
}
