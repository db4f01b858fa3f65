/*
 * Tests the maintenance guide popups against a local SdkServer. setUp signs a user in and routes
 * requests to that server. It also loads the canned ad-layerPopup answer, whose first card the
 * tests retype before serving or parsing it. showGuide is expected to post exactly the common
 * parameters, and to open a different dialog class for card types 1 to 4. Clicks are checked
 * through the next started activity and through tracking events that Tracker's committer collects.
 * Other cases cover empty types, no user, a failed answer, which cards the model keeps, and
 * exposures that happen only once.
 */
package com.mivaria.operate.impl.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mivaria.operate.Await;
import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.server.SdkServer;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.network.toolbox.DomainRecovery;
import com.mivaria.operate.support.track.Tracker;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MaintainGuideTest {

    final SdkServer server = new SdkServer();
    /**
     * A copy-on-write list, so iterating it in has() or count() never throws even if events are
     * added meanwhile.
     */
    final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    Activity activity;
    /**
     * Parsed once per test and edited in place, so each card change stays in effect for the rest
     * of that test.
     */
    JSONObject answer;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlContext.init(new AlContext.Options(activity));
        signIn("u1");
        AlContext.withProperty(new AlContext.PropertyContainer() {
            public String deviceId() { return "d"; }
            public Activity gameActivity() { return activity; }
        });
        ApiProvider.init();
        // A path relative to the working directory, so the test must run where the stubs folder is
        // found.
        answer = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/responses/ad-layerPopup.json"))));
        // Routes the listed host to the local server so that the guide's requests arrive there;
        // server.last reads them back.
        DomainRecovery.serve(server.start().url(), new String[][]{{"mapi.api-main.example"}});
        Tracker.setCommitter(events::add);
        // currentDialog is static and is cleared here, so a dialog left from an earlier test
        // cannot satisfy the waits or the null check.
        MaintainGuide.currentDialog = null;
    }

    @After
    public void tearDown() throws Exception {
        // The committer is removed so later tests don't keep adding to this instance's list.
        Tracker.setCommitter(null);
        server.shutdown();
    }

    void signIn(String uid) {
        // A null uid signs out: the token and the AlContext user both become null.
        OperateProvider.getInstance().getUserCenter().login(new OperateProvider.User(uid, uid == null ? null : "tk", null, null, null));
        AlContext.withUser(uid == null ? null : new AlContext.UserContainer() {
            public String account() { return "a"; }
            public String id() { return uid; }
            public String nick() { return "n"; }
            public String token() { return "tk"; }
        });
    }

    /**
     * The first entry of result.list, the only card that model and serve retype through card_type.
     */
    JSONObject card() {
        return answer.optJSONObject("result").optJSONArray("list").optJSONObject(0);
    }

    /**
     * Parses the result object directly, with no request involved.
     */
    MaintainGuideModel model(String type) throws Exception {
        card().put("card_type", type);
        MaintainGuideModel model = new MaintainGuideModel();
        model.parse(answer.optJSONObject("result"));
        return model;
    }

    void serve(String type) throws Exception {
        card().put("card_type", type);
        server.answer("ad-layerPopup", 200, answer.toString());
    }

    /**
     * Matches the event name and element_name. A null key skips the third check; otherwise the
     * key's entry must equal value, which must then be non-null.
     */
    boolean has(String event, String element, String key, String value) {
        for (Map<String, String> e : events) {
            if (event.equals(e.get("event")) && element.equals(e.get("element_name"))
                    && (key == null || value.equals(e.get(key)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Idles the main looper after the click so that the posted work, such as starting an activity
     * or tracking, has run before the asserts.
     */
    void click(String id) {
        MaintainGuide.currentDialog.findViewById(Res.id(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void showGuide(String type, Class<?> dialog) throws Exception {
        serve(type);
        MaintainGuide.showGuide();
        // isInstance is false for null, so the wait lasts until a shown dialog of the wanted class
        // exists.
        Await.until(() -> dialog.isInstance(MaintainGuide.currentDialog) && MaintainGuide.currentDialog.isShowing());
        Map<String, String> posted = server.last("/ad/layerPopup");
        assertEquals("tk", posted.get("token"));
        // The posted map must equal the common parameters exactly, including the token.
        assertEquals(OperateProvider.getInstance().getCommonParams(), posted);
    }

    String text(String id) {
        return ((TextView) MaintainGuide.currentDialog.findViewById(Res.id(id))).getText().toString();
    }

    @Test
    public void showGuideShowsTheDialogOfEachCardType() throws Exception {
        // Type 1 opens the VIP WeChat dialog; its button opens the VIP page and reports a click
        // with element VIP.
        showGuide("1", MaintainVipWeChatDialog.class);
        assertEquals("Welcome back, adventurer", text("thee_ope_impl_maintain_wechat_tv_title"));
        click("thee_ope_impl_maintain_wechat_tv_btn");
        assertEquals("https://www.example.com/vip", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(has("floating_layer_click", "VIP", null, null));
        // dismiss hides the dialog but leaves currentDialog set, which is why isShowing can still
        // be read.
        MaintainGuide.dismiss();
        assertFalse(MaintainGuide.currentDialog.isShowing());

        // With the icon emptied, the type 2 title is expected in the single-title view, and the
        // button starts OperateActivity.
        card().put("icon", "");
        showGuide("2", MaintainRecycleAccountDialog.class);
        assertEquals("Welcome back, adventurer", text("thee_ope_impl_maintain_recycle_tv_title_single"));
        click("thee_ope_impl_maintain_recycle_account_ll_btn");
        assertEquals(OperateActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(has("floating_layer_exposure", "Recycle your account", null, null));

        // Type 3 shows a flipper with two game pages; clicking the first opens game 101 and
        // reports item_id as id(name).
        showGuide("3", MaintainGuideDialog.class);
        ViewFlipper flipper = MaintainGuide.currentDialog.findViewById(Res.id("thee_ope_impl_maintain_guide_vf"));
        assertEquals(2, flipper.getChildCount());
        flipper.getChildAt(0).performClick();
        assertEquals("https://www.example.com/games/101", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(has("floating_layer_click", "Game card", "item_id", "101(Star Quest)"));

        // Type 4 shows both the play and recycle buttons, and its WeChat button also opens the VIP
        // page.
        showGuide("4", MaintainGuideHasRecycleDialog.class);
        assertEquals("Play now", text("thee_ope_impl_maintain_guide_has_recycle_item_tv_btn"));
        assertEquals("Recycle", text("thee_ope_impl_maintain_guide_has_recycle_account_tv_btn"));
        click("thee_ope_impl_maintain_guide_has_recycle_wechat_ll_btn");
        assertEquals("https://www.example.com/vip", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyTypeNoUserOrFailedAnswerShowNothing() throws Exception {
        // Each case is recognised by its log line: an empty card type, no signed-in user, and an
        // answer with code 7, whose message is logged.
        serve("");
        MaintainGuide.showGuide();
        Await.until(() -> logged("getCardType() isEmpty"));
        signIn(null);
        serve("3");
        MaintainGuide.showGuide();
        Await.until(() -> logged("getUid() == null"));
        signIn("u1");
        server.answer("ad-layerPopup", 200, "{\"code\":7,\"message\":\"no popup\"}");
        MaintainGuide.showGuide();
        Await.until(() -> logged("no popup"));
        // setUp cleared currentDialog, so null proves that none of the three opened a dialog.
        assertNull(MaintainGuide.currentDialog);
    }

    boolean logged(String part) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(part));
    }

    @Test
    public void modelKeepsTheCardsOfItsType() throws Exception {
        // Each shape is type:cards, with W for welfare, R for recovery and G for the two game
        // cards; "4:WRG" expects all three and "9:" expects none.
        for (String shape : new String[]{"1:W", "2:WR", "3:WG", "4:WRG", "9:"}) {
            // substring(0, 1) allows only one-digit types, and the shape doubles as the assertion
            // message.
            MaintainGuideModel m = model(shape.substring(0, 1));
            String s = shape.substring(2);
            assertEquals(shape, s.contains("W"), m.getWelfareEntity() != null);
            assertEquals(shape, s.contains("R"), m.getRecoveryEntity() != null);
            assertEquals(shape, s.contains("G") ? 2 : 0, m.getGameCards().size());
        }
    }

    @Test
    public void buttonsReportTheirLabelAndJumpTargetAndTheVipRule() throws Exception {
        MaintainGuideModel m = model("3");
        // With this welfare title, showing the dialog is expected to report a WeChat exposure.
        m.getWelfareEntity().title = "Official WeChat";
        MaintainGuideDialog dialog = new MaintainGuideDialog(activity, m);
        dialog.show();
        // Exposures are sent on show; the first game's Play now button reports app and
        // game_detail.
        assertTrue(has("floating_layer_exposure", "Play now", "additional_information", "app"));
        assertTrue(has("floating_layer_exposure", "Play now", "additional_information_2", "game_detail"));
        assertTrue(has("floating_layer_exposure", "WeChat", null, null));
        // The second card reports sdk and an empty jump target; after btnEnter of the first card
        // is changed in place to box, that card still reports app.
        assertEquals("sdk", dialog.getAdditionalInfo(m.getGameCards().get(1)));
        assertEquals("", dialog.getJumpTo(m.getGameCards().get(1)));
        m.getGameCards().get(0).btnEnter.put("action_type", "box");
        assertEquals("app", dialog.getAdditionalInfo(m.getGameCards().get(0)));
    }

    @Test
    public void eachFlipperPageIsExposedOnce() throws Exception {
        // Adds a third card, 103, so the flipper has three pages.
        card().getJSONArray("gameCard").put(new JSONObject("{\"id\":\"103\",\"name\":\"Gold Rush\"}"));
        MaintainGuideHasRecycleDialog dialog = new MaintainGuideHasRecycleDialog(activity, model("4"));
        dialog.show();
        ViewFlipper flipper = dialog.findViewById(Res.id("thee_ope_impl_maintain_guide_has_recycle_vf"));
        // Pages are shown as 1, 0, 1, 2, 0 with 100 ms idles between them, yet each item must be
        // exposed exactly once.
        for (int page : new int[]{1, 0, 1, 2, 0}) {
            flipper.setDisplayedChild(page);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, count("101(Star Quest)"));
        assertEquals(1, count("102(Sea Legends)"));
        assertEquals(1, count("103(Gold Rush)"));
    }

    @Test
    public void flippersWithoutCardsOrClosedStopPolling() throws Exception {
        MaintainGuideModel cards = model("4");
        MaintainGuideDialog guide = new MaintainGuideDialog(activity, cards);
        MaintainGuideHasRecycleDialog recycle = new MaintainGuideHasRecycleDialog(activity, cards);
        guide.show();
        recycle.show();
        // After both dialogs are dismissed and a second of idling, no task remains scheduled, so
        // flipping stops when the dialogs close.
        guide.dismiss();
        recycle.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // With an empty card list both dialogs still show, and idling the looper completes.
        card().put("gameCard", new JSONArray());
        guide = new MaintainGuideDialog(activity, model("3"));
        recycle = new MaintainGuideHasRecycleDialog(activity, model("4"));
        guide.show();
        recycle.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isShowing() && recycle.isShowing());
    }

    long count(String itemId) {
        return events.stream().filter(e -> "floating_layer_exposure".equals(e.get("event"))
                && itemId.equals(e.get("item_id"))).count();
    }
}
