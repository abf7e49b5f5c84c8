/* Stand-in for the AJX3 JavaScript engine's module base class: a module lives in one script context
   and is created by the engine stand-in (Ajx) the first time a script of that context uses it. */
package com.autonavi.minimap.ajx3.modules;

import android.content.Context;

import com.autonavi.minimap.ajx3.context.IAjxContext;

public abstract class AbstractModule {
    private final IAjxContext mContext;

    public AbstractModule(IAjxContext context) {
        mContext = context;
    }

    public IAjxContext getContext() {
        return mContext;
    }

    public Context getNativeContext() {
        return mContext == null ? null : mContext.getNativeContext();
    }

    /** Called by the engine when the module's context is destroyed. */
    public void onModuleDestroy() {
    }
}
