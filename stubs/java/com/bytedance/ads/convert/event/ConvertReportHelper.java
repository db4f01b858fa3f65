// Stand-in for the ByteDance conversion SDK's event reporting: records its calls in `calls`.
package com.bytedance.ads.convert.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConvertReportHelper {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void onEventRegister(String method, boolean success) {
        calls.add("register " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        calls.add("purchase " + type + " " + name + " " + num + " " + channel + " " + currency + " " + success + " " + amount);
    }
}
