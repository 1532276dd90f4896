package com.ralbelio.gameplus.upgrade;

/**
 * The callback type a game implements for the upgrade SDK (GApkUpdateU3dCallback does so for
 * Unity); it is an UpgradeCallback under the SDK's public name.
 */
public interface GApkUpdateCallback extends UpgradeCallback {
}
