// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.IUiListener): the callback of a QQ request.
package com.tencent.tauth;

/**
 * Receives the outcome of a QQ or QZone request.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
