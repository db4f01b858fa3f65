/*
 * Copies a MotionEvent's action, position and times, so the values outlive the recycling of the
 * original event.
 */
package com.mivaria.operate.impl.clicker;

import android.view.MotionEvent;

/**
 * One recorded touch: what SimulateEvent needs to replay it.
 */
public class TouchEvent {

    final int action;
    final float x;
    final float y;
    final long downTime;
    final long eventTime;

    public TouchEvent(MotionEvent event) {
        // getAction keeps the pointer-index bits, so the replayed action matches the recorded one.
        action = event.getAction();
        x = event.getX();
        y = event.getY();
        downTime = event.getDownTime();
        eventTime = event.getEventTime();
    }
}
