package com.autonavi.services.photograph;

import android.content.Intent;
import android.view.KeyEvent;

import com.autonavi.business.pages.mvp.IPagePresenter;

/**
 * Hands the camera-or-gallery sheet its view creation, keys and the camera and picker results.
 */
public class LaunchCameraAndGalleryPresenter implements IPagePresenter {
    private final LaunchCameraAndGalleryPage mPage;

    public LaunchCameraAndGalleryPresenter(LaunchCameraAndGalleryPage page) {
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
