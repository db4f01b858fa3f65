package com.mivaria.operate.impl.clicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A recorded touch sequence and the config it is recorded with.
 */
public class Record {

    final List<TouchEvent> touchEvents = new ArrayList<>();
    Config config;

    public Config getConfig() {
        return config;
    }

    public List<TouchEvent> getTouchEvents() {
        return touchEvents;
    }

    /**
     * Starts the record over with this config.
     */
    public void begin(Config config) {
        this.config = config;
        touchEvents.clear();
    }

    public static class Config {
        /** In continuous mode, 1 keeps every stroke drawn and 2 draws none; other modes draw the latest stroke. */
        public final int mode;

        public Config(int mode) {
            this.mode = mode;
        }
    }
}
