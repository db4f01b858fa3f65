/*
 * Keeps the game's options in a static field and passes them, with the activity and listener, to
 * Initializer.
 */
package com.mivaria.operate.api;

import android.app.Activity;

import com.mivaria.operate.initialize.Initializer;

/**
 * The game's entry to the SDK.
 */
public class TheeOperate {

    static TheeOptions options;

    public static void initialize(Activity activity, TheeOptions theeOptions, TheeListener listener) {
        // Assigned first, so getOptions already returns them while Initializer runs.
        options = theeOptions;
        Initializer.initialize(activity, theeOptions, listener);
    }

    public static TheeOptions getOptions() {
        return options;
    }
}
