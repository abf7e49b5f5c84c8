package com.autonavi.business.ajx3;

import android.content.Context;
import android.widget.FrameLayout;

import com.autonavi.minimap.ajx3.Ajx;
import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.ajx3.context.IJsPage;
import com.autonavi.minimap.ajx3.modules.AbstractModule;

/**
 * The view of a script page: the root the script's views go in, and the script context that
 * runs the page.
 */
public class Ajx3PageView extends FrameLayout {

    private final AjxContext mAjxContext;

    public Ajx3PageView(Context context, String url, IJsPage page) {
        super(context);
        // The script context is tied to this page's url and the page, so every module lookup below
        // goes through this page's own context.
        mAjxContext = new AjxContext(context, url, page);
    }

    public AjxContext getAjxContext() {
        return mAjxContext;
    }

    /** The module of that name as this page's script sees it, or null when none is registered. */
    public AbstractModule getJsModule(String name) {
        // Modules are looked up by this page's context, not globally.
        return Ajx.getInstance().getModuleIns(mAjxContext, name);
    }

    /** Ends the script and its modules. */
    public void destroy() {
        // Only the script context is ended; the view and its children are left as they are.
        mAjxContext.destroy();
    }
}
