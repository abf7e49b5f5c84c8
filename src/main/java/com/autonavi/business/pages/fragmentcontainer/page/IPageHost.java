package com.autonavi.business.pages.fragmentcontainer.page;

import android.content.Intent;

/**
 * The activity that hosts the page stack, as the pages see it.
 */
public interface IPageHost {

    /** Opens the page an app scheme names. */
    void solveSchema(Intent intent);

    /** Whether the host is paused (between its pause and its resume). */
    boolean isPaused();

    /** Back closed the last page: the app leaves. */
    void onExitApp();

    /** Releases what the app holds before it leaves; true when it may leave. */
    boolean onExitAppConfirmed();
}
