/*
 * Sets the host window's fullscreen flag and turns on JavaScript and DOM storage in the page's web
 * view.
 */
package com.mivaria.operate.component;

import android.view.WindowManager;
import android.webkit.WebView;

import com.mivaria.operate.support.app.HtmlFragment;

/**
 * A full-screen page with JavaScript and DOM storage on.
 */
public class HtmlJsFullScreenFragment extends HtmlFragment {

    @Override
    protected void configure(WebView webView) {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }
}
