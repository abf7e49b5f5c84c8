package com.autonavi.business.webivew.presenter;

/**
 * The presenter of a page that has no logic outside its views.
 */
public class NonePresenter {
}
