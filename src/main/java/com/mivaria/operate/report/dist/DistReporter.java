/*
 * Coordinates the GDT, BD and KS reporters. fetchConfigAndInit posts a vid log and then asks the
 * server whether reporting is switched on. initSdk then runs the three inits once an OAID is
 * known, or after one fixed delay, and sets the shared initialized flag. reportLogin and
 * reportRecharge do nothing until that flag is set; after that they pass each event to all three
 * reporters, and each reporter still applies its own enable flag. First-login state lives in
 * SdkPreference, and a recharge is marked reported on its OrderModel so it is not sent twice.
 */
package com.mivaria.operate.report.dist;

import android.app.Activity;
import android.text.TextUtils;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.persist.SdkPreference;

import org.json.JSONObject;

public class DistReporter {
    public static final String TAG = "[DIST-CONVERTOR]";
    public static final String FIRST_START_KEY = "KEY_FIRST_START";
    /**
     * A single fixed wait used when the OAID is still empty. There is no second check, so the
     * delayed action runs whether or not an OAID has appeared.
     */
    public static final int OAID_RETRY_DELAY_MS = 5000;
    public static final int SHORT_DELAY_MS = 800;

    /**
     * Volatile because initImpl writes it, possibly later from the main handler, while reportLogin
     * and reportRecharge read it on whatever thread calls them.
     */
    public static volatile boolean initialized;

    public static class SemConfigModel implements ResponseModel {
        public boolean switchOn;

        /**
         * A response counts as success only with HTTP 200, a non-null body, "code" equal to 0 (a
         * missing code reads as -1 and fails) and a "result" key present.
         */
        @Override
        public boolean isSuccess(int httpCode, JSONObject json) {
            boolean result = httpCode == 200
                    && json != null
                    && json.optInt("code", -1) == 0
                    && json.has("result");

            return result;
        }

        @Override
        public void parse(JSONObject json) {
            // Only a switch value of exactly 1 turns reporting on. A missing key defaults to 0, so
            // a response without it yields false and initSdk is skipped.
            int swval = json.optInt("switch", 0);
            switchOn = swval == 1;
            AlLog.v(TAG + " SemConfigModel parse: switch=" + swval + ", switchOn=" + switchOn);
        }
    }

    /**
     * Posts game_id, vid, channel_id and the common params to sem-recordVidLog, then runs action
     * from the callback whatever the outcome, since r is ignored; a failed log does not block the
     * config fetch.
     */
    public static void sendVidLog(Runnable action) {
        String gameId = TheeOperate.getOptions().getGameId();
        String vid = OperateProvider.getInstance().getDeviceInfo().getVid();
        String channelId = OperateProvider.getInstance().getDeviceInfo().getChannelId();
        AlLog.v(TAG + " Reporting dist info, game_id: %s, vid: %s, channel_id: %s", gameId, vid, channelId);

        Request.post()
                .api(ApiProvider.getApiUrl("sem-recordVidLog"))
                .body("game_id", gameId)
                .body("vid", vid)
                .body("channel_id", channelId)
                .body(OperateProvider.getInstance().getCommonParams())
                .execute(r -> {
                    action.run();
                });
    }

    /**
     * Runs action at once if an OAID is known. Otherwise it posts action once to the main handler
     * after 5000 ms, so action may run on the caller's thread or on the handler's.
     */
    public static void runWhenOaIdReady(Runnable action) {
        String oaid = OperateProvider.getInstance().getDeviceInfo().getOaId();
        if (TextUtils.isEmpty(oaid)) {
            AlLog.v(TAG + " OAId empty, delay %dms", OAID_RETRY_DELAY_MS);
            AlContext.mainHandler.postDelayed(action, OAID_RETRY_DELAY_MS);
        } else {
            action.run();
        }
    }

    public static void initSdk(Activity activity) {
        // Runs the GDT, BD and KS inits in that order inside one try. If one throws, the later
        // ones are skipped and initialized stays false, which turns every later login and recharge
        // report into a no-op.
        Runnable initImpl = () -> {
            try {
                GDTReporter.init();
                BDReporter.init(activity);
                KSReporter.init();

                initialized = true;
                AlLog.v(TAG + " SDK initialized");
            } catch (Exception e) {
                AlLog.e(TAG + " initImpl failed", e);
            }
        };

        AlLog.v(TAG + " start initImpl, android_id: %s, oaId: %s",
                OperateProvider.getInstance().getDeviceInfo().getAndroidId(),
                OperateProvider.getInstance().getDeviceInfo().getOaId());

        runWhenOaIdReady(initImpl);
    }

