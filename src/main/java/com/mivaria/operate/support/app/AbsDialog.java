/*
 * Builds the window from a Builder. The theme goes to the Dialog constructor, while layout, width,
 * window animation and cancelable are applied in onCreate before the subclass's initData and
 * initView. The Builder's title and button fields are only stored here; subclasses read them
 * through the builder field. The helpers find views by id in the content layout.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mivaria.operate.support.AlContext;

/**
 * The SDK's dialog base: content, width, animations and cancelable come from the Builder, then
 * initData() and initView() bind the content.
 */
public abstract class AbsDialog extends Dialog {

    /**
     * Kept so that subclasses can read the title, button texts and listeners while they bind their
     * views.
     */
    protected final Builder builder;

    public AbsDialog(Activity activity, Builder builder) {
        // A theme of 0 lets Dialog use the default dialog theme of the activity.
        super(activity, builder.theme);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(builder.layout);
        Window window = getWindow();
        // A width of 0 keeps the window's own width; the height is always set to wrap content.
        if (builder.width != 0) {
            window.setLayout(builder.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // There are three cases. A positive style is used as is. 0 falls back to the options'
        // dialogAnim when that is set. A negative value such as -1 applies no animation.
        if (builder.transition > 0) {
            window.setWindowAnimations(builder.transition);
        } else if (builder.transition == 0 && AlContext.options() != null && AlContext.options().dialogAnim != 0) {
            window.setWindowAnimations(AlContext.options().dialogAnim);
        }
        setCancelable(builder.cancelable);
        // initData runs before initView, so the data is ready when the views are bound.
        initData();
        initView();
    }

    /** Also shows the title in the layout's android:id/title view, when it has one. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView view = findViewById(android.R.id.title);
        if (view != null) {
            view.setText(title);
        }
    }

    public abstract void initData();

    public abstract void initView();

    /**
     * The cast is unchecked. The id must name a TextView in the layout, or a ClassCastException or
     * NullPointerException follows.
     */
    public void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void setViewVisible(int id, boolean visible) {
        // A hidden view is set to GONE, so it takes no space in the layout.
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }

    public static class Builder {
        public int theme;
        public int layout;
        public int width;
        public int transition;
        public boolean cancelable = true;
        public CharSequence title;
        public CharSequence negativeText;
        public DialogInterface.OnClickListener negative;
        public CharSequence positiveText;
        public DialogInterface.OnClickListener positive;

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }

        /** The window width in pixels, or MATCH_PARENT. */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /** A window-animation style; -1 for none, unset for the options' dialog animation. */
        public Builder transition(int transition) {
            this.transition = transition;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder negative(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negative = listener;
            return this;
        }

        public Builder positive(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positive = listener;
            return this;
        }
    }
}
