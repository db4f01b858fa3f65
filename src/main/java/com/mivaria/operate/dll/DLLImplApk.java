/*
 * Gives the impl part one shared Provider. The Provider reads the user and the game activity from
 * AlContext, reports events through Tracker, and opens pages in OperateActivity. Both lookups
 * return null when AlContext has no user or property container.
 */
package com.mivaria.operate.dll;

import android.app.Activity;

import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.app.HtmlFragment;
import com.mivaria.operate.support.track.TrackEvent;
import com.mivaria.operate.support.track.Tracker;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the impl part of the SDK reads from its host: the user, the game activity, event reports and
 * pages.
 */
public class DLLImplApk {

    static final DLLImplApk singleton = new DLLImplApk();

    final Provider provider = new Provider();

    public static DLLImplApk singleton() {
        return singleton;
    }

    public Provider getProvider() {
        return provider;
    }

    public static class Provider {

        public String getUid() {
            AlContext.UserContainer user = AlContext.user();
            return user == null ? null : user.id();
        }

        public Activity gameActivity() {
            AlContext.PropertyContainer property = AlContext.property();
            return property == null ? null : property.gameActivity();
        }

        /** Commits a tracker event with the JSON's keys. */
        public void reportEvent(String name, String json) {
            TrackEvent event = Tracker.make(name);
            try {
                // Each top-level key becomes an event field with its parsed value, e.g.
                // {"level":3} puts level=3.
                JSONObject data = new JSONObject(json);
                for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                    String key = it.next();
                    event.put(key, data.opt(key));
                }
            } catch (JSONException e) {
                AlLog.e(e, "reportEvent %s: bad json %s", name, json);
            }
            event.commit();
        }

        public void showUrl(String url) {
            // The page opens in OperateActivity, launched from whatever gameActivity returns.
            HtmlFragment.Creator().url(url).start(gameActivity(), OperateActivity.class);
        }
    }
}
