/*
 * Adds start and progress callbacks to the finish callback.
 */
package com.mivaria.operate.support;

public interface AlProgress<T> extends AlListener<T> {
    void onStart();

    void onProgress(long... progress);
}
