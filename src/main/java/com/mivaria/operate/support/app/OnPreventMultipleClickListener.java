package com.mivaria.operate.support.app;

import android.view.View;

/**
 * Drops a click that comes within 1000 ms of the last accepted one.
 */
public abstract class OnPreventMultipleClickListener implements View.OnClickListener {

    long lastClickTime;

    @Override
    public final void onClick(View view) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000L) {
            return;
        }
        lastClickTime = now;
        OnPreventMultipleClick(view);
    }

    public abstract void OnPreventMultipleClick(View view);
}
