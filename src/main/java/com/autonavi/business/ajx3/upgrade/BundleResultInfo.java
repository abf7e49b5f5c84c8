package com.autonavi.business.ajx3.upgrade;

/**
 * What an update check for a tenant (CP) found: how many bundles and bytes are due, and how much
 * of it is already on disk.
 */
public class BundleResultInfo {
    public int cpBundlesTotalNumber;
    public long cpBundleSpaceSize;
    /**
     * runCP leaves both success fields unset; getSuccessByteSizeAndNum holds those numbers.
     */
    public long cpBundleSuccessByteSize;
    public long cpBundleSuccessNum;

    public BundleResultInfo() {
    }

    public BundleResultInfo(int bundlesTotalNumber, long bundleSpaceSize) {
        cpBundlesTotalNumber = bundlesTotalNumber;
        cpBundleSpaceSize = bundleSpaceSize;
    }
}
