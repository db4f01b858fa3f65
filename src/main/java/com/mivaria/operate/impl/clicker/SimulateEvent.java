package com.mivaria.operate.impl.clicker;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.mivaria.operate.impl.clicker.record.EventHandler;
import com.mivaria.operate.support.AlContext;

import java.util.List;

/**
 * Replays recorded touches through a handler with their original timing. Replayed events carry
 * simulatedMetaState, so the handler can tell them from real touches.
 */
public class SimulateEvent {

    /** A meta state bit no key sets, so no real touch carries it. */
    public static final int simulatedMetaState = 0x40000000;

    /** True from the start of a replay until its last event has been handled. */
    public static boolean simulating;

    public static void replay(List<TouchEvent> events, EventHandler handler) {
        if (events.isEmpty()) {
            return;
        }
        simulating = true;
        final long start = SystemClock.uptimeMillis();
        final long first = events.get(0).eventTime;
        for (int i = 0; i < events.size(); i++) {
            final TouchEvent touch = events.get(i);
            final boolean last = i == events.size() - 1;
            AlContext.mainHandler.postDelayed(() -> {
                MotionEvent event = MotionEvent.obtain(start + touch.downTime - first,
                        start + touch.eventTime - first, touch.action, touch.x, touch.y, simulatedMetaState);
                handler.handleTouch(event);
                event.recycle();
                if (last) {
                    simulating = false;
                }
            }, touch.eventTime - first);
        }
    }
}
