package com.mivaria.operate.report;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.track.Tracker;

public class EventReport {

    /** The maintenance popup was shown. */
    public static void p() {
        Tracker.make("maintain_pop_show")
                .put("item_name", EventId.EventAttribute.G)
                .put("item_type", EventId.EventAttribute.H)
                .commit();
    }

    /** Commits the event for the device after the delay. */
    public static void a(String event, String vid, long delayMs) {
        AlContext.mainHandler.postDelayed(() -> Tracker.make(event).put("vid", vid).commit(), delayMs);
    }
}
