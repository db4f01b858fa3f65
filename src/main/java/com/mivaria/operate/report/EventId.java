package com.mivaria.operate.report;

public class EventId {

    /**
     * The maintenance popup's title and close label, kept for its show event.
     */
    public static class EventAttribute {
        public static String itemName;
        public static String itemType;
    }
}
