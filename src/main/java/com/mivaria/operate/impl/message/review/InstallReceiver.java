/*
 * Logs and reports each install broadcast's package name. In single mode it also formats the game
 * id and title into an item id; otherwise the item id is null. setTarget lets one registered
 * receiver switch games without registering again.
 */
package com.mivaria.operate.impl.message.review;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivaria.operate.impl.report.ImplEventReport;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;

/**
 * Reports each package installed while it is registered; for a single game the report names
 * that game.
 */
public class InstallReceiver extends BroadcastReceiver {

    boolean single;
    String gameId;
    String title;

    public InstallReceiver(boolean single, String gameId, String title) {
        setTarget(single, gameId, title);
    }

    public void setTarget(boolean single, String gameId, String title) {
        this.single = single;
        this.gameId = gameId;
        this.title = title;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI has the form package:<name>, so its scheme-specific part is the bare
        // package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        AlLog.v("[INSTALL] %s added, single %s", packageName, single);
        String itemId = single ? DLLRes.getString(Res.string("thee_ope_impl_item_id_format_string"),
                new Object[]{gameId, title}) : null;
        ImplEventReport.reportInstall(packageName, itemId);
    }
}
