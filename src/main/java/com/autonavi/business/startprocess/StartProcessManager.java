package com.autonavi.business.startprocess;

import android.app.Activity;
import android.app.Application;

import com.autonavi.business.application.BaseMapApplication;
import com.autonavi.business.startprocess.impl.StartProcessActivityLifeImpl;
import com.autonavi.business.startprocess.inter.IStartProcessActivityLifeNode;

import java.util.ArrayList;

/**
 * Runs the start process's work at each lifecycle step of the host activity. The nodes that do
 * the work are created with the host activity and dropped when it is destroyed; the steps that
 * have no activity at hand use the application as their context.
 */
public final class StartProcessManager {

    /**
     * Created eagerly; the node list and application are shared by every caller.
     */
    private static final StartProcessManager INSTANCE = new StartProcessManager();

    private final ArrayList<IStartProcessActivityLifeNode> mNodes = new ArrayList<>();
    /**
     * Set by the application; until then the resume, pause and destroy steps hand the nodes null.
     */
    private Application mApplication;

    private StartProcessManager() {
    }

    public static StartProcessManager getInstance() {
        return INSTANCE;
    }

    public void setMapApplication(Application application) {
        mApplication = application;
    }

    /** The host activity was created: its nodes are set up. */
    public void startProcessActivityCreateTask() {
        // Clearing first keeps a second create without a destroy from running every step twice.
        mNodes.clear();
        mNodes.add(new StartProcessActivityLifeImpl());
    }

    /** The start process is over: the app counts as launched from now on. */
    public void startProcessEndTask(Activity activity) {
        // Only resets the flag; the nodes stay until the destroy step.
        BaseMapApplication.isLaunchStartApp = false;
    }

    public void startProcessActivityStartTask(Activity activity) {
        for (IStartProcessActivityLifeNode node : mNodes) {
            node.startProcessActivityStartTask(activity);
        }
    }

    public void startProcessActivityResumeTask() {
        for (IStartProcessActivityLifeNode node : mNodes) {
            node.startProcessActivityResumeTask(mApplication);
        }
    }

    public void startProcessActivityPauseTask() {
        for (IStartProcessActivityLifeNode node : mNodes) {
            node.startProcessActivityPauseTask(mApplication);
        }
    }

    public void startProcessActivityStopTask(Activity activity) {
        for (IStartProcessActivityLifeNode node : mNodes) {
            node.startProcessActivityStopTask(activity);
        }
    }

    public void startProcessActivityWindowsChangeTask(boolean hasFocus) {
        for (IStartProcessActivityLifeNode node : mNodes) {
            node.startProcessActivityWindowsChangeTask(hasFocus);
        }
    }

    /**
     * Nodes get the destroy step before they are dropped; after it the other steps do nothing
     * until the next create.
     */
    public void startProcessActivityDestroyTask() {
        for (IStartProcessActivityLifeNode node : mNodes) {
            node.startProcessActivityDestroyTask(mApplication);
        }
        mNodes.clear();
    }
}
