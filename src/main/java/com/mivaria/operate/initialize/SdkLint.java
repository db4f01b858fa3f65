/*
 * Looks up OperateActivity in the package manager on check. A missing declaration is logged, and
 * when debug is true the config's lint prompt is also shown as a one-button dialog over the given
 * activity.
 */
package com.mivaria.operate.initialize;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mivaria.operate.component.OperateActivity;
import com.mivaria.operate.impl.support.app.ConfirmDialog;
import com.mivaria.operate.provider.ConfigModel;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;

/**
 * Checks the game's manifest declares what the SDK starts.
 */
class SdkLint {

    final Context context;
    final boolean debug;
    final ConfigModel.LintPrompt prompt;

    SdkLint(Context context, boolean debug, ConfigModel.LintPrompt prompt) {
        this.context = context;
        this.debug = debug;
        this.prompt = prompt;
    }

    /** On a miss logs it and, with debug on, shows the lint prompt over the activity. */
    void check(Activity activity) {
        try {
            // Only the exception matters; the returned info is not used.
            context.getPackageManager().getActivityInfo(new ComponentName(context, OperateActivity.class), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AlLog.e("thee OPERATE WARNING: %s is not declared in the manifest", OperateActivity.class.getName());
            if (debug) {
                // With no negative listener the dialog shows only the positive button, and an
                // empty prompt title hides the title view.
                new ConfirmDialog(activity, new AbsDialog.Builder()
                        .title(prompt.title)
                        .positive(Res.getString(Res.string("thee_ope_lint_positive")), (dialog, which) -> dialog.dismiss()),
                        prompt.message).show();
            }
        }
    }
}
