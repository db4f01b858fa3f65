package com.mivaria.operate.impl.report;

public class ImplEventId {

    /**
     * Where the last operate action jumped to, for the exit popup's events.
     */
    public static class EventAttribute {
        public static String exitPopJump;
        public static String exitPopJumpDetail;
    }
}
