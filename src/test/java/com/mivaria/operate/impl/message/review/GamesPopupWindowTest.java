/*
 * Tests the games popup. A model with a title, HTML points text, an app button and a list of games
 * is shown through GamesPopupWindow.showPopup, and the latest popup Robolectric recorded is then
 * inspected. The cases check the rendered texts, the download dialog or the no-network toast, and
 * the button text once the vending app resolves. They also check exposures per item across
 * scrolling and reopening, and an install receiver that reports only while the popup shows.
 */
package com.mivaria.operate.impl.message.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.track.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GamesPopupWindowTest {

    final List<Map<String, String>> events = new ArrayList<>();
    ActivityController<Activity> game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup();
        AlContext.init(new AlContext.Options(game.get()));
        AlContext.withProperty(new AlContext.PropertyContainer() {
            public String deviceId() {
                return "d";
            }

            public Activity gameActivity() {
                return game.get();
            }
        });
        Tracker.setCommitter(events::add);
        // installReceiver is static and is cleared so a receiver from an earlier test cannot
        // report here.
        GamesPopupWindow.installReceiver = null;
    }

    /**
     * Builds games g0, g1 and so on, titled Game 0, Game 1 and so on, each with its own apk URL.
     */
    static GamesPopupWindowModel model(int count) throws Exception {
        JSONArray games = new JSONArray();
        for (int i = 0; i < count; i++) {
            games.put(new JSONObject().put("game_id", "g" + i).put("title", "Game " + i)
                    .put("download_url", "http://127.0.0.1:1/g" + i + ".apk"));
        }
        GamesPopupWindowModel model = new GamesPopupWindowModel();
        model.parse(new JSONObject().put("title", "Hot games").put("points_html", "<b>5</b> points")
                .put("button_text", "Get the app").put("download_url", "http://127.0.0.1:1/app.apk").put("games", games));
        return model;
    }

    /**
     * Idles the main looper so the posted popup work runs, then takes the latest popup from the
     * application's shadow.
     */
    PopupWindow show(GamesPopupWindowModel model) {
        GamesPopupWindow.showPopup(model, "trace");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game.get().getApplication()).getLatestPopupWindow();
    }

    static TextView text(PopupWindow popup, String id) {
        return popup.getContentView().findViewById(Res.id(id));
    }

    /**
     * Collects values in the order recorded; every event must carry an event entry, or equals
     * throws.
     */
    List<String> reported(String event, String key) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> e : events) {
            if (e.get("event").equals(event) && e.containsKey(key)) {
                values.add(e.get(key));
            }
        }
        return values;
    }

    @Test
    public void showPopupShowsTheGamesAndOpensTheDownload() throws Exception {
        PopupWindow popup = show(model(2));
        assertEquals("Hot games", text(popup, "thee_ope_impl_download_tv_title").getText().toString());
        // The HTML in points_html is expected to render as plain text, so <b>5</b> points reads 5
        // points.
        assertEquals("5 points", text(popup, "thee_ope_impl_download_tv_points").getText().toString());
        assertEquals(2, ((ViewGroup) popup.getContentView().findViewById(Res.id("thee_ope_impl_download_ll"))).getChildCount());
        // The app button opens a DownloadDialog, closes the popup and reports one click named
        // after the button text.
        text(popup, "thee_ope_impl_download_tv_app").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        assertFalse(popup.isShowing());
        assertEquals(List.of("Get the app"), reported("floating_layer_click", "element_name"));
    }

    @Test
    public void withoutNetworkTheDownloadToastsTheError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click shows the toast and leaves the popup open.
        shadowOf(cm).setActiveNetworkInfo(null);
        PopupWindow popup = show(model(1));
        text(popup, "thee_ope_impl_download_tv_app").performClick();
        assertEquals("No network, please check your connection", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
    }

    @Test
    public void buttonReadsMoreGamesOnceTheVendingAppIsInstalledAndResumed() throws Exception {
        PopupWindow popup = show(model(1));
        assertEquals("Get the app", text(popup, "thee_ope_impl_download_tv_app").getText().toString());
        // Once an activity resolves the vending ROUTE action, a pause and resume is expected to
        // change the button to More games.
        ResolveInfo route = new ResolveInfo();
        route.activityInfo = new ActivityInfo();
        route.activityInfo.packageName = "com.ssbq.vending";
        route.activityInfo.name = "Route";
        shadowOf(game.get().getPackageManager()).addResolveInfoForIntent(new Intent("com.ssbq.vending.action.ROUTE"), route);
        game.pause().resume();
        assertEquals("More games", text(popup, "thee_ope_impl_download_tv_app").getText().toString());
    }

    @Test
    public void eachItemIsExposedOnceAcrossBindAndScroll() throws Exception {
        GamesPopupWindowModel model = model(6);
        PopupWindow popup = show(model);
        // At show only g0 to g2 are exposed.
        assertEquals(List.of("g0(Game 0)", "g1(Game 1)", "g2(Game 2)"), reported("floating_layer_exposure", "item_id"));
        ScrollView scroll = popup.getContentView().findViewById(Res.id("thee_ope_impl_download_scv"));
        // dispatchOnScrollChanged is called through ReflectionHelpers so the tree observer's
        // scroll listeners run after each scrollTo.
        for (int y : new int[]{72, 1000, 0, 1000}) {
            scroll.scrollTo(0, y);
            ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        }
        popup.dismiss();
        show(model);
        // Scrolling exposes g3 to g5, and reopening with the same model adds nothing, so each item
        // appears exactly once.
        assertEquals(List.of("g0(Game 0)", "g1(Game 1)", "g2(Game 2)", "g3(Game 3)", "g4(Game 4)", "g5(Game 5)"),
                reported("floating_layer_exposure", "item_id"));
    }

    @Test
    public void installReceiverReportsInstallsOnlyWhileThePopupShows() throws Exception {
        PopupWindow popup = show(model(1));
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x"));
        game.get().sendBroadcast(added);
        shadowOf(Looper.getMainLooper()).idle();
        // The package name is taken from the package: URI and reported as element_name.
        assertEquals(List.of("com.x"), reported("floating_layer_install", "element_name"));
        // the item of a game that is not installed opens the single-game popup and closes this one
        text(popup, "thee_ope_impl_games_tv_download").performClick();
        PopupWindow single = shadowOf(game.get().getApplication()).getLatestPopupWindow();
        assertEquals("Game 0", text(single, "thee_ope_impl_game_tv_title").getText().toString());
        assertFalse(popup.isShowing());
        // Once the single-game popup replaces this one, the receiver is gone and a second install
        // broadcast adds no report.
        assertNull(GamesPopupWindow.getInstallReceiver());
        game.get().sendBroadcast(added);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reported("floating_layer_install", "element_name").size());
    }
}
