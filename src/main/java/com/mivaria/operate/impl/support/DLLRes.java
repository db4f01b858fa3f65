/*
 * Thin helpers over Res and the application context for strings, formatted strings, layout
 * inflation, dp-to-pixel conversion and colors.
 */
package com.mivaria.operate.impl.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.Res;

public class DLLRes {

    public static String getString(int id) {
        return Res.getString(id);
    }

    /**
     * Formats the resource string with args through the application context, so no Activity is
     * needed.
     */
    public static String getString(int id, Object[] args) {
        return AlContext.appContext().getString(id, args);
    }

    public static View inflate(Context context, int layout) {
        // With a null root, the view comes back unattached to any parent.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public static int dip2px(float dp) {
        return Res.dip2px(dp);
    }

    public static int getColor(int id) {
        return AlContext.appContext().getResources().getColor(id);
    }
}
