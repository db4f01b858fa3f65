package com.mivaria.operate.api;

import android.app.Activity;

/**
 * The game's entry to the SDK.
 */
public class TheeOperate {

    static TheeOptions options;

    public static void initialize(Activity activity, TheeOptions theeOptions, TheeListener listener) {
        options = theeOptions;
    }

    public static TheeOptions getOptions() {
        return options;
    }
}
