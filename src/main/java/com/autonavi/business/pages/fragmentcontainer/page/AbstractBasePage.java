package com.autonavi.business.pages.fragmentcontainer.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.amap.api.maps.MapView;
import com.autonavi.business.map.core.MapHostActivity;
import com.autonavi.business.pages.dialog.NodeAlertDialogPage;
import com.autonavi.business.pages.lifehook.GlobalLifeCycleManager;
import com.autonavi.business.pages.mvp.IMvpContext;
import com.autonavi.business.pages.mvp.IPagePresenter;
import com.autonavi.business.pages.mvp.MvpActivityContext;
import com.autonavi.business.pages.nodefragment.Settings;
import com.autonavi.foundation.common.IPageContext;
import com.autonavi.foundation.common.PageBundle;
import com.autonavi.widget.ui.AlertView;

import java.util.ArrayList;

/**
 * Base of every page of the page stack. The framework attaches a page to the activity, creates
 * its presenter and calls onCreate; the page then fills its content with setContentView. Its
 * view lives in a frame of its own that the framework puts in the activity's page container;
 * layers (alert views) are shown above the content in the same frame. A presenter that is an
 * IPagePresenter follows the page's lifecycle, keys and activity results.
 *
 * @param <T> the presenter type
 */
public abstract class AbstractBasePage<T> implements IPageContext, IMvpContext {

    /** Lifecycle states, in order. */
    public static final int STATE_NONE = 0;
    public static final int STATE_CREATED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_RESUMED = 3;
    /**
     * Numbers rise with the lifecycle, so moveToState steps up one at a time; DESTROYED lies below
     * all and ends the lifecycle.
     */
    public static final int STATE_DESTROYED = -1;

    protected T mPresenter;
    private MvpActivityContext mMvpActivityContext;
    private PageBundle mArguments;
    private FrameLayout mPageView;
    private View mContentView;
    private int mState = STATE_NONE;
    private ResultType mResultType = ResultType.NONE;
    private PageBundle mResultData;
    private boolean mResultSet;
    private final ArrayList<AlertView> mLayers = new ArrayList<>();

    protected abstract T createPresenter();

    /** Called by the framework before onCreate. */
    public final void attach(MvpActivityContext context, PageBundle arguments) {
        // Must run before any lifecycle call: the page frame and presenter are made here, and
        // getActivity is null until then.
        mMvpActivityContext = context;
        mArguments = arguments;
        mPageView = new FrameLayout(context.getActivity());
        mPresenter = createPresenter();
    }

    /** The frame that holds the content and layers of this page. */
    public final View getPageView() {
        return mPageView;
    }

    public final int getState() {
        return mState;
    }

