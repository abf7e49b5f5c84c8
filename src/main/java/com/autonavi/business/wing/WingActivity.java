package com.autonavi.business.wing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageFramework;
import com.autonavi.business.pages.mvp.MvpActivityContext;

/**
 * Base of an activity that hosts a page stack. The activity lifecycle reaches the subclass
 * through the onActivityXxx methods; the page stack it attaches becomes the app's current one.
 */
public abstract class WingActivity extends FragmentActivity {

    private MvpActivityContext mMvpActivityContext;

    /** Makes the page stack the one the app's pages and utilities use. */
    public void attachMvpActivityContext(MvpActivityContext context) {
        mMvpActivityContext = context;
        AMapPageFramework.setMvpActivityContext(context);
    }

    /**
     * The lifecycle methods are final, so a subclass hooks in only through the onActivityXxx
     * methods, which run after the framework's own step.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onActivityCreate(savedInstanceState);
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
        onActivityRestart();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        onActivityStart();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Another activity may have made its stack current while this one was behind; resuming
        // takes it back. Null until attachMvpActivityContext is called.
        if (mMvpActivityContext != null) {
            AMapPageFramework.setMvpActivityContext(mMvpActivityContext);
        }
        onActivityResume();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        onActivityPause();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        onActivityStop();
    }

    @Override
    protected final void onDestroy() {
        // The subclass tears down first, while its page stack is still current.
        onActivityDestroy();
        // Clears the app-wide stack only while it is still this activity's, so a newer activity
        // that already took over keeps its own.
        if (mMvpActivityContext != null && AMapPageFramework.getMvpActivityContext() == mMvpActivityContext) {
            AMapPageFramework.setMvpActivityContext(null);
        }
        super.onDestroy();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onActivityNewIntent(intent);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRecieveActivityResult(requestCode, resultCode, data);
    }

    public void onActivityCreate(Bundle savedInstanceState) {
    }

    protected void onActivityRestart() {
    }

    protected void onActivityStart() {
    }

    protected void onActivityResume() {
    }

    protected void onActivityPause() {
    }

    protected void onActivityStop() {
    }

    protected void onActivityDestroy() {
    }

    /** A new intent for the running activity; by default it becomes the activity's intent. */
    protected void onActivityNewIntent(Intent intent) {
        setIntent(intent);
    }

    protected void onRecieveActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
