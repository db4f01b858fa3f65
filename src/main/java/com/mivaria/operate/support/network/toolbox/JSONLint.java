/*
 * Collects rules as lambdas through chained calls. on() is true only for a non-null object that
 * passes every rule, stopping at the first failure, so a lint with no rules accepts any non-null
 * object.
 */
package com.mivaria.operate.support.network.toolbox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules a response body must meet, checked together by on().
 */
public class JSONLint {

    interface Rule {
        boolean check(JSONObject json);
    }

    final List<Rule> rules = new ArrayList<>();

    public JSONLint same(int value, String key) {
        // The fallback value+1 can never equal value, so a missing or non-numeric entry fails;
        // same(0, "code") passes for 0 and for "0".
        rules.add(json -> json.has(key) && json.optInt(key, value + 1) == value);
        return this;
    }

    public JSONLint notEmpty(String key) {
        rules.add(json -> {
            Object v = json.opt(key);
            if (v == null || v == JSONObject.NULL) {
                return false;
            }
            if (v instanceof JSONObject) {
                return ((JSONObject) v).length() > 0;
            }
            if (v instanceof JSONArray) {
                return ((JSONArray) v).length() > 0;
            }
            // Numbers and booleans pass by their text, so 0 and false pass while an empty string
            // fails.
            return !v.toString().isEmpty();
        });
        return this;
    }

    public boolean on(JSONObject json) {
        if (json == null) {
            return false;
        }
        for (Rule rule : rules) {
            if (!rule.check(json)) {
                return false;
            }
        }
        return true;
    }
}
