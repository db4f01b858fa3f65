/*
 * Builds and shows a popup that promotes one app plus a list of games, and reports exposures and
 * clicks. showPopup inflates the layout in the provider's game activity, fills the header, and
 * wires the main button and the close icon. bindGameItems then adds one row per game, and
 * observeScroll reports rows as they come fully into view. Each game's exposed flag is checked
 * before and set after every item report in both methods, so a row is reported once per model. The
 * main button's label and action depend on whether the vending app or the promoted app is
 * installed. A static install receiver is registered on first show and unregistered, together with
 * the lifecycle callback, when the popup is dismissed.
 */
package com.mivaria.operate.impl.message.review;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.maintain.MaintainRoundedWebView;
import com.mivaria.operate.impl.report.ImplEventReport;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.impl.vending.action.ImplVendingAppAction;
import com.mivaria.operate.support.ActivityExt;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Device;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.OnPreventMultipleClickListener;
import com.mivaria.operate.support.compat.ReceiverCompat;
import com.mivaria.operate.support.component.ActivityLifecycle;
import com.mivaria.operate.support.download.WebkitDownloader;

public class GamesPopupWindow extends BasePopupWindow {

    /**
     * Number of leading rows whose exposure bindGameItems reports immediately, before any
     * scrolling.
     */
    public static final int maxExposedItems = 3;
    /**
     * Created and registered by showPopup only while null, and unregistered and cleared when a
     * popup is dismissed. The button and item handlers retarget it before launching an installed
     * app.
     */
    public static InstallReceiver installReceiver;

    public GamesPopupWindow(){}

    public static InstallReceiver getInstallReceiver(){
        return installReceiver;
    }

