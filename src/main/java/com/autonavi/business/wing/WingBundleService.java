package com.autonavi.business.wing;

/**
 * Base of a service a business bundle offers the rest of the app through the
 * BundleServiceManager, looked up by the service's interface.
 */
public abstract class WingBundleService {
}
