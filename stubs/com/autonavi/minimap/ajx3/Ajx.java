/* Stand-in for the AJX3 JavaScript engine (host of the app's script pages). There is no script
   runtime: the engine keeps the modules and views the app registers and calls a module method by its
   @AjxModule/@AjxMethod names with JSON-style arguments (invokeModuleMethod), creates registered views
   and sets their attributes, keeps the running service pages, hands module messages to listeners and
   reads bundle files through AjxFileInfo, as the engine does for a script. */
package com.autonavi.minimap.ajx3;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.autonavi.minimap.ajx3.context.AjxContext;
import com.autonavi.minimap.ajx3.context.IAjxContext;
import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.loader.AjxImageLoader;
import com.autonavi.minimap.ajx3.loader.IAjxImageLoader;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;
import com.autonavi.minimap.ajx3.platform.ackor.AjxFileInfo;
import com.autonavi.minimap.ajx3.util.FileUtil;
import com.autonavi.minimap.ajx3.widget.view.ViewExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class Ajx {

    /** Supplies the base bundle files when the engine switches its base (see changeBaseAjx). */
    public interface OnBaseAjxChangeListener {
        AjxFileInfo getBaseAjx();

        void onAjxChanged();
    }

    /** Receives what native code posts to the scripts' module message channel. */
    public interface ModuleMessageListener {
        void onModuleMessage(String key, String value);
    }

    private static final String ENGINE_VERSION = "ajx3-standin-1.0";
    private static final String MAGIC_MIRROR_VERSION = "ajx3-standin-mm-1.0";
    private static Ajx sInstance;

    private Context mContext;
    private final Map<String, Class<? extends AbstractModule>> mModules = new HashMap<>();
    private final Map<String, Class<?>> mViews = new HashMap<>();
    private final Map<IAjxContext, Map<String, AbstractModule>> mModuleInstances = new HashMap<>();
    private final Map<String, AjxContext> mServices = new LinkedHashMap<>();
    private final List<ModuleMessageListener> mMessageListeners = new ArrayList<>();
    private final Map<String, Integer> mSaasColors = new HashMap<>();

    public static synchronized Ajx getInstance() {
        if (sInstance == null) {
            sInstance = new Ajx();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    // ---- modules ----

    public synchronized void registerModule(Class<? extends AbstractModule> moduleClass) {
        AjxModule annotation = moduleClass.getAnnotation(AjxModule.class);
        if (annotation == null) {
            throw new IllegalArgumentException(moduleClass + " has no @AjxModule");
        }
        mModules.put(annotation.value(), moduleClass);
    }

    public synchronized boolean isModuleRegistered(String name) {
        return mModules.containsKey(name);
    }

    /** The module instance of the context, created on first use; null when no such module is registered. */
    public synchronized AbstractModule getModuleIns(IAjxContext context, String name) {
        Class<? extends AbstractModule> cls = mModules.get(name);
        if (cls == null) {
            return null;
        }
        Map<String, AbstractModule> modules = mModuleInstances.get(context);
        if (modules == null) {
            modules = new HashMap<>();
            mModuleInstances.put(context, modules);
        }
        AbstractModule module = modules.get(name);
        if (module == null) {
            try {
                module = cls.getConstructor(IAjxContext.class).newInstance(context);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("module " + name + " failed to start", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("module " + name + " has no (IAjxContext) constructor", e);
            }
            modules.put(name, module);
        }
        return module;
    }

    /**
     * Calls module.method as a script does: the arguments are JSON-style values (String, Number,
     * Boolean, JSONObject, JSONArray, null) or JsFunctionCallback, converted to the parameter types.
     * Returns the method's result.
     */
    public Object invokeModuleMethod(IAjxContext context, String module, String method, Object... args) {
        AbstractModule instance = getModuleIns(context, module);
        if (instance == null) {
            throw new IllegalArgumentException("no module " + module);
        }
        final Object[] callArgs = args == null ? new Object[] {null} : args;
        Method target = findMethod(instance.getClass(), method, callArgs.length);
        if (target == null) {
            throw new IllegalArgumentException("no method " + module + "." + method);
        }
        Class<?>[] types = target.getParameterTypes();
        final Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(i < callArgs.length ? callArgs[i] : null, types[i]);
        }
        AjxModule info = instance.getClass().getAnnotation(AjxModule.class);
        boolean onUi = info != null && info.isInUiThread() && Looper.myLooper() != Looper.getMainLooper();
        return onUi ? callOnMainThread(target, instance, values) : call(target, instance, values);
    }

    private static Method findMethod(Class<?> cls, String name, int argCount) {
        Method found = null;
        for (Method m : cls.getMethods()) {
            AjxMethod a = m.getAnnotation(AjxMethod.class);
            if (a != null && a.value().equals(name)) {
                if (m.getParameterTypes().length == argCount) {
                    return m;
                }
                if (found == null) {
                    found = m;
                }
            }
        }
        return found;
    }

    private static Object call(Method m, Object target, Object[] values) {
        try {
            return m.invoke(target, values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object callOnMainThread(final Method m, final Object target, final Object[] values) {
        final Object[] result = new Object[1];
        final RuntimeException[] error = new RuntimeException[1];
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = call(m, target, values);
                } catch (RuntimeException e) {
                    error[0] = e;
                }
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null) {
            throw error[0];
        }
        return result[0];
    }

    /** Converts one script value to a Java parameter type, as the engine's bridge does. */
    static Object convert(Object v, Class<?> type) {
        if (v == JSONObject.NULL) {
            v = null;
        }
        if (v == null) {
            if (!type.isPrimitive()) {
                return null;
            }
            return type == boolean.class ? (Object) false : convert(0, type);
        }
        if (type.isInstance(v) && !type.isPrimitive()) {
            return v;
        }
        try {
            if (type == String.class) {
                return v instanceof Double && ((Double) v) == Math.rint((Double) v) && !Double.isInfinite((Double) v)
                        ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
            }
            if (type == int.class || type == Integer.class) {
                return (int) toNumber(v);
            }
            if (type == long.class || type == Long.class) {
                return (long) toNumber(v);
            }
            if (type == float.class || type == Float.class) {
                return (float) toNumber(v);
            }
            if (type == double.class || type == Double.class) {
                return toNumber(v);
            }
            if (type == boolean.class || type == Boolean.class) {
                return v instanceof Boolean ? v : v instanceof Number ? ((Number) v).doubleValue() != 0
                        : Boolean.parseBoolean(String.valueOf(v).trim());
            }
            if (type == JSONObject.class) {
                return new JSONObject(String.valueOf(v));
            }
            if (type == JSONArray.class) {
                return new JSONArray(String.valueOf(v));
            }
            if (type == int[].class) {
                JSONArray a = v instanceof JSONArray ? (JSONArray) v : new JSONArray(String.valueOf(v));
                int[] out = new int[a.length()];
                for (int i = 0; i < out.length; i++) {
                    out[i] = (int) toNumber(a.get(i));
                }
                return out;
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("cannot pass " + v + " as " + type.getSimpleName(), e);
        }
        throw new IllegalArgumentException("cannot pass " + v.getClass().getSimpleName() + " as " + type.getSimpleName());
    }

    private static double toNumber(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        String s = String.valueOf(v).trim();
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    /** Destroys the modules that the context created (the context's script has ended). */
    public void destroyContext(IAjxContext context) {
        Map<String, AbstractModule> modules;
        synchronized (this) {
            modules = mModuleInstances.remove(context);
        }
        if (modules != null) {
            for (AbstractModule module : modules.values()) {
                module.onModuleDestroy();
            }
        }
    }

    // ---- views ----

    public synchronized void registerView(String tag, Class<?> viewClass) {
        mViews.put(tag, viewClass);
    }

    /** Creates the view registered under tag for a script element and binds it to a new DOM node. */
    public View createView(IAjxContext context, String tag) {
        Class<?> cls;
        synchronized (this) {
            cls = mViews.get(tag);
        }
        if (cls == null) {
            throw new IllegalArgumentException("no view " + tag);
        }
        View view;
        try {
            view = (View) cls.getConstructor(IAjxContext.class).newInstance(context);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("view " + tag + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("view " + tag + " has no (IAjxContext) constructor", e);
        }
        if (view instanceof ViewExtension) {
            ((ViewExtension) view).bind(context.getDomTree().createNode(tag, view));
        } else {
            context.getDomTree().createNode(tag, view);
        }
        return view;
    }

    /** Sets an attribute of a script element on its view, as the engine does when a script changes it. */
    public void setViewAttribute(View view, String key, Object value) {
        if (!(view instanceof ViewExtension)) {
            throw new IllegalArgumentException(view + " takes no script attributes");
        }
        ((ViewExtension) view).setAttribute(key, value, false, true, false, false);
        ((ViewExtension) view).updateDiffProperty();
    }

    // ---- services, messages ----

    /** Starts the service script at path; its context stays until stopService(path). */
    public synchronized void startService(String path, String name, String data) {
        if (!mServices.containsKey(path)) {
            mServices.put(path, new AjxContext(mContext, path, null));
        }
    }

    public void stopService(String path) {
        AjxContext context;
        synchronized (this) {
            context = mServices.remove(path);
        }
        if (context != null) {
            context.destroy();
        }
    }

    /** The paths of the running service scripts. */
    public synchronized List<String> getRunningServices() {
        return new ArrayList<>(mServices.keySet());
    }

    public synchronized AjxContext getServiceContext(String path) {
        return mServices.get(path);
    }

    public synchronized void addModuleMessageListener(ModuleMessageListener listener) {
        if (!mMessageListeners.contains(listener)) {
            mMessageListeners.add(listener);
        }
    }

    public synchronized void removeModuleMessageListener(ModuleMessageListener listener) {
        mMessageListeners.remove(listener);
    }

    public void postModuleMessageToAjx(String key, String value) {
        List<ModuleMessageListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mMessageListeners);
        }
        for (ModuleMessageListener l : listeners) {
            l.onModuleMessage(key, value);
        }
    }

    // ---- bundles, resources ----

    /** Switches the engine to the base bundles that the listener supplies, then tells it. */
    public void changeBaseAjx(OnBaseAjxChangeListener listener) {
        AjxFileInfo info = listener.getBaseAjx();
        if (info != null) {
            AjxFileInfo.setCurrent(info);
        }
        listener.onAjxChanged();
    }

    /** Where script files are read from in debug mode (and extracted to), ending with "/". */
    public String getJsDownloadPath() {
        return FileUtil.getAbsolutePath(FileUtil.getExternalFilesDir(mContext), "js") + "/";
    }

    public IAjxImageLoader lookupLoader(String url) {
        return AjxImageLoader.forUrl(url);
    }

    /** Sets a named colour of the SaaS theme (ARGB). */
    public synchronized void setSaasColorConfig(String name, int argb) {
        mSaasColors.put(name, argb);
    }

    /**
     * A named colour of the SaaS theme as "0x" + 8 hex digits (AARRGGBB). Names not in the theme are
     * read as colour names or "#" values; anything else is opaque black.
     */
    public synchronized String getSaasColorConfig(String name) {
        Integer color = mSaasColors.get(name);
        if (color == null) {
            try {
                color = Color.parseColor(name);
            } catch (RuntimeException e) {
                color = Color.BLACK;
            }
        }
        return String.format("0x%08X", color);
    }

    public String getAjxEngineVersion() {
        return ENGINE_VERSION;
    }

    public String getAjxMagicMirrorVersion() {
        return MAGIC_MIRROR_VERSION;
    }

    /** Stops every service and destroys every context's modules. */
    public void destroy() {
        for (String path : getRunningServices()) {
            stopService(path);
        }
        List<IAjxContext> contexts;
        synchronized (this) {
            contexts = new ArrayList<>(mModuleInstances.keySet());
        }
        for (IAjxContext c : contexts) {
            destroyContext(c);
        }
    }
}
