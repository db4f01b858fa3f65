/*
 * Holds the one process-wide committer and creates events; volatile, so a committer set on one
 * thread is seen by commits on others.
 */
package com.mivaria.operate.support.track;

public class Tracker {

    static volatile TrackEvent.Committer committer;

    public static void setCommitter(TrackEvent.Committer committer) {
        Tracker.committer = committer;
    }

    public static TrackEvent make(String name) {
        return new TrackEvent(name);
    }
}
