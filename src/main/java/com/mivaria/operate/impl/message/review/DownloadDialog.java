/*
 * Builds a 280dp dialog on the game activity from the download layout and shows the app name and
 * the icon loaded from its URL. The download button dismisses the dialog, so the listener hears
 * OK, and then opens DownloadDialogController with the URL's projection. The close button only
 * dismisses.
 */
package com.mivaria.operate.impl.message.review;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.vending.download.DownloadDialogController;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.download.WebkitDownloader;
import com.mivaria.operate.support.network.NetworkImageLoader;
import com.mivaria.operate.support.network.NetworkImageView;

/**
 * The app's icon and name with a download button that hands the URL to DownloadDialogController.
 * The listener hears when this dialog closes.
 */
public class DownloadDialog extends AbsDialog {

    final String appName;
    final String icon;
    final String url;

    public DownloadDialog(String appName, String icon, String url, AlListener<Void> listener) {
        super(DLLImplApk.singleton().getProvider().gameActivity(),
                new Builder().layout(Res.layout("thee_ope_impl_download_app_dialog")).width(Res.dip2px(280)));
        this.appName = appName;
        this.icon = icon;
        this.url = url;
        // Every close goes through dismiss, so the listener gets AlResult.OK whether the user
        // downloaded or closed.
        setOnDismissListener(dialog -> listener.onFinished(AlResult.OK));
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        NetworkImageView ivIcon = findViewById(Res.id("thee_ope_impl_download_app_iv_icon"));
        // The loader is created with 2 as given; the same default drawable covers both loading and
        // failure.
        NetworkImageLoader.newInstance(2).url(icon)
                .defaultImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .errorImageResId(Res.drawable("thee_ope_impl_net_ic_default"))
                .into(ivIcon);
        setText(Res.id("thee_ope_impl_download_app_tv_name"), appName);
        setOnClickListener(Res.id("thee_ope_impl_download_app_tv_download"), v -> {
            // Closes this dialog before opening the download one, so the two are not on screen
            // together.
            dismiss();
            DownloadDialogController.show(DLLImplApk.singleton().getProvider().gameActivity(), WebkitDownloader.getProjection(url));
        });
        setOnClickListener(Res.id("thee_ope_impl_download_app_iv_close"), v -> dismiss());
    }
}
