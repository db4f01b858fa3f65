/*
 * Builds an event map in insertion order through chained put calls and, on commit, hands a copy to
 * the committer registered with Tracker; with none registered, commit does nothing.
 */
package com.mivaria.operate.support.track;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tracking event: its name under "event" and its attributes as strings.
 */
public class TrackEvent {

    public interface Committer {
        void commit(Map<String, String> event);
    }

    final Map<String, String> map = new LinkedHashMap<>();

    TrackEvent(String name) {
        map.put("event", name);
    }

    public TrackEvent put(String key, Object value) {
        // null becomes an empty string; putting "event" again replaces the name.
        map.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public void commit() {
        Committer committer = Tracker.committer;
        if (committer != null) {
            // A copy, so later puts on this event do not change what the committer received.
            committer.commit(new LinkedHashMap<>(map));
        }
    }
}
