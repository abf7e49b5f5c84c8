package com.autonavi.services.photograph;

import android.content.Intent;
import android.view.KeyEvent;

import com.autonavi.business.pages.mvp.IPagePresenter;

/**
 * Hands the gallery page its view creation, keys and the picker result.
 */
public class LaunchOnlyGalleryPresenter implements IPagePresenter {
    private final LaunchOnlyGalleryPage mPage;

    public LaunchOnlyGalleryPresenter(LaunchOnlyGalleryPage page) {
        mPage = page;
    }

    @Override
    public void onPageCreated() {
        mPage.onPageViewCreated();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mPage.onPageKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPage.onPageActivityResult(requestCode, resultCode, data);
    }
}
