package com.mivaria.operate.report;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.track.Tracker;

public class EventReport {

    /** The maintenance popup was shown. */
    public static void reportMaintainPopShow() {
        Tracker.make("maintain_pop_show")
                .put("item_name", EventId.EventAttribute.itemName)
                .put("item_type", EventId.EventAttribute.itemType)
                .commit();
    }

    /** Commits the event for the device after the delay. */
    public static void reportDelayed(String event, String vid, long delayMs) {
        AlContext.mainHandler.postDelayed(() -> Tracker.make(event).put("vid", vid).commit(), delayMs);
    }
}
