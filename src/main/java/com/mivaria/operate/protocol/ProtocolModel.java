/*
 * Gates an action on consent. A stored flag in SdkPreference answers at once; otherwise a
 * non-cancelable confirm dialog asks and reports through the listener.
 */
package com.mivaria.operate.protocol;

import android.app.Activity;

import com.mivaria.operate.impl.support.app.ConfirmDialog;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsDialog;
import com.mivaria.operate.support.persist.SdkPreference;

/**
 * The user's consent to the terms: asked until it is given, then kept.
 */
public class ProtocolModel {

    static final String AGREED_KEY = "KEY_PROTOCOL_AGREED";

    /** Success once agreed; code 5 when declined. */
    public static void ensureAgreed(Activity activity, AlListener<Void> listener) {
        if (SdkPreference.get(AGREED_KEY, false)) {
            listener.onFinished(AlResult.OK);
            return;
        }
        // Not cancelable, so the dialog ends only through a button, and the listener is called
        // once per dialog.
        new ConfirmDialog(activity, new AbsDialog.Builder()
                .cancelable(false)
                .title(Res.getString(Res.string("thee_ope_protocol_title")))
                .negative(Res.getString(Res.string("thee_ope_protocol_decline")), (dialog, which) -> {
                    dialog.dismiss();
                    // A decline stores nothing, so the next call asks again.
                    listener.onFinished(new AlResult<>(5, false, Res.getString(Res.string("thee_ope_protocol_declined"))));
                })
                .positive(Res.getString(Res.string("thee_ope_protocol_agree")), (dialog, which) -> {
                    // The flag is stored before the listener runs, so a listener that calls
                    // ensureAgreed again gets success at once.
                    SdkPreference.set(AGREED_KEY, true);
                    dialog.dismiss();
                    listener.onFinished(AlResult.OK);
                }),
                Res.getString(Res.string("thee_ope_protocol_message"))).show();
    }
}
