/*
 * Declares the callback pair that PackageInfoReceiver calls when an app is installed, updated or
 * removed.
 */
package com.quararex.sdw.woa.recommend.receiver;

public interface PackageChangeListener {
    void onPackageChanged();
    void onPackageRemoved();
}
