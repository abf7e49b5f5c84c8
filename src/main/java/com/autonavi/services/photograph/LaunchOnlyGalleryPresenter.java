package com.autonavi.services.photograph;

/**
 * Hands the gallery page its view creation, keys and the picker result.
 */
public class LaunchOnlyGalleryPresenter extends PhotoPagePresenter {
    public LaunchOnlyGalleryPresenter(LaunchOnlyGalleryPage page) {
        // A null page throws here, as the method references bind it now.
        super(page::onPageViewCreated, page::onPageKeyDown, page::onPageActivityResult);
    }
}