    public static void fetchConfigAndInit(Activity activity) {
        sendVidLog(() -> {
            Request.post()
                    .api(ApiProvider.getApiUrl("sem-config"))
                    .body(OperateProvider.getInstance().getCommonParams())
                    .execute(SemConfigModel.class, result -> {
                        boolean switchOn = true; // init SDK by default
                        // A failed request or null data keeps the default true, so only a
                        // successful response with switch off stops initSdk.
                        if (result.success() && result.data() != null) {
                            switchOn = result.data().switchOn;
                            AlLog.v(TAG + " config switch: %s", switchOn ? "ON" : "OFF");
                        } else {
                            AlLog.e(TAG + " get config failed: %s, fallback to init", result);
                        }

                        if (switchOn) {
                            initSdk(activity);
                        }
                    });
        });
    }

    /**
     * Calls made before the possibly delayed init has set initialized are dropped, not queued.
     */
    public static void reportLogin() {
        if (!initialized) {
            AlLog.v(TAG + " not initialized, skip login report");
            return;
        }

        // Defaults to true, so on a fresh install the first reported login is also sent as a
        // registration.
        boolean isFirstLogin = SdkPreference.get(FIRST_START_KEY, true);
        Runnable reportEvent = () -> {
            GDTReporter.reportLogin(isFirstLogin);
            BDReporter.reportRegister(isFirstLogin);
            KSReporter.reportRegister(isFirstLogin);

            // Cleared only after the three reporters ran, inside the possibly delayed runnable; if
            // that runnable never runs, the next login is still treated as the first.
            if (isFirstLogin) {
                SdkPreference.set(FIRST_START_KEY, false);
            }
        };

        String oaid = OperateProvider.getInstance().getDeviceInfo().getOaId();
        if (TextUtils.isEmpty(oaid)) {
            AlLog.v(TAG + " OAId empty, delay %dms to report %s event",
                    OAID_RETRY_DELAY_MS + SHORT_DELAY_MS,
                    isFirstLogin ? "register + login" : "login");
            // Waits once for 5000 + 800 = 5800 ms, then reports whether or not the OAID has
            // arrived.
            AlContext.mainHandler.postDelayed(reportEvent, OAID_RETRY_DELAY_MS + SHORT_DELAY_MS);
        } else {
            reportEvent.run();
        }
    }

    public static void reportRecharge(OrderModel order, int errcode) {
        // A null order, an order already reported, or one without a pay id is dropped before the
        // initialized check, with no log line.
        if (order == null || order.reported || TextUtils.isEmpty(order.getPayId())) {
            return;
        }

        if (!initialized) {
            AlLog.v(TAG + " not initialized, skip recharge report");
            return;
        }

        int amount = order.getAmount();
        double amount_float = order.getAmountFloat();
        // Rounds rather than truncates: 0.29 * 100 is 28.999999999999996 in double arithmetic,
        // which Math.round turns into 29, where a cast would give 28.
        int totalFee = (int) Math.round(amount_float * 100);
        // Only the integer amount is checked, so an order with amount 0 is skipped even when
        // amount_float is positive.
        if (amount <= 0) {
            AlLog.v(TAG + " invalid amount: %s, skip report", amount);
            return;
        }

        String channelId = payChannel(order.getPayType());

        // Each SDK gets a different form of the price: GDT the ×100 totalFee, BD the integer
        // amount and KS the double amount_float.
        GDTReporter.reportPurchase(order, errcode, channelId, totalFee);
        BDReporter.reportPurchase(order, errcode, channelId, amount);
        KSReporter.reportPurchase(order, errcode, amount_float);

        AlLog.v(TAG + "onEventPurchase, payId: %s, commodity: %s, channelId: %s, success: %s, "
                        + "totalMoneyFloat: %s, totalMoney: %s, totalMoneyFen: %s ",
                order.getPayId(),
                order.getCommodity(),
                channelId,
                errcode == 0,
                amount_float,
                amount,
                totalFee);

        // Set only after all three reporters have returned. An exception in any of them, or an
        // early return above, leaves the flag false, so the same order can be reported again
        // later.
        order.reported = true;  // 已经上报了
    }

    /**
     * Maps "77" and "71" to "alipay"; every other value, including null or empty, maps to
     * "wechat".
     */
    public static String payChannel(String payType) {
        if (TextUtils.isEmpty(payType)) {
            return "wechat";
        }

        if (payType.equals("77") || payType.equals("71")) {
            return "alipay";
        }

        return "wechat";
    }

}
