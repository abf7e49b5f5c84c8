package com.autonavi.business.pages.mvp;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import com.autonavi.business.pages.fragmentcontainer.page.AbstractBasePage;
import com.autonavi.business.pages.fragmentcontainer.page.PageTheme;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.Page;
import com.autonavi.foundation.common.PageBundle;

import java.util.ArrayList;

/**
 * The page stack of an activity. The top page is shown and follows the activity's lifecycle;
 * the pages below are hidden and stopped, except under a transparent page, where the page below
 * stays shown (started, not resumed). A closing page hands its result to the page that started
 * it. A start request whose bundle carries flag 4 first closes that many pages minus one and
 * reuses the page then on top when it is of the requested class.
 */
public class MvpFramework {

    /** Bundle flag: how many pages, the closing ones included, a start goes back. */
    public static final int FLAG_BACK = 4;

    /** An activity that hosts a page stack. */
    public interface MvpHostActivity {
        /** True while the activity is paused, so no page may be resumed. */
        boolean isHostPaused();
    }

    private final MvpActivityContext mActivityContext;
    private final FrameLayout mContainer;
    private final Class<? extends MvpHost> mHostClass;
    /**
     * Bottom page at index 0, top page last. Every entry is an MvpHost, and the casts below rely
     * on it.
     */
    private final ArrayList<IPageController> mStack = new ArrayList<>();
    /**
     * The activity's state. Pages never go above it, so pages opened before onStart stay created.
     */
    private int mHostState = AbstractBasePage.STATE_CREATED;
    /**
     * Set once by callDestroy. Afterwards starts are ignored and closing pages send no results.
     */
    private boolean mDestroyed;

    MvpFramework(MvpActivityContext activityContext, FrameLayout container, Class<? extends MvpHost> hostClass) {
        mActivityContext = activityContext;
        mContainer = container;
        mHostClass = hostClass;
    }

