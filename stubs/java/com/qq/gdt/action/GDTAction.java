// Stand-in for the GDT action SDK (GDTAction): records its calls in `calls`.
package com.qq.gdt.action;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GDTAction {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static void init(Context context, String appId, String secret) {
        calls.add("init " + appId + " " + secret);
    }

    public static void start() {
        calls.add("start");
    }

    public static void logAction(String action) {
        calls.add("logAction " + action);
    }
}
