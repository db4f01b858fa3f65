// Stand-in for the GDT action SDK's event helpers: records its calls in `calls`.
package com.qq.gdt.action;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionUtils {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void onRegister(String method, boolean success) {
        calls.add("register " + method + " " + success);
    }

    public static void onLogin(String method, boolean success) {
        calls.add("login " + method + " " + success);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean success) {
        calls.add("purchase " + type + " " + name + " " + num + " " + channel + " " + currency + " " + value + " " + success);
    }
}
