package com.autonavi.jsaction;

import org.json.JSONObject;

/**
 * One native action a web page can call through JavaScriptMethods; it answers with
 * getJsMethods().callJs(callback.callback, result).
 */
public abstract class JsAction {

    private JavaScriptMethods mJsMethods;

    /**
     * Package-private: only JavaScriptMethods.send sets it, just before doAction.
     */
    void setJsMethods(JavaScriptMethods jsMethods) {
        mJsMethods = jsMethods;
    }

    /** The bridge of the page that called, null before the action was dispatched. */
    public JavaScriptMethods getJsMethods() {
        return mJsMethods;
    }

    /**
     * May answer later and from any thread; callJs moves the call to the main thread.
     */
    public abstract void doAction(JSONObject jsonObject, JsCallback callback);
}
