/*
 * Callback for SDK results: a success flag, a numeric code and a message.
 */
package com.mivaria.operate.api;

public interface TheeListener {
    void onResult(boolean success, int code, String message);
}