    public static void showPopup(GamesPopupWindowModel model, String trace) {
        String gamesEvent = DLLRes.getString(Res.string("thee_ope_impl_event_exposure_games"));
        boolean appInstalled = DownloadHandler.isInstalled(WebkitDownloader.getProjection(model.getDownloadUrl()));
        ImplEventReport.reportExposure(gamesEvent, appInstalled, null);
        Activity activity = DLLImplApk.singleton().getProvider().gameActivity();
        final View contentView = DLLRes.inflate(activity, Res.layout("thee_ope_impl_window_native_download_layout"));
        final PopupWindow popupWindow = createPopupWindow(contentView);
        final TextView tvPoints = contentView.findViewById(Res.id("thee_ope_impl_download_tv_points"));
        setText(tvPoints, Html.fromHtml(model.getPointsHtml()));
        final TextView tvTitle = contentView.findViewById(Res.id("thee_ope_impl_download_tv_title"));
        setText(tvTitle, model.getTitle());
        final TextView tvApp = contentView.findViewById(Res.id("thee_ope_impl_download_tv_app"));
        // The label shows the "more games" text when the vending app or the promoted app is
        // installed, and the model's button text otherwise. The same expression is repeated in the
        // download callback and in onActivityResumed, so the label follows install state.
        setText(tvApp, DownloadHandler.isVendingAppInstalled()
                || DownloadHandler.isInstalled(WebkitDownloader.getProjection(model.getDownloadUrl()))
                ? DLLRes.getString(Res.string("thee_ope_impl_download_more_games")) : model.getButtonText());
        tvApp.setOnClickListener(new OnPreventMultipleClickListener() {
            @Override
            public void OnPreventMultipleClick(View v) {
                // The cases are checked in order. If the vending app is installed, its more-games
                // page opens with the trace. If the promoted app is installed, the receiver target
                // is reset to a non-game and the app is launched. Otherwise, with network
                // available, the download dialog is shown and this popup closes. With no network,
                // a toast is shown and the handler returns before the click report.
                if (DownloadHandler.isVendingAppInstalled()){
                    new ImplVendingAppAction().openMoreGames(trace);
                } else if (DownloadHandler.isInstalled(WebkitDownloader.getProjection(model.getDownloadUrl()))){
                    getInstallReceiver().setTarget(false, null, null);
                    DownloadHandler.launch(WebkitDownloader.getProjection(model.getDownloadUrl()));
                } else {
                    if (Device.noAvailableNetwork()) {
                        ActivityExt.toast(Res.string("thee_ope_clicker_network_error_normal"));
                        return;
                    }
                    new DownloadDialog(model.getAppName(), model.getAppIcon(), model.getDownloadUrl(), result -> {
                        BasePopupWindow.setText(tvApp, DownloadHandler.isVendingAppInstalled()
                                || DownloadHandler.isInstalled(WebkitDownloader.getProjection(model.getDownloadUrl()))
                                ? DLLRes.getString(Res.string("thee_ope_impl_download_more_games")) : model.getButtonText());
                    }).show();
                    popupWindow.dismiss();
                }
                // The click is reported with the label text and install state as they read after
                // the chosen action has run.
                ImplEventReport.reportClick(gamesEvent, tvApp.getText().toString(),
                        DownloadHandler.isInstalled(WebkitDownloader.getProjection(model.getDownloadUrl())), null);
            }
        });
        final ImageView ivClose = contentView.findViewById(Res.id("thee_ope_impl_download_iv_close"));
        ivClose.setOnClickListener(v -> {
            popupWindow.dismiss();
            ImplEventReport.reportClick(gamesEvent, DLLRes.getString(Res.string("thee_ope_impl_event_close")),
                    DownloadHandler.isInstalled(WebkitDownloader.getProjection(model.getDownloadUrl())), null);
        });
        bindGameItems(model, contentView, popupWindow);
        observeScroll(model, contentView);
        // Every resume of any activity in the application refreshes the label, for example when
        // the user comes back after installing or launching the app.
        final ActivityLifecycle activityLifecycle = new ActivityLifecycle() {
            @Override
            public void onActivityResumed(Activity a) {
                BasePopupWindow.setText(tvApp, DownloadHandler.isVendingAppInstalled()
                        || DownloadHandler.isInstalled(WebkitDownloader.getProjection(model.getDownloadUrl()))
                        ? DLLRes.getString(Res.string("thee_ope_impl_download_more_games")) : model.getButtonText());
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycle);
        // A receiver is created only when none exists, so reopening the popup while one is
        // registered reuses it. It listens for package-added broadcasts with the package data
        // scheme.
        if (null == installReceiver) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            installReceiver = new InstallReceiver(false, null, null);
            AlLog.v("[INSTALL] register install receiver, %s", installReceiver.getClass());
            ReceiverCompat.registerReceiver(installReceiver, filter);
        }
        // Dismissal removes this popup's lifecycle callback, then unregisters and clears the
        // static receiver, so the next showPopup registers a new one.
        popupWindow.setOnDismissListener(() -> {
            activity.getApplication().unregisterActivityLifecycleCallbacks(activityLifecycle);
            if (null != installReceiver) {
                AlLog.v("[INSTALL] unregister install receiver, %s", installReceiver.getClass());
                activity.getApplication().unregisterReceiver(installReceiver);
                installReceiver = null;
            }

        });
    }

