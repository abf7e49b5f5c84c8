package com.autonavi.jsaction;

/**
 * Where a web page wants the answer to one of its calls: the name of its JS function
 * ("callback") and the action's own tag ("_action"), which the page gets back in the answer.
 */
public class JsCallback {

    /**
     * Empty, not null, when the message named no function; callJs then sends nothing.
     */
    public final String callback;
    public final String _action;

    public JsCallback(String callback, String action) {
        this.callback = callback;
        this._action = action;
    }
}
