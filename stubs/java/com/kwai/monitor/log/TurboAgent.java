// Stand-in for the Kuaishou monitor SDK (TurboAgent): records its calls in `calls`.
package com.kwai.monitor.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TurboAgent {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void init(TurboConfig config) {
        calls.add("init " + config.appId + " " + config.appName + " " + config.enableDebug);
    }

    public static void onRegister() {
        calls.add("register");
    }

    public static void onPay(double amount) {
        calls.add("pay " + amount);
    }
}
