package com.autonavi.business.pages.mvp;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * A presenter that follows its page: the page hands it its lifecycle, keys and activity results.
 * A presenter overrides what it needs; the rest does nothing.
 */
public interface IPagePresenter {

    /** The page has created its content view. */
    default void onPageCreated() {
    }

    /**
     * These follow the page, not the activity. A page under another page is not resumed.
     */
    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    /** True when the key was handled. */
    default boolean onKeyDown(int keyCode, KeyEvent event) {
        // False lets the page go on handling the key itself.
        return false;
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
