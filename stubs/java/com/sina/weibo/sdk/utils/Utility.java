// Stand-in for the Sina Weibo Android SDK 4.x (com.sina.weibo.sdk.utils.Utility): helpers; only
// generateGUID is used.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Weibo SDK helpers.
 */
public class Utility {
    /**
     * @return a new random identifier, 32 hex digits.
     */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
