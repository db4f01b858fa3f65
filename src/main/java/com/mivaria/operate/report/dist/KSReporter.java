/*
 * Passes activation, first registration and paid purchases to TurboAgent, and mirrors activation
 * and every recharge attempt to Tracker with its own label. As in the sibling reporters,
 * isDisabled gates each method on the loaded SemConfig having ksEnabled. init builds the
 * TurboConfig from ksAppId and ksAppName and must run before the register and pay calls;
 * DistReporter calls it last in initSdk.
 */
package com.mivaria.operate.report.dist;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.track.Tracker;

public class KSReporter {

    /**
     * Any missing piece (a null config, a null semConfig or ksEnabled false) counts as disabled.
     */
    public static boolean isDisabled() {
        ConfigModel configModel = OperateProvider.getInstance().getConfig();
        if (configModel != null) {
            ConfigModel.SemConfig conf = configModel.semConfig;
            if (conf != null && conf.ksEnabled) {
                return false;
            }
        }
        return true;
    }

    public static void init() {
        if (isDisabled()) {
            return;
        }

        AlLog.v("[KS-CONVERTOR] ##### Init with AppId: %s, AppName: %s",
                OperateProvider.getInstance().getConfig().semConfig.ksAppId,
                OperateProvider.getInstance().getConfig().semConfig.ksAppName);
        // Debug is switched on unconditionally here, unlike BDReporter, which ties its log flag to
        // AlLog.debuggable().
        TurboAgent.init(TurboConfig.TurboConfigBuilder.create(AlContext.appContext())
                .setAppId(OperateProvider.getInstance().getConfig().semConfig.ksAppId)
                .setAppName(OperateProvider.getInstance().getConfig().semConfig.ksAppName)
                .setEnableDebug(true)
                .build());

        Tracker.make("mailiang_active").put("additional_information", "快手").commit();
    }

    public static void reportRegister(boolean isFirstLogin) {
        if (isDisabled()) {
            return;
        }

        // Only the first login reaches onRegister; later logins send nothing from this method.
        if (isFirstLogin) {
            AlLog.v("[KS-CONVERTOR] ####### onEventRegister");
            TurboAgent.onRegister();
        }
    }

    /**
     * amount is the order's double value from DistReporter, for example 6.48, not a ×100 fee.
     * order must be non-null because it is dereferenced for the Tracker record.
     */
    public static void reportPurchase(OrderModel order, int errcode, double amount) {
        if (isDisabled()) {
            return;
        }

        AlLog.v("[KS-CONVERTOR] ####### onPurchase, totalMoneyFloat: " + amount);
        // onPay receives only the float amount, and only for a paid order; the tracker record
        // below carries errcode.
        if (errcode == 0) {
            TurboAgent.onPay(amount);
        }

        Tracker.make("mailiang_recharge")
                .put("total_money", amount)
                .put("result", errcode == 0)
                .put("pay_method", order.getPayType())
                .put("additional_information", "快手")
                .put("additional_information_2", order.getPayId())
                .commit();
    }
}
