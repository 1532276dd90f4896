package com.ralbelio.gameplus.upgrade;

/**
 * Common base of the upgrade SDK's entry classes (GApkUpdateInterface, EventSubmit). It holds no
 * state; it only marks these classes as part of the SDK.
 */
public class UtilityBase {
}
