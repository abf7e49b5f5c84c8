package com.autonavi.business.webivew.page;

/**
 * A see-through web layer over a page.
 */
public interface ITransparentViewLayer {

    /**
     * In TransparentWebViewLayer, show while shown or dismiss while hidden does nothing.
     */
    void show();

    void dismiss();
}