    /** The activity result code for a page result: OK is RESULT_OK, anything else RESULT_CANCELED. */
    public static int resultMvpPageToFramework(Page.ResultType resultType) {
        return resultType == Page.ResultType.OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    public ArrayList<IPageController> getPagesStacks() {
        return mStack;
    }

    public IPageController getInternalTopPage() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /** The page at the index of the stack (0 is the bottom), or null. */
    public AbstractBasePage getPage(int index) {
        // An index out of range gives null, so getTopPage is null on an empty stack.
        return index >= 0 && index < mStack.size() ? ((MvpHost) mStack.get(index)).getPageContext() : null;
    }

    public AbstractBasePage getTopPage() {
        return getPage(mStack.size() - 1);
    }

    /**
     * Opens a page of the class on top of the stack.
     *
     * @param caller      the page that asks, null for the activity
     * @param requestCode handed back with the page's result, -1 for a plain start
     */
    public void startPage(AbstractBasePage caller, Class<? extends IPageContext> pageClass, PageBundle bundle, int requestCode) {
        if (mDestroyed || pageClass == null) {
            return;
        }
        if (bundle != null && bundle.hasFlag(FLAG_BACK)) {
            // Example: flag 3 on a stack of 5 closes the top 2 pages, leaving 3. The bottom page
            // is never closed this way. Closed pages send their results as in finishPage.
            for (int n = bundle.getFlags(FLAG_BACK); n > 1 && mStack.size() > 1; n--) {
                remove((MvpHost) mStack.get(mStack.size() - 1));
            }
            AbstractBasePage top = getTopPage();
            // Exact class match only, so a subclass gets a new page. The reused page keeps its old
            // bundle.
            if (top != null && top.getClass() == pageClass) {
                refresh();
                return;
            }
        }
        AbstractBasePage page;
        MvpHost host;
        try {
            // Both need public no-argument constructors, otherwise the start fails with
            // IllegalArgumentException.
            page = (AbstractBasePage) pageClass.newInstance();
            host = mHostClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create page " + pageClass.getName(), e);
        }
        // An empty bundle replaces null, so pages never get null. The page is attached before its
        // view is taken.
        page.attach(mActivityContext, bundle != null ? bundle : new PageBundle());
        host.bind(page, caller, requestCode);
        mContainer.addView(page.getPageView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Pushed in the created state. refresh then raises it, and lowers the old top, to what its
        // place asks.
        mStack.add(host);
        page.moveToState(AbstractBasePage.STATE_CREATED);
        refresh();
    }

    /** Closes the page wherever it is in the stack; the stack may stay empty, only back ends the app (MvpHost). */
    public void finishPage(AbstractBasePage page) {
        // Only the first host of the page is closed. A page not in the stack is ignored.
        for (IPageController controller : mStack) {
            MvpHost host = (MvpHost) controller;
            if (host.getPageContext() == page) {
                remove(host);
                refresh();
                return;
            }
        }
    }

    private void remove(MvpHost host) {
        int index = mStack.indexOf(host);
        // Taken out of the stack before it is destroyed, so code run by its destroy does not find
        // it there.
        mStack.remove(index);
        AbstractBasePage page = host.getPageContext();
        page.moveToState(AbstractBasePage.STATE_DESTROYED);
        mContainer.removeView(page.getPageView());
        // No result when the activity is gone, or when the page set none and was a plain start.
        if (mDestroyed || (!page.hasResult() && host.getRequestCode() == -1)) {
            return;
        }
        AbstractBasePage target = host.getCaller();
        // When the caller is gone or was the activity, the page directly below gets the result.
        if (target == null || !target.isAlive()) {
            target = getPage(index - 1);
        }
        if (target != null) {
            // The request code is -1 here when a plain start set a result.
            target.onResult(host.getRequestCode(), page.getResultType(), page.getResultData());
        }
    }

    /** Brings every page to the state and visibility its place in the stack asks for. */
    private void refresh() {
        int size = mStack.size();
        int hostState = mHostState;
        Activity activity = mActivityContext.getActivity();
        // While the activity is paused, no page goes beyond started, even if mHostState is
        // resumed.
        if (activity instanceof MvpHostActivity && ((MvpHostActivity) activity).isHostPaused()) {
            hostState = Math.min(hostState, AbstractBasePage.STATE_STARTED);
        }
        int[] states = new int[size];
        // From the top down. Example: stack A, B opaque, C transparent, activity resumed. C is
        // resumed, B is started and visible, A is created and GONE.
        boolean visible = true;
        for (int i = size - 1; i >= 0; i--) {
            AbstractBasePage page = getPage(i);
            states[i] = !visible ? AbstractBasePage.STATE_CREATED
                    : i == size - 1 ? hostState : Math.min(hostState, AbstractBasePage.STATE_STARTED);
            page.getPageView().setVisibility(visible ? View.VISIBLE : View.GONE);
            visible = visible && page instanceof PageTheme.Transparent;
        }
        // Pages going down first, so the old top pauses before the new top resumes.
        for (int i = size - 1; i >= 0; i--) {
            // A state change may close pages, so the stack size is checked again. The states array
            // keeps the size the stack had.
            if (i < mStack.size() && states[i] < getPage(i).getState()) {
                getPage(i).moveToState(states[i]);
            }
        }
        // Pages going up follow, bottom first, so the top page resumes last.
        for (int i = 0; i < size && i < mStack.size(); i++) {
            if (states[i] > getPage(i).getState()) {
                getPage(i).moveToState(states[i]);
            }
        }
    }

    private void setHostState(int state) {
        mHostState = state;
        refresh();
    }

    /**
     * Each activity callback sets the host state and refreshes every page.
     */
    public void callStart() {
        setHostState(AbstractBasePage.STATE_STARTED);
    }

    public void callResume() {
        setHostState(AbstractBasePage.STATE_RESUMED);
    }

    public void callPause() {
        // Pause and start both mean started. The top page pauses and the visible pages stay shown.
        setHostState(AbstractBasePage.STATE_STARTED);
    }

    public void callStop() {
        setHostState(AbstractBasePage.STATE_CREATED);
    }

    /** The activity is gone: every page is destroyed, top first, without results. */
    public void callDestroy() {
        // Set first, so remove sends no results and a start made from a page's destroy is ignored.
        mDestroyed = true;
        while (!mStack.isEmpty()) {
            // Top first. Each page is destroyed and its view removed. refresh is not called, so no
            // page is resumed meanwhile.
            remove((MvpHost) mStack.get(mStack.size() - 1));
        }
    }

    public void dispatchConfigurationChanged(Configuration newConfig) {
        // Every page is told, hidden ones too, bottom first.
        for (int i = 0; i < mStack.size(); i++) {
            getPage(i).onConfigurationChanged(newConfig);
        }
    }
}
