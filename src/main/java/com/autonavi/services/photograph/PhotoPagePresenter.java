/*
 * Base for the photo page presenters: each subclass passes three method references of its page,
 * and the page callbacks then go straight to them. onPageCreated runs the view-creation hook,
 * onKeyDown returns whatever the page's key handler returns, and onActivityResult passes all three
 * result values through unchanged.
 */
package com.autonavi.services.photograph;

import android.content.Intent;
import android.view.KeyEvent;

import com.autonavi.business.pages.mvp.IPagePresenter;

/**
 * What the photo pages' presenters share: they hand their page its view creation, keys and activity results.
 */
abstract class PhotoPagePresenter implements IPagePresenter {
    interface KeyHandler {
        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    interface ResultHandler {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final Runnable mViewCreated;
    private final KeyHandler mKeys;
    private final ResultHandler mResults;

    /**
     * None of the three handlers may be null, since each is called later without a check.
     */
    PhotoPagePresenter(Runnable viewCreated, KeyHandler keys, ResultHandler results) {
        mViewCreated = viewCreated;
        mKeys = keys;
        mResults = results;
    }

    @Override
    public void onPageCreated() {
        mViewCreated.run();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mKeys.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mResults.onActivityResult(requestCode, resultCode, data);
    }
}