    public static void bindGameItems(GamesPopupWindowModel model, View contentView, PopupWindow popupWindow){
        LinearLayout ll = contentView.findViewById(Res.id("thee_ope_impl_download_ll"));
        View itemView;
        for (int i = 0; i < model.getGames().size(); i++) {
            final GamesPopupWindowModel.GameInfo info = model.getGames().get(i);
            itemView = DLLRes.inflate(
                                            DLLImplApk.singleton()
                                                    .getProvider()
                                                    .gameActivity(),
                                            Res.layout("thee_ope_impl_window_native_download_item")
            );
            TextView tvItemTitle = itemView.findViewById(Res.id("thee_ope_impl_games_tv_title"));
            TextView tvItemContent = itemView.findViewById(Res.id("thee_ope_impl_games_tv_content"));
            TextView tvItemLabel = itemView.findViewById(Res.id("thee_ope_impl_games_tv_label"));
            TextView tvItemDown = itemView.findViewById(Res.id("thee_ope_impl_games_tv_download"));
            View viewItemMargin = itemView.findViewById(Res.id("thee_ope_impl_games_view_margin"));
            // The bottom margin view is hidden on the last row only. For example, with 4 games,
            // rows 0 to 2 show it and row 3 hides it.
            viewItemMargin.setVisibility(i + 1 == model.getGames().size() ? View.GONE : View.VISIBLE);
            MaintainRoundedWebView rwvLogo = itemView.findViewById(Res.id("thee_ope_impl_games_rwv_logo"));
            // A 10dp corner radius is converted to pixels for the logo web view.
            rwvLogo.setCornerRadius(DLLRes.dip2px(10.0F));
            tvItemTitle.setText(info.getTitle());
            tvItemContent.setText(info.getContent());
            tvItemLabel.setText(info.getLabel());
            // The logo page is fitted to the view width, with zoom controls, zooming and
            // scrollbars all turned off.
            WebSettings settings = rwvLogo.getSettings();
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(false);
            settings.setDisplayZoomControls(false);
            settings.setSupportZoom(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            rwvLogo.setBackgroundColor(Color.TRANSPARENT);
            rwvLogo.setVerticalScrollBarEnabled(false);
            rwvLogo.setHorizontalScrollBarEnabled(false);
            tvItemDown.setOnClickListener(new OnPreventMultipleClickListener() {
                @Override
                public void OnPreventMultipleClick(View v) {
                    // Same order as the main button. If the vending app is installed, it opens
                    // this game. If the game is already installed, the receiver is retargeted with
                    // its id and title and the game is launched. Otherwise the single-game popup
                    // opens and this popup closes.
                    if (DownloadHandler.isVendingAppInstalled()) {
                        new ImplVendingAppAction().openGame(info.getGameId(), info.getTitle());
                    } else if (DownloadHandler.isInstalled(WebkitDownloader.getProjection(info.getDownloadUrl(), info.getGameId()))) {
                        getInstallReceiver().setTarget(true, info.getGameId(), info.getTitle());
                        DownloadHandler.launch(WebkitDownloader.getProjection(info.getDownloadUrl(), info.getGameId()));
                    } else {
                        GamePopupWindow.show(info);
                        popupWindow.dismiss();
                    }
                    String gamesEvent = DLLRes.getString(Res.string("thee_ope_impl_event_exposure_games"));
                    // The item id is formatted from the game id and title, the same way as in the
                    // exposure reports, so clicks and exposures can be matched.
                    String itemId = DLLRes.getString(
                            Res.string("thee_ope_impl_item_id_format_string"),
                            new Object[]{info.getGameId(), info.getTitle()}
                    );
                    ImplEventReport.reportClick(
                            gamesEvent,
                            tvItemDown.getText().toString(),
                            DownloadHandler.isInstalled(WebkitDownloader.getProjection(info.getDownloadUrl(), info.getGameId())),
                            itemId
                    );
                }
            });
            rwvLogo.loadUrl(info.getLogoUrl());
            ll.addView(itemView);
            // the leading items are visible without scrolling, so their exposure is reported right away
            if (i < maxExposedItems && !info.isExposed()) {
                String itemId = DLLRes.getString(
                        Res.string("thee_ope_impl_item_id_format_string"),
                        new Object[]{info.getGameId(), info.getTitle()}
                );
                ImplEventReport.reportItemExposure(DownloadHandler.isInstalled(WebkitDownloader.getProjection(model.getDownloadUrl())), itemId);
                info.setExposed(true);
            }
        }
    }

    public static void observeScroll(GamesPopupWindowModel model, View contentView){
        ScrollView downloadSV = contentView.findViewById(Res.id("thee_ope_impl_download_scv"));
        LinearLayout downloadLL = contentView.findViewById(Res.id("thee_ope_impl_download_ll"));
        // Runs on every scroll change. A row counts only if it lies wholly inside the visible
        // window. For example, with scrollY 200 and height 600 the window is 200 to 800, so a row
        // spanning 700 to 850 is not yet reported.
        downloadSV.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int scrollY = downloadSV.getScrollY();
            int scrollViewBottom = scrollY + downloadSV.getHeight();
            for (int index = 0; index < downloadLL.getChildCount(); index++) {
                View child = downloadLL.getChildAt(index);
                if (child.getTop() >= scrollY && child.getBottom() <= scrollViewBottom) {
                    // The child index is used as the game index, which depends on bindGameItems
                    // adding rows to this same layout in game order.
                    GamesPopupWindowModel.GameInfo info = model.getGames().get(index);
                    if (info.isExposed()){
                        continue;
                    }
                    String itemId = DLLRes.getString(
                            Res.string("thee_ope_impl_item_id_format_string"),
                            new Object[]{info.getGameId(), info.getTitle()}
                    );
                    ImplEventReport.reportItemExposure(DownloadHandler.isInstalled(WebkitDownloader.getProjection(model.getDownloadUrl())), itemId);
                    info.setExposed(true);
                }
            }
        });
    }
}