    /** Moves the page through its lifecycle up or down to the given state. */
    public final void moveToState(int state) {
        // Moves one step at a time, so every callback in between runs: NONE to RESUMED runs
        // create, start, resume; RESUMED to NONE runs pause, stop, destroy. Once destroyed, the
        // page never moves again.
        while (mState != STATE_DESTROYED && mState != state) {
            if (mState < state) {
                // The state is set before the callbacks, so getState inside them already reports
                // the new state.
                mState++;
                if (mState == STATE_CREATED) {
                    String name = getClass().getSimpleName();
                    Settings.recordTime("page", name, "onCreate");
                    onCreate(getContext());
                    // The page is created before its presenter hears of it. On resume and on
                    // pause, the presenter is told after the page.
                    if (presenter() != null) {
                        presenter().onPageCreated();
                    }
                } else if (mState == STATE_STARTED) {
                    GlobalLifeCycleManager.getPageLifeCycleImpl().onPageStarted(getClass(), getIntentAction());
                    onStart();
                } else {
                    if (Settings.isKeepScreenOn()) {
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    onResume();
                    if (presenter() != null) {
                        presenter().onResume();
                    }
                    Settings.onPageResume(this);
                }
            } else if (mState == STATE_RESUMED) {
                mState = STATE_STARTED;
                onPause();
                if (presenter() != null) {
                    presenter().onPause();
                }
            } else if (mState == STATE_STARTED) {
                mState = STATE_CREATED;
                onStop();
                GlobalLifeCycleManager.getPageLifeCycleImpl().onPageStopped(getClass(), getIntentAction());
            } else {
                // Going down from CREATED always destroys; there is no way back to NONE.
                mState = STATE_DESTROYED;
                onDestroy();
                if (presenter() != null) {
                    presenter().onDestroy();
                }
            }
        }
    }

    private IPagePresenter presenter() {
        return mPresenter instanceof IPagePresenter ? (IPagePresenter) mPresenter : null;
    }

    private String getIntentAction() {
        String url = mArguments != null ? mArguments.getString("url") : null;
        // A page without a "url" argument reports an empty action.
        return url != null ? url : "";
    }

    public void onCreate(Context context) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * The result of a page this page started: requestCode as given to startPageForResult (-1 for
     * a plain start), the type and data the closed page set.
     */
    public void onResult(int requestCode, ResultType resultType, PageBundle data) {
    }

    /** Back key: closes the top layer if one shows, else hands it to onHardwareBack. */
    public final void onBackPressed() {
        // The last layer added is the top one.
        if (!mLayers.isEmpty()) {
            dismissViewLayer(mLayers.get(mLayers.size() - 1));
        } else {
            onHardwareBack();
        }
    }

    /** Back key on the page itself; closes the page unless a subclass keeps it. */
    protected void onHardwareBack() {
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return presenter() != null && presenter().onKeyDown(keyCode, event);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter() != null) {
            presenter().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public MvpActivityContext getMvpActivityContext() {
        return mMvpActivityContext;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public Activity getActivity() {
        return mMvpActivityContext != null ? mMvpActivityContext.getActivity() : null;
    }

    public PageBundle getArguments() {
        return mArguments;
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public void setContentView(int layoutId) {
        // Inflated against the page frame for its layout params but not attached;
        // setContentView(View) adds it.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutId, mPageView, false));
    }

    public void setContentView(View view) {
        // A new content replaces the old one.
        if (mContentView != null) {
            mPageView.removeView(mContentView);
        }
        mContentView = view;
        // Index 0 keeps the content under every layer already shown.
        mPageView.addView(view, 0);
    }

    public View getContentView() {
        return mContentView;
    }

    public View findViewById(int id) {
        // Searches the content only, not the layers.
        return mContentView != null ? mContentView.findViewById(id) : null;
    }

    /** The map of the hosting activity, or null when the host has none. */
    public MapView getMapView() {
        Activity activity = getActivity();
        return activity instanceof MapHostActivity ? ((MapHostActivity) activity).getMapView() : null;
    }

    /** Asks the activity for an orientation; a host that forces portrait keeps portrait. */
    public void requestScreenOrientation(int orientation) {
        if (!Settings.isForcePortrait()) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void startPage(Class<? extends IPageContext> page, PageBundle bundle) {
        // -1 as the request code marks a plain start, as onResult reports it.
        mMvpActivityContext.getPageFramework().startPage(this, page, bundle, -1);
    }

    @Override
    public void startPageForResult(Class<? extends IPageContext> page, PageBundle bundle, int requestCode) {
        mMvpActivityContext.getPageFramework().startPage(this, page, bundle, requestCode);
    }

    /** Shows the alert dialog the builder describes as a page above this one. */
    public void startAlertDialogPage(NodeAlertDialogPage.Builder builder) {
        PageBundle bundle = new PageBundle();
        bundle.putObject(NodeAlertDialogPage.KEY_BUILDER, builder);
        startPage(NodeAlertDialogPage.class, bundle);
    }

    @Override
    public void setResult(ResultType resultType, PageBundle data) {
        // A null type is stored as NONE; mResultSet records the call even then.
        mResultType = resultType != null ? resultType : ResultType.NONE;
        mResultData = data;
        mResultSet = true;
    }

    /** Whether setResult was called; a page started for a result reports one anyway. */
    public final boolean hasResult() {
        return mResultSet;
    }

    public final ResultType getResultType() {
        return mResultType;
    }

    public final PageBundle getResultData() {
        return mResultData;
    }

    @Override
    public void finish() {
        // Before attach there is no framework, and finish does nothing.
        if (mMvpActivityContext != null) {
            mMvpActivityContext.getPageFramework().finishPage(this);
        }
    }

    /** Created and not yet destroyed. */
    public boolean isAlive() {
        // DESTROYED is -1, so a destroyed page and a page never created both report false.
        return mState > STATE_NONE;
    }

    @Override
    public void showViewLayer(AlertView view) {
        // Null and an already shown layer are ignored.
        if (view != null && !mLayers.contains(view)) {
            // A view may have only one parent; adding it while it still has one would throw.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mLayers.add(view);
            mPageView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void dismissViewLayer(AlertView view) {
        // Only a view shown here is removed; any other is ignored.
        if (mLayers.remove(view)) {
            mPageView.removeView(view);
        }
    }
}
