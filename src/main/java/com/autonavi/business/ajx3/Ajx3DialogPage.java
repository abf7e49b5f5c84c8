package com.autonavi.business.ajx3;

import com.autonavi.business.pages.fragmentcontainer.page.PageTheme;

/**
 * A script page shown as a dialog: the page below it stays visible.
 */
public class Ajx3DialogPage extends Ajx3Page implements PageTheme.Transparent {
}
