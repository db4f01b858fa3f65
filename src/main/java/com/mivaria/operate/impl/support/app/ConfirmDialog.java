/*
 * A confirm dialog on AbsDialog. The constructor sets the confirm layout on the builder, and
 * initView fills the title, the message and the two buttons from the builder's title, texts and
 * listeners.
 */
package com.mivaria.operate.impl.support.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;

/**
 * A title, a message and the builder's negative and positive buttons.
 */
public class ConfirmDialog extends AbsDialog {

    final CharSequence message;

    public ConfirmDialog(Activity activity, Builder builder, CharSequence message) {
        super(activity, builder.layout(Res.layout("thee_ope_impl_confirm_dialog")));
        this.message = message;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        setText(Res.id("thee_ope_impl_confirm_tv_title"), builder.title);
        // A null or empty title hides the title view.
        setViewVisible(Res.id("thee_ope_impl_confirm_tv_title"), !TextUtils.isEmpty(builder.title));
        setText(Res.id("thee_ope_impl_confirm_tv_message"), message);
        bindButton(Res.id("thee_ope_impl_confirm_tv_negative"), builder.negativeText, builder.negative, DialogInterface.BUTTON_NEGATIVE);
        bindButton(Res.id("thee_ope_impl_confirm_tv_positive"), builder.positiveText, builder.positive, DialogInterface.BUTTON_POSITIVE);
    }

    void bindButton(int id, CharSequence text, DialogInterface.OnClickListener listener, int which) {
        setText(id, text);
        // A button without a listener is hidden, so a builder that sets only a positive button
        // shows one button.
        setViewVisible(id, listener != null);
        // The listener gets this dialog and the DialogInterface button constant, as a standard
        // dialog listener would.
        setOnClickListener(id, v -> listener.onClick(this, which));
    }
}
