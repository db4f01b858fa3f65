/*
 * Formats messages and writes them under one tag. Only v is silenced when not debuggable; i and e
 * always write.
 */
package com.mivaria.operate.support;

import android.util.Log;

/**
 * The SDK's log. The tag and whether verbose logs show come from AlContext.initLog.
 */
public class AlLog {

    static String tag = "AlLog";
    static boolean debuggable;

    public static boolean debuggable() {
        return debuggable;
    }

    public static void v(String fmt, Object... args) {
        if (debuggable) {
            Log.v(tag, format(fmt, args));
        }
    }

    public static void i(String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void e(String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void e(Throwable t, String fmt, Object... args) {
        Log.e(tag, format(fmt, args), t);
    }

    /**
     * With no arguments, fmt is returned as is, so a literal % is never parsed and null becomes
     * "null". A bad format falls back to fmt plus the argument list: "%d items" with "x" gives "%d
     * items [x]".
     */
    static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt + " " + java.util.Arrays.toString(args);
        }
    }
}
