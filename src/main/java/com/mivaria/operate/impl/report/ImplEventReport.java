/*
 * Builds the games popup's analytics events and hands them to the provider's reportEvent as a JSON
 * string. The public methods fix the event name (exposure, click or install) and, for item
 * exposure and install, take the page name from a string resource. Every path ends in report,
 * which fills the four keys.
 */
package com.mivaria.operate.impl.report;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;

/**
 * The games popup's events. The event argument names the page; a null element or item id leaves
 * its key out.
 */
public class ImplEventReport {

    public static void reportExposure(String event, boolean installed, String itemId) {
        report("floating_layer_exposure", event, null, installed, itemId);
    }

    public static void reportClick(String event, String element, boolean installed, String itemId) {
        report("floating_layer_click", event, element, installed, itemId);
    }

    public static void reportItemExposure(boolean installed, String itemId) {
        reportExposure(DLLRes.getString(Res.string("thee_ope_impl_event_exposure_games")), installed, itemId);
    }

    /**
     * The package name goes in the element key, and installed is always true.
     */
    public static void reportInstall(String packageName, String itemId) {
        report("floating_layer_install", DLLRes.getString(Res.string("thee_ope_impl_event_exposure_games")),
                packageName, true, itemId);
    }

    /**
     * A put that throws skips the puts after it, but the event is still sent with the keys filled
     * so far.
     */
    static void report(String name, String page, String element, boolean installed, String itemId) {
        JSONObject data = new JSONObject();
        try {
            data.put("current_page", page);
            data.put("element_name", element);
            data.put("installed", installed);
            data.put("item_id", itemId);
        } catch (Exception ignore) {
        }
        DLLImplApk.singleton().getProvider().reportEvent(name, data.toString());
    }
}
