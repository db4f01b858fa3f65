package com.mivaria.operate.component;

import android.app.Activity;

import com.mivaria.operate.impl.vending.action.OperateActionImpl;
import com.mivaria.operate.support.app.HtmlFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a link clicked in the SDK's texts.
 */
public class ALabelSupport {

    /** A JSON href is an operate action; anything else is a page. */
    public static void handle(Activity activity, String href) {
        JSONObject action;
        try {
            action = new JSONObject(href);
        } catch (JSONException e) {
            HtmlFragment.Creator().url(href).start(activity, OperateActivity.class);
            return;
        }
        OperateActionImpl.ProtocolSupportModel model = new OperateActionImpl.ProtocolSupportModel();
        model.parse(action);
        OperateActionImpl.handleProtocol(activity, model);
    }
}
