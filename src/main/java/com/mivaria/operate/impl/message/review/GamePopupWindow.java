/*
 * Inflates the single-game layout and shows it as a full-screen popup over the game activity. It
 * fills the title and content, each hidden when empty, and loads the logo URL into a rounded web
 * view. The download button needs a network; with one, it opens a DownloadDialog for the game
 * whose listener ignores the result, then closes this popup.
 */
package com.mivaria.operate.impl.message.review;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.maintain.MaintainRoundedWebView;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.Device;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;

/**
 * One game that is not installed: its button opens the game's download dialog and closes this
 * popup.
 */
public class GamePopupWindow extends BasePopupWindow {

    public static void show(GamesPopupWindowModel.GameInfo info) {
        Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
        final View contentView = DLLRes.inflate(activity, Res.layout("thee_ope_impl_window_native_game_layout"));
        // The popup is already showing once it is created, so the texts and listeners below are
        // set on a visible view.
        final PopupWindow popupWindow = createPopupWindow(contentView);
        setText(contentView.findViewById(Res.id("thee_ope_impl_game_tv_title")), info.getTitle());
        setText(contentView.findViewById(Res.id("thee_ope_impl_game_tv_content")), info.getContent());
        MaintainRoundedWebView rwvLogo = contentView.findViewById(Res.id("thee_ope_impl_game_rwv_logo"));
        rwvLogo.loadUrl(info.getLogoUrl());
        contentView.findViewById(Res.id("thee_ope_impl_game_tv_download")).setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View v) {
                // Without a network the popup stays open after the toast, so the user can try
                // again.
                if (Device.noAvailableNetwork()) {
                    ActivityExt.toast(Res.string("thee_ope_clicker_network_error_normal"));
                    return;
                }
                new DownloadDialog(info.getTitle(), info.getLogoUrl(), info.getDownloadUrl(), result -> {
                }).show();
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(Res.id("thee_ope_impl_game_iv_close")).setOnClickListener(v -> popupWindow.dismiss());
    }
}
