package com.autonavi.services.photograph;

/**
 * Hands the camera page its view creation, resume and pause, keys and the camera result.
 */
public class LaunchOnlyCameraPresenter extends PhotoPagePresenter {
    private final LaunchOnlyCameraPage mPage;

    public LaunchOnlyCameraPresenter(LaunchOnlyCameraPage page) {
        super(page::onPageViewCreated, page::onPageKeyDown, page::onPageActivityResult);
        mPage = page;
    }

    /**
     * Unlike the other photo presenters, this one also passes resume and pause to its page.
     */
    @Override
    public void onResume() {
        mPage.onPageResume();
    }

    @Override
    public void onPause() {
        mPage.onPagePause();
    }
}
