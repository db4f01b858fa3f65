/*
 * Base activity that applies the options' theme, cutout mode and finish transition. With no
 * options set, it acts as a plain Activity.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.mivaria.operate.support.AlContext;

/**
 * The SDK's activity base: the options' theme, notch handling and finish animations.
 */
public abstract class AbsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AlContext.Options options = AlContext.options();
        if (options != null && options.theme != 0) {
            // setTheme has to run before super.onCreate, so the theme reaches the window that the
            // activity builds.
            setTheme(options.theme);
        }
        super.onCreate(savedInstanceState);
        if (options != null && options.compatNotchScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // From Android 9 on, with compatNotchScreen set, the window may draw into the
            // short-edge cutout area.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void finish() {
        // The override follows super.finish, because overridePendingTransition applies to the
        // transition that was just requested.
        super.finish();
        AlContext.Options options = AlContext.options();
        if (options != null && (options.finishInAnim != 0 || options.finishOutAnim != 0)) {
            overridePendingTransition(options.finishInAnim, options.finishOutAnim);
        }
    }
}
