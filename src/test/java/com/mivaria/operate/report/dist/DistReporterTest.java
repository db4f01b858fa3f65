/*
 * Tests DistReporter and BDReporter. They pass init, login and recharge events to GDTAction and
 * ActionUtils, BDConvert and ConvertReportHelper, and TurboAgent, according to the flags in
 * sem_config. Those classes keep a static calls list of strings that tests compare and clearCalls
 * empties. setUp starts SdkServer and routes Initializer.domainPairs to it. It also resets static
 * state, sets the stand_in.oaid property and waits until the device info holds that OAID.
 * initialize() runs the whole SDK start, while loadConfig() only loads config so tests can call
 * initSdk themselves.
 */
package com.mivaria.operate.report.dist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.mivaria.operate.Await;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.api.TheeOptions;
import com.mivaria.operate.initialize.Initializer;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.server.SdkServer;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.toolbox.DomainRecovery;
import com.mivaria.operate.support.track.Tracker;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DistReporterTest {

    /**
     * Turns on all three reporters. The ids, secret and name reappear in the recorded init
     * strings, such as "init ga gs" and "init ka kn true".
     */
    static final String ALL = "{\"gdt_enabled\":true,\"gdt_app_id\":\"ga\",\"gdt_secret\":\"gs\",\"bd_enabled\":true,"
            + "\"ks_enabled\":true,\"ks_app_id\":\"ka\",\"ks_app_name\":\"kn\"}";

    SdkServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer().start();
        System.setProperty("thee.operate.host", server.url());
        DomainRecovery.serve(server.url(), Initializer.domainPairs);
        ApiProvider.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlContext.init(new AlContext.Options(activity));
        // Initializer.state, the Tracker committer and DistReporter.initialized are static. They
        // are reset so no earlier test's setup carries over.
        Initializer.state = Initializer.STATE_IDLE;
        Tracker.setCommitter(null);
        DistReporter.initialized = false;
        System.setProperty("stand_in.oaid", "oaid-1");
        OperateProvider.getInstance().attach(activity);
        // The OAID arrives after attach returns, so the test waits for it.
        Await.until(() -> oaId().equals("oaid-1"));
        // Drops calls made during setup so each test sees only its own.
        clearCalls();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("stand_in.oaid");
        server.shutdown();
    }

    /** Initializes the SDK as a game does, with this sem_config, and waits for its result. */
    void initialize(String semConfig) {
        server.answer("sdk-config", 200, "{\"code\":0,\"result\":{\"sem_config\":" + semConfig + "}}");
        List<Boolean> results = new ArrayList<>();
        TheeOperate.initialize(activity, new TheeOptions(activity.getApplicationContext(), "g1"), (s, c, m) -> results.add(s));
        Dialog consent = ShadowDialog.getLatestDialog();
        // Consent is asked only on the first run, so it is accepted only when its dialog is
        // showing.
        if (consent != null && consent.isShowing()) {
            consent.findViewById(Res.id("thee_ope_impl_confirm_tv_positive")).performClick();
        }
        Await.until(() -> !results.isEmpty());
        assertTrue(results.get(0));
    }

    @Test
    public void initializeLogsTheVidThenStartsTheReporters() {
        initialize(ALL);
        Await.until(() -> DistReporter.initialized);

        List<String> paths = new ArrayList<>();
        server.requests.forEach(r -> {
            if (!r.path.equals("/sdk/event")) {
                paths.add(r.path);
            }
        });
        // Excluding events, the order is config, then the vid log, then sem config, so the vid is
        // logged before the reporters start. GDTAction gets init with id and secret, start, then
        // START_APP; BDConvert gets the OAID and Android id.
        assertEquals(List.of("/sdk/config", "/sem/recordVidLog", "/sem/config"), paths);
        assertEquals(OperateProvider.getInstance().getDeviceInfo().getVid(), server.last("/sem/recordVidLog").get("vid"));
        assertEquals("g1", server.last("/sem/config").get("game_id"));
        assertEquals(List.of("init ga gs", "start", "logAction START_APP"), GDTAction.calls);
        assertEquals(List.of("init oaid=oaid-1 androidId=" + OperateProvider.getInstance().getDeviceInfo().getAndroidId()),
                BDConvert.calls);
        assertEquals(List.of("init ka kn true"), TurboAgent.calls);
    }

    @Test
    public void semConfigIsOnOnlyForCodeZeroWithAResultAndSwitchOne() throws Exception {
        // isSuccess needs HTTP 200, code 0 and a result object. parse sets switchOn only for
        // switch 1 and turns it back off when the key is missing.
        DistReporter.SemConfigModel model = new DistReporter.SemConfigModel();
        assertTrue(model.isSuccess(200, new JSONObject("{\"code\":0,\"result\":{}}")));
        assertFalse(model.isSuccess(500, new JSONObject("{\"code\":0,\"result\":{}}")));
        assertFalse(model.isSuccess(200, new JSONObject("{\"code\":1,\"result\":{}}")));
        assertFalse(model.isSuccess(200, new JSONObject("{\"code\":0}")));
        model.parse(new JSONObject("{\"switch\":1}"));
        assertTrue(model.switchOn);
        model.parse(new JSONObject("{}"));
        assertFalse(model.switchOn);
    }

    @Test
    public void switchOffSkipsTheReportersAndAFailedAnswerStartsThemAnyway() {
        server.answer("sem-config", 200, "{\"code\":0,\"result\":{\"switch\":0}}");
        initialize(ALL);
        // Waits until the sem config request has arrived and Request.executor has no active task.
        // Idling the looper then lets any follow-up run before checking that nothing started.
        Await.until(() -> server.last("/sem/config") != null && ((ThreadPoolExecutor) Request.executor).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DistReporter.initialized);
        assertTrue(GDTAction.calls.isEmpty());

        // A failed sem config answer still starts the reporters, giving the same three GDTAction
        // calls.
        server.answer("sem-config", 500, "{\"code\":500,\"message\":\"down\"}");
        DistReporter.fetchConfigAndInit(activity);
        Await.until(() -> DistReporter.initialized);
        assertEquals(3, GDTAction.calls.size());
    }

    @Test
    public void onlyPayTypes77And71AreAlipay() {
        // "71" maps to alipay, while "7" and null fall back to wechat. The recharge test shows
        // "77" as alipay too.
        assertEquals("alipay", DistReporter.payChannel("71"));
        assertEquals("wechat", DistReporter.payChannel("7"));
        assertEquals("wechat", DistReporter.payChannel(null));
    }

    @Test
    public void loginRegistersOnlyTheFirstTime() {
        loadConfig(ALL);
        // Starts the reporters directly after loading config, without the full initialize().
        DistReporter.initSdk(activity);
        clearCalls();
        DistReporter.reportLogin();
        DistReporter.reportLogin();
        // The first login also registers, before its login. ConvertReportHelper and TurboAgent
        // record only that register and nothing for later logins.
        assertEquals(List.of("register mobile true", "login mobile true", "login mobile true"), ActionUtils.calls);
        assertEquals(List.of("register phone true"), ConvertReportHelper.calls);
        assertEquals(List.of("register"), TurboAgent.calls);
    }

    @Test
    public void rechargeReportsOnceInitializedAndOncePerOrderInFenForGdtAndSkipsAZeroAmount() {
        loadConfig(ALL);
        OrderModel order = new OrderModel("p1", "gem", 6.29, "77");
        // Before initSdk a recharge records nothing and leaves the order unmarked.
        DistReporter.reportRecharge(order, 0);
        assertFalse(order.reported);
        DistReporter.initSdk(activity);
        clearCalls();

        DistReporter.reportRecharge(order, 0);
        // The second report of the same order is ignored through its reported flag. GDT gets 6.29
        // yuan as 629 fen, ConvertReportHelper gets 6, and TurboAgent gets 6.29.
        DistReporter.reportRecharge(order, 0);
        assertTrue(order.reported);
        assertEquals(List.of("purchase game_item gem 1 alipay CNY 629 true"), ActionUtils.calls);
        assertEquals(List.of("purchase game_item gem 1 alipay ¥ true 6"), ConvertReportHelper.calls);
        assertEquals(List.of("pay 6.29"), TurboAgent.calls);

        OrderModel zero = new OrderModel("p2", "gem", 0.5, "1");
        // An amount of 0.5 is skipped: the order stays unmarked and no GDT call is added.
        DistReporter.reportRecharge(zero, 1);
        assertFalse(zero.reported);
        assertEquals(1, ActionUtils.calls.size());

        // With 1 as the second argument the GDT string ends in false instead of true, 2 yuan
        // becomes 200 fen, and TurboAgent is not called.
        DistReporter.reportRecharge(new OrderModel("p3", "gem", 2, "77"), 1);
        assertEquals("purchase game_item gem 1 alipay CNY 200 false", ActionUtils.calls.get(1));
        assertEquals(List.of("pay 6.29"), TurboAgent.calls);
    }

    @Test
    public void withoutAnOaIdInitAndLoginWaitOnceOnTheLooperClock() throws Exception {
        loadConfig(ALL);
        // Blanks the private oaId by reflection to force the path that waits for an OAID.
        Field field = OperateProvider.DeviceInfo.class.getDeclaredField("oaId");
        field.setAccessible(true);
        field.set(OperateProvider.getInstance().getDeviceInfo(), "");

        // Without an OAID, initSdk completes only after 5000 ms of looper time: not at 4999, yes
        // at 5000. Login waits 5800 ms, then records register and login together.
        DistReporter.initSdk(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertFalse(DistReporter.initialized);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(DistReporter.initialized);

        DistReporter.reportLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5799));
        assertTrue(ActionUtils.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, ActionUtils.calls.size());
    }

    @Test
    public void fetchOaIdAnswersTheIdOrCode3() {
        List<AlResult<String>> results = new ArrayList<>();
        // The OAID from the stand_in.oaid property is returned. Once the property is cleared, the
        // result fails with code 3.
        BDReporter.fetchOaId(activity, results::add);
        Await.until(() -> results.size() == 1);
        assertEquals("oaid-1", results.get(0).data());

        System.clearProperty("stand_in.oaid");
        BDReporter.fetchOaId(activity, results::add);
        Await.until(() -> results.size() == 2);
        assertFalse(results.get(1).success());
        assertEquals(3, results.get(1).code());
    }

    @Test
    public void eachReporterRunsOnlyWhenItsFlagIsOn() {
        // Each case turns on one flag plus tt_oaid_enabled. The expected string lists, in a fixed
        // order, the classes that recorded any call.
        String[][] cases = {{"gdt_enabled", "GDTAction ActionUtils "}, {"ks_enabled", "TurboAgent "},
                {"bd_enabled", "BDConvert ConvertReportHelper "}};
        for (String[] c : cases) {
            loadConfig("{\"" + c[0] + "\":true,\"tt_oaid_enabled\":true}");
            clearCalls();
            DistReporter.initSdk(activity);
            DistReporter.reportLogin();
            // An order with an empty pay type, reported with 0 as the second argument.
            DistReporter.reportRecharge(new OrderModel("p", "gem", 1, ""), 0);
            String ran = (GDTAction.calls.isEmpty() ? "" : "GDTAction ") + (ActionUtils.calls.isEmpty() ? "" : "ActionUtils ")
                    + (TurboAgent.calls.isEmpty() ? "" : "TurboAgent ") + (BDConvert.calls.isEmpty() ? "" : "BDConvert ")
                    + (ConvertReportHelper.calls.isEmpty() ? "" : "ConvertReportHelper ");
            assertEquals(c[1], ran);
        }
        // tt_oaid_enabled leaves the OAID to the ByteDance SDK itself
        assertTrue(BDConvert.calls.get(0).startsWith("init oaid=sdk "));
    }

    void loadConfig(String semConfig) {
        server.answer("sdk-config", 200, "{\"code\":0,\"result\":{\"sem_config\":" + semConfig + "}}");
        List<AlResult<ConfigModel>> results = new ArrayList<>();
        // Loads config only through OperateProvider and requires a successful result.
        OperateProvider.getInstance().loadConfig(activity, results::add);
        Await.until(() -> !results.isEmpty());
        assertTrue(results.get(0).success());
    }

    static String oaId() {
        return OperateProvider.getInstance().getDeviceInfo().getOaId();
    }

    static void clearCalls() {
        GDTAction.calls.clear();
        ActionUtils.calls.clear();
        BDConvert.calls.clear();
        ConvertReportHelper.calls.clear();
        TurboAgent.calls.clear();
    }
}
