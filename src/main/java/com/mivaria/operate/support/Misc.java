/*
 * Turns an intent into a JSON object for log output.
 */
package com.mivaria.operate.support;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Misc {

    /**
     * The intent's action, package, data and extras as JSON, for logs.
     */
    public static JSONObject toJSONObject(Intent intent) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", intent.getAction());
            json.put("package", intent.getPackage());
            json.put("data", intent.getDataString());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                JSONObject e = new JSONObject();
                for (String key : extras.keySet()) {
                    // Each extra is stored as its String.valueOf text, so nested bundles and
                    // arrays show as their toString.
                    e.put(key, String.valueOf(extras.get(key)));
                }
                json.put("extras", e);
            }
        } catch (Exception ignore) {
        }
        return json;
    }
}
