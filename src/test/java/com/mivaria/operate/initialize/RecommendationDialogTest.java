/*
 * Covers MaintainInterceptionRecommendationDialog, shown when the maintain section lists
 * recommends cards. It checks the portrait bottom sheet, the landscape auto-scrolling row,
 * dragging, and how an action's JSON maps to element and things types. The w640dp-h360dp qualifier
 * gives a wide screen. show() builds N cards, each with a toast action, plus a "More" button with
 * its own toast, then initializes and waits for the dialog.
 */
package com.mivaria.operate.initialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivaria.operate.Await;
import com.mivaria.operate.support.Res;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp")
public class RecommendationDialogTest extends GameBase {

    /**
     * Card i gets id and name from i and an action that toasts "card i", so a toast shows which
     * card's action ran.
     */
    static String card(int i) {
        return "{\"id\":\"" + i + "\",\"name\":\"Game " + i + "\",\"action\":{\"action_type\":\"toast\",\"action_args\":{\"prompt\":\"card " + i + "\"}}}";
    }

    MaintainInterceptionRecommendationDialog show(boolean portrait, int cards) throws Exception {
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= cards; i++) {
            list.append(i > 1 ? "," : "").append(card(i));
        }
        server.answer("sdk-config", 200, config("{\"enabled\":true,\"title\":\"Down\",\"button_text\":\"More\","
                + "\"button_action\":{\"action_type\":\"toast\",\"action_args\":{\"prompt\":\"more\"}},\"recommends\":[" + list + "]}"));
        start(portrait);
        agree();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof MaintainInterceptionRecommendationDialog);
        return (MaintainInterceptionRecommendationDialog) ShadowDialog.getLatestDialog();
    }

    LinearLayout list(MaintainInterceptionRecommendationDialog dialog) {
        return dialog.findViewById(Res.id("thee_ope_maintain_interception_dialog_recommendation_ll_list"));
    }

    @Test
    public void portraitSheetRunsCardsAndButton() throws Exception {
        MaintainInterceptionRecommendationDialog dialog = show(true, 3);
        // In portrait the window sits at the bottom, and each card appears once in the list.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertEquals(3, list(dialog).getChildCount());
        assertNotNull(((ImageView) dialog.findViewById(Res.id("thee_ope_maintain_interception_dialog_niv_logo"))).getDrawable());
        list(dialog).getChildAt(1).performClick();
        assertEquals("card 2", ShadowToast.getTextOfLatestToast());
        click(dialog, "thee_ope_maintain_interception_dialog_ll_btn");
        Await.until(() -> events().contains("click_weihu_dialog more"));
        // Exactly two card exposure events have been reported once the button click event is seen.
        assertEquals(2, cards());
        assertTrue(events().contains("click_weihu_dialog card"));
        assertTrue(events().contains("exposure_weihu_dialog more"));
    }

    @Test
    public void landscapeRowRepeatsScrollsAndReportsTheThirdCard() throws Exception {
        // Pausing the Choreographer makes frames run only as the looper clock moves, so frames()
        // advances the scroll deterministically.
        ShadowChoreographer.setPaused(true);
        MaintainInterceptionRecommendationDialog dialog = show(false, 3);
        LinearLayout row = list(dialog);
        // Three cards in landscape give six children: the cards laid out twice, so the row can
        // wrap around.
        assertEquals(6, row.getChildCount());
        frames(80);
        // The left edge of child 3 is where the second copy starts, the width of one copy. After
        // 80 steps (8 s) the row has moved more than two thirds of that. After the third exposure
        // and 30 more steps it is back under a third, so it has wrapped.
        int maxX = row.getChildAt(3).getLeft();
        assertTrue(-row.getTranslationX() > maxX * 2f / 3);
        Await.until(() -> cards() == 3);
        frames(30);
        assertTrue(-row.getTranslationX() < maxX / 3f);
        dialog.dismiss();
    }

    /** Paused frames run one per clock step: steps of 100 ms. */
    static void frames(int steps) {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    int cards() {
        // Counts occurrences by splitting. Every event line ends with a newline, so the last piece
        // is never empty and split never drops it.
        return events().split("exposure_weihu_dialog card").length - 1;
    }

    @Test
    public void dragStaysWithinOneCopy() throws Exception {
        MaintainInterceptionRecommendationDialog dialog = show(false, 2);
        // Two cards in landscape are not doubled.
        assertEquals(2, list(dialog).getChildCount());
        HorizontalScrollView view = dialog.findViewById(Res.id("thee_ope_maintain_interception_dialog_recommendation_hsc"));
        float[] x = {0};
        dialog.setupDragScroll(view, new float[]{0}, x, 300, list(dialog));
        // Actions 0 and 2 are MotionEvent.ACTION_DOWN and ACTION_MOVE. The finger goes down at
        // 100, moves to 150, then to -300, yet both x and the row translation end at -100, held
        // within one copy.
        for (int[] move : new int[][]{{0, 100}, {2, 150}, {2, -300}}) {
            shadowOf(view).getOnTouchListener().onTouch(view, MotionEvent.obtain(0, 0, move[0], move[1], 0, 0));
        }
        assertEquals(-100f, x[0], 0);
        assertEquals(-100f, list(dialog).getTranslationX(), 0);
    }

    @Test
    public void elementAndThingsTypesFollowTheAction() throws Exception {
        MaintainInterceptionRecommendationDialog dialog = show(false, 1);
        // A "box" action gives "app", and no action_type gives "sdk". The things type comes from
        // action_args.extra.jump_to and is empty when absent.
        assertEquals("app", dialog.getElementType(new JSONObject("{\"action_type\":\"box\"}")));
        assertEquals("sdk", dialog.getElementType(new JSONObject("{}")));
        assertEquals("mall", dialog.getThingsType(new JSONObject("{\"action_args\":{\"extra\":{\"jump_to\":\"mall\"}}}")));
        assertEquals("", dialog.getThingsType(new JSONObject("{\"action_args\":{}}")));
    }
}
