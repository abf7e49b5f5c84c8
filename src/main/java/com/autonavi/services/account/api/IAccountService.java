package com.autonavi.services.account.api;

import com.autonavi.foundation.common.IPageContext;

/**
 * The account bundle's service: the logged-in user and binding this device to it for push.
 */
public interface IAccountService {

    /** The login token, "" or null when nobody is logged in. */
    String getLoginToken();

    /** The user's info as JSON text, null when nobody is logged in. */
    String getUserInfo();

    /** Opens the login page over the page; the listener hears how the login ended. */
    void openLoginHomePage(IPageContext pageContext, ILoginAndBindListener listener);

    /** Binds this device's push id to the logged-in user. */
    void bindPushService();
}
