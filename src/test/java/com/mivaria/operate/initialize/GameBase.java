/*
 * Shared base for the initializer tests. Before each test it starts a fresh SdkServer and
 * publishes its URL in the thee.operate.host system property. It also resets the static
 * Initializer.state and builds a started Activity. start() calls TheeOperate.initialize with game
 * id "g1" and adds each callback to results as "success code message", which subclasses compare as
 * strings. agree() and click() act on Robolectric's latest dialog, and events() reads the requests
 * the server received.
 */
package com.mivaria.operate.initialize;

import android.app.Activity;
import android.app.Dialog;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.api.TheeOptions;
import com.mivaria.operate.server.SdkServer;
import com.mivaria.operate.support.Res;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A game activity, the server stand-in and the listener's results. */
public abstract class GameBase {

    SdkServer server;
    Activity activity;
    final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new SdkServer().start();
        System.setProperty("thee.operate.host", server.url());
        // Initializer.state is static and outlives a single test. Resetting it to idle lets each
        // test initialize from scratch.
        Initializer.state = Initializer.STATE_IDLE;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    void start(boolean portrait) {
        TheeOperate.initialize(activity, new TheeOptions(activity, "g1").portrait(portrait),
                (success, code, message) -> results.add(success + " " + code + " " + message));
    }

    /** Agrees to the terms when they are asked. */
    void agree() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Does nothing when no dialog was shown or the latest one is already dismissed, for
        // example when consent was already given.
        if (dialog != null && dialog.isShowing()) {
            click(dialog, "thee_ope_impl_confirm_tv_positive");
        }
    }

    static void click(Dialog dialog, String id) {
        // Res.id turns the resource name into a view id. performClick calls the click listener
        // directly, so its effects are visible on return.
        dialog.findViewById(Res.id(id)).performClick();
    }

    /** The events the stand-in received, each as its name and element. */
    String events() {
        StringBuilder sb = new StringBuilder();
        // Only "/sdk/event" requests count. Each becomes one line "<event> <element_name>\n", so
        // tests can match "event element" with contains.
        for (SdkServer.Received r : server.requests) {
            if (r.path.equals("/sdk/event")) {
                sb.append(r.params.get("event")).append(' ').append(r.params.get("element_name")).append('\n');
            }
        }
        return sb.toString();
    }

    /** The stand-in's config with the given maintain section. */
    static String config(String maintain) throws Exception {
        // The path is relative to the working directory. Only result.maintain is replaced; every
        // other key of the file stays as it is.
        JSONObject config = new JSONObject(Files.readString(Path.of("stubs/server/responses/sdk-config.json")));
        config.getJSONObject("result").put("maintain", new JSONObject(maintain));
        return config.toString();
    }
}
