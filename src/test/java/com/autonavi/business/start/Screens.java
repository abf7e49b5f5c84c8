package com.autonavi.business.start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.business.activity.AppStartTest;
import com.autonavi.business.activity.NewMapActivity;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.map.KeepAliveService;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageFramework;
import com.autonavi.foundation.common.PageBundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Opens the main screen, writes a screen of the running app as a PNG and reads its visible texts (start command and tests). */
public final class Screens {
    private Screens() {
    }

    /**
     * Writes target/start/<name>.png and returns the visible texts of the window.
     */
    public static List<String> shoot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // A fixed 720x1280 px layout, so shots do not depend on the test's qualifiers.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return texts(decor);
    }

    /** Drains the activities the given one started and returns the intent that opened {@code target}, or null. */
    public static Intent started(Activity activity, Class<?> target) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null) {
            // Intents without an explicit component never match.
            if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The host binds KeepAliveService as the system would: the service is created and its binder handed on. */
    public static void serveKeepAlive() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, KeepAliveService.class);
        IBinder binder = Robolectric.buildService(KeepAliveService.class, intent).create().get().onBind(intent);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, KeepAliveService.class), binder);
    }

    /** A later launch: consent and base permissions granted, keep-alive served, the main screen set up. */
    public static ActivityController<NewMapActivity> openMainScreen() {
        AppStartTest.grantConsentAndPermissions();
        serveKeepAlive();
        return Robolectric.buildActivity(NewMapActivity.class).setup();
    }

    /** Starts a script page with the given url on the main screen's page stack. */
    public static void openScriptPage(String url) {
        PageBundle bundle = new PageBundle();
        bundle.putString("url", url);
        AMapPageFramework.getMvpActivityContext().startPage(Ajx3Page.class, bundle);
    }

    /**
     * Texts of visible, non-empty TextViews, depth-first in child order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // GONE and INVISIBLE both stop the walk, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
