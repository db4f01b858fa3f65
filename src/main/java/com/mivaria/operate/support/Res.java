/*
 * Resolves resource ids by name and type at run time in the host app's package. It also reads
 * strings, dimensions and display metrics, all through AlContext's application context.
 */
package com.mivaria.operate.support;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Finds the SDK's resources by name in the application's package.
 */
public class Res {

    public static int string(String name) {
        return identifier(name, "string");
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int style(String name) {
        return identifier(name, "style");
    }

    public static int anim(String name) {
        return identifier(name, "anim");
    }

    public static int color(String name) {
        return identifier(name, "color");
    }

    public static int drawable(String name) {
        return identifier(name, "drawable");
    }

    /**
     * The size in pixels of a dimen resource.
     */
    public static int dimen(String name) {
        // An unknown name gives id 0, and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        return context().getResources().getDimensionPixelSize(identifier(name, "dimen"));
    }

    public static String getString(int id) {
        return context().getString(id);
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds the result: 10 dp at density 2.75 gives 27.5 + 0.5,
        // so 28 px.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return context().getResources().getDisplayMetrics();
    }

    static int identifier(String name, String type) {
        Context context = context();
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    static Context context() {
        return AlContext.appContext();
    }
}
