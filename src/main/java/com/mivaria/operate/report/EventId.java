package com.mivaria.operate.report;

public class EventId {

    /**
     * The maintenance popup's title and close label, kept for its show event.
     */
    public static class EventAttribute {
        public static String G;
        public static String H;
    }
}
