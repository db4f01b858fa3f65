/*
 * Drives Initializer through TheeOperate.initialize against SdkServer answers. Covered cases are a
 * repeated call, a declined consent, a failing config, the ProtocolModel consent dialog, the
 * upgrade check, the Set-MToken header and a failing primary host. initialize() is the common
 * successful run: a config with maintenance disabled, consent agreed, then a wait for the first
 * listener result. Results are compared as the "success code message" strings built in GameBase.
 */
package com.mivaria.operate.initialize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mivaria.operate.Await;
import com.mivaria.operate.api.TheeOptions;
import com.mivaria.operate.protocol.ProtocolModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.toolbox.DomainRecovery;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InitializerTest extends GameBase {

    void initialize() throws Exception {
        // Maintenance is disabled so no maintenance dialog holds back the listener result.
        server.answer("sdk-config", 200, config("{\"enabled\":false}"));
        start(false);
        agree();
        Await.until(() -> !results.isEmpty());
    }

    @Test
    public void initializesOnceAndTracksWithTheCommonParams() throws Exception {
        initialize();
        // A second start after success answers at once with "Already initialized" instead of
        // running again.
        start(false);
        assertEquals("[true 0 Initialized, true 0 Already initialized]", results.toString());
        assertEquals("g1", server.last("/sdk/config").get("game_id"));
        assertNotNull(server.last("/sdk/upgrade"));
        // Advances the main looper clock by five seconds so delayed work queued there runs. The
        // $AppStart event then reaches the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Await.until(() -> events().contains("$AppStart"));
        Map<String, String> event = server.last("/sdk/event");
        assertEquals("g1", event.get("game_id"));
        // The event carries the game id and the device's vid as common parameters.
        assertEquals(OperateProvider.getInstance().getDeviceInfo().getVid(), event.get("vid"));
    }

    @Test
    public void refusesWhileRunningAndRetriesAfterADeclineOrAConfigFailure() throws Exception {
        // The from_cloud extra and a 500 config answer set up the failure path. The second start
        // arrives while the first still waits on consent and is refused, so only one dialog is
        // shown.
        activity.setIntent(new Intent().putExtra("from_cloud", true));
        server.answer("sdk-config", 500, "{\"code\":1}");
        start(false);
        start(false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Declining ends that run, so the next start is accepted and shows a second consent
        // dialog.
        click(ShadowDialog.getLatestDialog(), "thee_ope_impl_confirm_tv_negative");
        // Clears the activities started so far, so the later getNextStartedActivity returns only
        // the one started after the config failure.
        shadowOf(activity).clearNextStartedActivities();
        start(false);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        agree();
        Await.until(() -> !results.isEmpty());
        // The config failure surfaces as code 11. remove(0) empties results so the final check
        // sees only the retry.
        assertTrue(results.remove(0).startsWith("false 11"));
        assertEquals("com.ssbq.vending", shadowOf(activity).getNextStartedActivity().getPackage());
        // Dropping the from_cloud extra before the retry lets the normal initialize() succeed.
        activity.setIntent(new Intent());
        initialize();
        assertEquals("[true 0 Initialized]", results.toString());
    }

    @Test
    public void consentIsAskedUntilAgreedAndDeclineGivesCode5() {
        // initContext sets up only the context ProtocolModel needs; no initialization runs.
        Initializer.initContext(activity, new TheeOptions(activity, "g1"));
        List<Integer> codes = new ArrayList<>();
        // Decline gives 5 and agree gives 0. Once agreed, the third call answers 0 without a
        // dialog, which is why only two dialogs were shown.
        ProtocolModel.ensureAgreed(activity, r -> codes.add(r.code()));
        click(ShadowDialog.getLatestDialog(), "thee_ope_impl_confirm_tv_negative");
        ProtocolModel.ensureAgreed(activity, r -> codes.add(r.code()));
        agree();
        ProtocolModel.ensureAgreed(activity, r -> codes.add(r.code()));
        assertEquals("[5, 0, 0]", codes.toString());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void everyUpgradeAnswerGoesOnAndATakenUpgradeInstalls() throws Exception {
        initialize();
        MockWebServer files = new MockWebServer();
        files.enqueue(new MockResponse().setBody("apk"));
        List<Integer> done = new ArrayList<>();
        // The string is spliced after "code": so the third answer is code 0 with a result holding
        // the download URL. The other two answers use codes -101 and 7.
        String upgrade = "0,\"result\":{\"download_url\":\"" + files.url("/up.apk") + "\"}";
        for (String code : new String[]{"-101", "7", upgrade}) {
            int size = done.size();
            server.answer("sdk-upgrade", 200, "{\"code\":" + code + "}");
            Initializer.checkUpgrade(OperateProvider.getInstance().getConfig(), r -> done.add(r.code()));
            // Each round waits for either the callback or a second dialog (consent plus upgrade),
            // because a taken upgrade waits on the user instead of answering.
            Await.until(() -> done.size() > size || ShadowDialog.getShownDialogs().size() == 2);
        }
        // Accepting the upgrade downloads the APK and starts the install intent. done ends as
        // three zeros, so every upgrade answer, including unknown codes, lets initialization go on
        // with 0.
        click(ShadowDialog.getLatestDialog(), "thee_ope_impl_confirm_tv_positive");
        Intent[] install = new Intent[1];
        Await.until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("[0, 0, 0]", done.toString());
        files.shutdown();
    }

    @Test
    public void setMTokenHandsItsTokenToTheUser() throws Exception {
        initialize();
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().addHeader("Set-MToken", "t-9").setBody("{}"));
        web.start();
        // Routes every pair in Initializer.domainPairs to the web server, so the request to
        // mapi.api-main.example reaches it. Its Set-MToken header then becomes the current user's
        // token.
        DomainRecovery.serve(web.url("/").toString(), Initializer.domainPairs);
        Request.get().api("https://mapi.api-main.example/any").commit();
        Await.until(() -> "t-9".equals(OperateProvider.getInstance().getUserCenter().getUser().getToken()));
        web.shutdown();
    }

    @Test
    public void aFailingPrimaryHostMovesToItsBackup() throws Exception {
        initialize();
        DomainRecovery.serve("http://127.0.0.1:1", new String[][]{{"sdk-event.main.example"}});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Await.until(() -> events().contains("$AppStart") && events().contains("net_domain_recovery"));
        // The recovery event names the backup host in its "current" parameter.
        assertTrue(server.requests.stream().anyMatch(r -> "sdk-event.backup.example".equals(r.params.get("current"))));
    }
}
