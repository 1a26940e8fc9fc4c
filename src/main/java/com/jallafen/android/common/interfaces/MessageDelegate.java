/*
 * Callback that receives a named action together with an untyped data payload.
 */
package com.jallafen.android.common.interfaces;

public interface MessageDelegate {
    void handleMessage(String action, Object data);
}
