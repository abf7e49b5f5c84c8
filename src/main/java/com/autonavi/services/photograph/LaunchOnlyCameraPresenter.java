package com.autonavi.services.photograph;

import android.content.Intent;
import android.view.KeyEvent;

import com.autonavi.business.pages.mvp.IPagePresenter;

/**
 * Hands the camera page its view creation, resume and pause, keys and the camera result.
 */
public class LaunchOnlyCameraPresenter implements IPagePresenter {
    private final LaunchOnlyCameraPage mPage;

    public LaunchOnlyCameraPresenter(LaunchOnlyCameraPage page) {
        mPage = page;
    }

    @Override
    public void onPageCreated() {
        mPage.onPageViewCreated();
    }

    @Override
    public void onResume() {
        mPage.onPageResume();
    }

    @Override
    public void onPause() {
        mPage.onPagePause();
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
