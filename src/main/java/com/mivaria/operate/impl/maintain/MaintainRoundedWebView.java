/*
 * A WebView with a transparent background whose drawing is clipped to a rounded rectangle covering
 * the whole view. Each constructor calls setupView, which installs an outline provider that reads
 * the current cornerRadius every time the outline is queried. setCornerRadius stores the new
 * radius and invalidates the outline so that the clip is rebuilt.
 */
package com.mivaria.operate.impl.maintain;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.webkit.WebView;

public class MaintainRoundedWebView extends WebView {

    /**
     * Radius in pixels, passed to Outline.setRoundRect, with a default of 32. Writing this public
     * field directly skips invalidateOutline, so the clip changes only on the next outline update.
     */
    public float cornerRadius = 32f;

    public MaintainRoundedWebView(Context context) {
        super(context);
        setupView();
    }

    public MaintainRoundedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public MaintainRoundedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateOutline();
    }

    public static float getCornerRadius(MaintainRoundedWebView webView) {
        return webView.cornerRadius;
    }

    public final void setupView() {
        setBackgroundColor(Color.TRANSPARENT);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(
                        0,
                        0,
                        view.getWidth(),
                        view.getHeight(),
                        getCornerRadius(MaintainRoundedWebView.this)
                );
            }
        });
        setClipToOutline(true);
    }
}
