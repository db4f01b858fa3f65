/*
 * Builds, in code, a vertical layout with an optional title TextView above a WebView that loads
 * the URL. Creator puts the fragment class name, title, URL and navigation flag into an intent and
 * starts the given activity class through ActivityExt.start. onCreateView reads the same keys from
 * getArguments, so the host activity must pass those extras on as the fragment's arguments.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaria.operate.support.ActivityExt;

/**
 * A page in a WebView, with a title bar when its navigation is on. Creator starts it in an activity
 * that hosts the fragment class named in the intent.
 */
public class HtmlFragment extends Fragment {

    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_NAVIGATION = "navigation";

    public static Creator Creator() {
        return new Creator();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are required: without them, the next line throws a NullPointerException.
        Bundle args = getArguments();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // Any non-zero navigation value shows the title; the default 0 hides it.
        if (args.getInt(EXTRA_NAVIGATION) != 0) {
            TextView title = new TextView(getActivity());
            title.setText(args.getString(EXTRA_TITLE));
            root.addView(title);
        }
        WebView webView = new WebView(getActivity());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // configure runs before loadUrl, so settings made there already apply to the first page.
        configure(webView);
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(args.getString(EXTRA_URL));
        return root;
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void configure(WebView webView) {
    }

    public static class Creator {
        /**
         * The title defaults to empty and the class to HtmlFragment itself; url stays null unless
         * set.
         */
        String title = "";
        Class<? extends HtmlFragment> clazz = HtmlFragment.class;
        int navigation;
        String url;

        public Creator title(String title) {
            this.title = title;
            return this;
        }

        public Creator clazz(Class<? extends HtmlFragment> clazz) {
            this.clazz = clazz;
            return this;
        }

        public Creator navigation(int navigation) {
            this.navigation = navigation;
            return this;
        }

        public Creator url(String url) {
            this.url = url;
            return this;
        }

        public void start(Activity activity, Class<? extends Activity> activityClass) {
            Intent intent = new Intent(activity, activityClass)
                    .putExtra(EXTRA_FRAGMENT, clazz.getName())
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_NAVIGATION, navigation);
            ActivityExt.start(activity, intent);
        }
    }
}
