/*
 * Sends app launch, first registration and purchase events to the BDConvert SDK, and mirrors
 * launch and purchase into Tracker under the "mailiang_*" event names. Each reporting method first
 * calls isDisabled, which reads bdEnabled from the SemConfig held by OperateProvider, so nothing
 * reaches the SDK until that config is loaded with the flag set. init must run before the report
 * methods; DistReporter calls it inside initSdk. fetchOaId does not check the flag: it fetches an
 * OAID on a worker thread and hands the result back through the main handler.
 */
package com.mivaria.operate.report.dist;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.bytedance.ads.convert.flat.k.a;
import com.bytedance.ads.convert.flat.k.b;
import com.bytedance.ads.convert.flat.k.d;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.track.Tracker;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BDReporter {
    /**
     * Upper bound, in milliseconds, on how long fetchOaId's worker thread blocks on the pending
     * Future before the wait throws and the failure path runs.
     */
    public static final int TIMEOUT_MS = 3000;

    /**
     * Runs on a new thread so the blocking wait stays off the caller's thread; the listener
     * receives either OK with a non-empty OAID or a code-3 failure whose message starts with
     * "bdOaId:".
     */
    public static void fetchOaId(Context context, AlListener<String> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                b task = new b(new b.a(context));
                try {
                    // Work is submitted only if compareAndSet succeeds; otherwise task.f keeps its
                    // existing value, and a null there leads straight to the failure result.
                    if (task.e.compareAndSet(false, true)) {
                        task.f = com.bytedance.ads.convert.flat.o.a.b.b().submit(new a(task));
                    }

                    if (task.g == null) {
                        Future<d> future = task.f;
                        if (future != null) {
                            // Blocks for up to TIMEOUT_MS (3000 ms). A timeout throws, so control
                            // goes to the catch block, which cancels the Future and posts a
                            // failure carrying the exception message.
                            d oaIdResult = future.get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
                            AlLog.v("[BD-CONVERTOR] BD-SDK oaId: %s", oaIdResult == null ? "" : oaIdResult.a);
                            // A null result or an empty string counts as failure and falls through
                            // to the code-3 result below.
                            if (oaIdResult != null && !TextUtils.isEmpty(oaIdResult.a)) {
                                postResult(new AlResult<>(AlResult.OK, oaIdResult.a));
                                return;
                            }
                        }
                    }
                    postResult(new AlResult<String>(3, false, "bdOaId:fail to get tt oaId"));
                } catch (Throwable e) {
                    Future<d> future = task.f;
                    if (future != null) {
                        future.cancel(true);
                    }
                    d pending = task.g;
                    if (pending != null) {
                        pending.h = e.getMessage();
                    }
                    AlLog.v("[BD-CONVERTOR] get tt oaId error: %s", e.getMessage());
                    postResult(new AlResult<String>(3, false, "bdOaId:" + e.getMessage()));
                }
            }

            // Hands the result to AlContext.mainHandler, so listener.onFinished runs on that
            // handler's thread rather than on this worker.
            public final void postResult(final AlResult<String> result) {
                AlContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns false only when the config, its semConfig and bdEnabled are all present and true; a
     * config not yet loaded counts as disabled.
     */
    public static boolean isDisabled() {
        ConfigModel configModel = OperateProvider.getInstance().getConfig();
        if (configModel != null) {
            ConfigModel.SemConfig conf = configModel.semConfig;
            if (conf != null && conf.bdEnabled) {
                return false;
            }
        }
        return true;
    }

    public static void init(Activity activity) {
        if (isDisabled()) {
            return;
        }
        // isDisabled has just returned false, so getConfig() and semConfig were non-null at that
        // check; this unguarded dereference relies on that.
        ConfigModel.SemConfig conf = OperateProvider.getInstance().getConfig().semConfig;
        AlLog.v("[BD-CONVERTOR] ####### init BD sdk with config: %s(ttOAIDEnabled)", conf.ttOaIdEnabled);

        BDConvertConfig config = new BDConvertConfig();
        config.setAutoSendLaunchEvent(true);
        config.setEnableLog(AlLog.debuggable());
        config.setPlaySessionEnable(true);
        // With ttOaIdEnabled the SDK collects the OAID itself. Otherwise its own collection is
        // switched off, and the callback below supplies the value from OperateProvider's device
        // info whenever the SDK invokes it.
        if (conf.ttOaIdEnabled) {
            config.setEnableOAID(true);
        } else {
            config.setCustomOaidCallback(() -> {
                String oaId = OperateProvider.getInstance().getDeviceInfo().getOaId();
                AlLog.v("[BD-CONVERTOR] set custom oaid for BD sdk: %s", oaId);
                return oaId;
            });
            config.setEnableOAID(false);
        }
        // The Android ID always comes from OperateProvider, whichever OAID branch was taken.
        config.setCustomAndroidIDCallback(() -> {
            return OperateProvider.getInstance().getDeviceInfo().getAndroidId();
        });

        BDConvert.INSTANCE.init(activity.getApplicationContext(), config, activity);

        Tracker.make("mailiang_active").put("additional_information", "头条").commit();
    }

    public static void reportRegister(boolean isFirstLogin) {
        if (isDisabled()) {
            return;
        }
        if (isFirstLogin) {
            AlLog.v("[BD-CONVERTOR] ####### onEventRegister");
            ConvertReportHelper.onEventRegister("phone", true);
        }
    }

    /**
     * totalMoney arrives from DistReporter as the order's integer amount, not the ×100 value sent
     * to GDTReporter. orderModel must be non-null because it is dereferenced without a check.
     */
    public static void reportPurchase(OrderModel orderModel, int errCode, String channelId, int totalMoney) {
        if (isDisabled()) {
            return;
        }

        AlLog.v("[BD-CONVERTOR] ####### onPurchase, totalMoney: " + totalMoney);
        // Reports one item (count 1) with an empty third argument and "¥" currency. Success is
        // errCode == 0, so failed payments are also sent, flagged false.
        ConvertReportHelper.onEventPurchase(
                "game_item",
                orderModel.getCommodity(),
                "",
                1,
                channelId,
                "¥", errCode == 0,
                totalMoney);

        Tracker.make("mailiang_recharge")
                .put("total_money", totalMoney)
                .put("result", errCode == 0)
                .put("pay_method", orderModel.getPayType())
                .put("additional_information", "头条")
                .put("additional_information_2", orderModel.getPayId())
                .commit();
    }

}
