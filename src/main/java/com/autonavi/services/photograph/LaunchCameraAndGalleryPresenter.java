package com.autonavi.services.photograph;

/**
 * Hands the camera-or-gallery sheet its view creation, keys and the camera and picker results.
 */
public class LaunchCameraAndGalleryPresenter extends PhotoPagePresenter {
    public LaunchCameraAndGalleryPresenter(LaunchCameraAndGalleryPage page) {
        // Bound method references read page now, so a null page throws here.
        super(page::onPageViewCreated, page::onPageKeyDown, page::onPageActivityResult);
    }
}
