package com.autonavi.services.photograph;

/**
 * Hands the web camera-or-gallery sheet its view creation, keys and the camera and picker results.
 */
public class H5LaunchCameraAndGalleryPresenter extends PhotoPagePresenter {
    public H5LaunchCameraAndGalleryPresenter(H5LaunchCameraAndGalleryPage page) {
        // The presenter reaches the page only through these three method references.
        super(page::onPageViewCreated, page::onPageKeyDown, page::onPageActivityResult);
    }
}
