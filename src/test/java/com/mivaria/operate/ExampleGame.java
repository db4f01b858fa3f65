/*
 * Runs the SDK end to end under Robolectric against a local SdkServer and prints each step. The
 * test clicks dialog views directly to answer them. It advances the main looper between steps so
 * that posted and delayed work can land. Await.until covers the work that finishes on other
 * threads. At the end it lists every request the server received, in order, with its event
 * parameter.
 */
package com.mivaria.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.ads.convert.BDConvert;
import com.kwai.monitor.log.TurboAgent;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.api.TheeOptions;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.report.dist.DistReporter;
import com.mivaria.operate.server.SdkServer;
import com.mivaria.operate.support.Res;
import com.qq.gdt.action.GDTAction;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example: the game's part. A game activity starts the SDK against the server stand-in; the player
 * agrees to the terms and closes the maintenance notice; then the game's login and payment flows report
 * a sign-in and an order. Run it with: mvn -B test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Plays the game's activity; result stays null until the initialize callback runs, which is
     * what the waits below poll.
     */
    public static class GameActivity extends Activity {
        String result;

        void startSdk() {
            // Builds options from the application context and the game key, with portrait set to
            // false.
            TheeOptions options = new TheeOptions(getApplicationContext(), "example-game").portrait(false);
            TheeOperate.initialize(this, options, (success, code, message) -> {
                result = success + " " + code + " " + message;
                print("initialize -> success=%s code=%d message=%s", success, code, message);
            });
        }
    }

    static void print(String format, Object... args) {
        System.out.println("[ExampleGame] " + String.format(format, args));
    }

    /**
     * Moves the main looper clock forward by the given seconds and runs every task that falls due
     * in that span, whereas Await.until only runs what is due now.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer().start();
        System.setProperty("thee.operate.host", server.url());
        print("server stand-in at %s", server.url());
        // setup() takes the activity through create, start and resume, so it can show dialogs at
        // once.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        game.startSdk();
        // The latest dialog after startSdk is taken as the consent dialog, and clicking its
        // positive view accepts it.
        Dialog consent = ShadowDialog.getLatestDialog();
        print("consent asked: %s", text(consent, Res.id("thee_ope_impl_confirm_tv_title")));
        consent.findViewById(Res.id("thee_ope_impl_confirm_tv_positive")).performClick();

        // Either a new dialog replacing the consent one or an initialize callback that has already
        // run ends the wait.
        Await.until(() -> ShadowDialog.getLatestDialog() != consent || game.result != null);
        Dialog maintain = ShadowDialog.getLatestDialog();
        print("maintenance notice: %s - %s", text(maintain, android.R.id.title),
                text(maintain, Res.id("thee_ope_id_tv_maintain_dialog_content")));
        maintain.findViewById(Res.id("thee_ope_id_iv_maintain_close")).performClick();
        // The test expects closing the notice to let initialize report back and fill result.
        Await.until(() -> game.result != null);

        // A second start runs after the first has answered, and its callback overwrites result.
        game.startSdk();

        // Signs in through the user center; the uid printed next is read back from the same user
        // center.
        OperateProvider.getInstance().getUserCenter().login(new OperateProvider.User("10001", "token-1", "Player", "player@example.com",
                "https://img.example/player.png"));
        print("signed in as %s", OperateProvider.getInstance().getUserCenter().getUser().getUid());
        // Six seconds of clock let delayed work fall due; the login is reported only once
        // DistReporter says it is initialized.
        idle(6);
        Await.until(() -> DistReporter.initialized);
        DistReporter.reportLogin();
        idle(6);
        // Prints what each ad SDK class recorded in its calls field, once after the login and
        // again after the payment.
        printAdCalls("after the login");
        DistReporter.reportRecharge(new OrderModel("pay-1", "60 gems", 6.0, "77"), 0);
        printAdCalls("after the payment");

        idle(6);
        // Waits for at least one /sdk/event request; getOrDefault prints an empty event for
        // requests without one.
        Await.until(() -> server.last("/sdk/event") != null);
        for (SdkServer.Received r : server.requests) {
            print("server got %s %s", r.path, r.params.getOrDefault("event", ""));
        }
        server.shutdown();
    }

    static void printAdCalls(String when) {
        print("ad SDK calls %s: GDT %s, BD %s, KS %s", when, GDTAction.calls, BDConvert.calls, TurboAgent.calls);
    }

    /**
     * The cast requires the id to name a TextView in that dialog, otherwise it throws.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
