package com.mivaria.operate.impl.clicker.record;

import android.view.MotionEvent;

/**
 * Gets the game window's touches, real and replayed.
 */
public interface EventHandler {

    void handleTouch(MotionEvent event);
}
