/*
 * Sends app start, login/registration and purchase conversions to the GDTAction SDK, and logs
 * activation and recharge to Tracker with its own label. Each public method starts with
 * isDisabled, which requires the loaded SemConfig to carry gdtEnabled, so a missing config
 * silences all of them. init must come before the other calls; DistReporter runs it first of the
 * three reporters and only then lets login and recharge reports through.
 */
package com.mivaria.operate.report.dist;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.track.Tracker;

public class GDTReporter {

    public static boolean isDisabled() {
        ConfigModel configModel = OperateProvider.getInstance().getConfig();
        if (configModel != null) {
            ConfigModel.SemConfig conf = configModel.semConfig;
            if (conf != null && conf.gdtEnabled) {
                return false;
            }
        }
        return true;
    }

    /**
     * The order is SDK init with gdtAppId and gdtSecret, then Tracker activation, start, and the
     * START_APP action. The unguarded semConfig dereferences rely on isDisabled having found it
     * non-null.
     */
    public static void init() {
        if (isDisabled()) {
            return;
        }

        AlLog.v("[GDT-CONVERTOR] ##### Init with AppId: %s",
                OperateProvider.getInstance().getConfig().semConfig.gdtAppId);
        GDTAction.init(AlContext.appContext(),
                OperateProvider.getInstance().getConfig().semConfig.gdtAppId,
                OperateProvider.getInstance().getConfig().semConfig.gdtSecret);

        Tracker.make("mailiang_active").put("additional_information", "广点通").commit();

        AlLog.v("[GDT-CONVERTOR] ####### onStart");
        GDTAction.start();
        GDTAction.logAction("START_APP");
    }

    public static void reportLogin(boolean isFirstLogin) {
        if (isDisabled()) {
            return;
        }

        // A first login sends onRegister followed by onLogin; later logins send only onLogin.
        if (isFirstLogin) {
            AlLog.v("[GDT-CONVERTOR] ####### onRegister");
            ActionUtils.onRegister("mobile", true);
        }
        AlLog.v("[GDT-CONVERTOR] ####### onLogin");
        ActionUtils.onLogin("mobile", true);
    }

    public static void reportPurchase(OrderModel order, int errcode, String channelId, int totalFee) {
        if (isDisabled()) {
            return;
        }

        AlLog.v("[GDT-CONVERTOR] ####### onPurchase, totalMoneyFen:" + totalFee);
        // The first argument comes from a string resource. totalFee is the ×100 value, sent with
        // "CNY" and the success flag errcode == 0, so failed payments are reported too.
        ActionUtils.onPurchase(
                Res.getString(Res.string("thee_ope_event_id_gdt_pay_type")),
                order.getCommodity(),
                "",
                1,
                channelId,
                "CNY",
                totalFee,
                errcode == 0);

        // total_money here is the order's float amount, not the totalFee given to the SDK. For
        // example, 6.48 is logged while 648 goes to onPurchase.
        Tracker.make("mailiang_recharge")
                .put("total_money", order.getAmountFloat())
                .put("result", errcode == 0)
                .put("pay_method", order.getPayType())
                .put("additional_information", "广点通")
                .put("additional_information_2", order.getPayId())
                .commit();
    }

}
