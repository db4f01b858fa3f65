/*
 * Holds an upgrade answer: isSuccess accepts only HTTP 200 whose body has code 0 (a missing code
 * reads as -1) and a result object, and parse copies that result's title, message and
 * download_url.
 */
package com.mivaria.operate.upgrade;

import com.mivaria.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * A newer build of the game, as "sdk-upgrade" answers it.
 */
public class Upgrade implements ResponseModel {

    public String title;
    public String message;
    public String downloadUrl;

    @Override
    public boolean isSuccess(int httpCode, JSONObject body) {
        return httpCode == 200 && body.optInt("code", -1) == 0 && body.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject result) {
        title = result.optString("title");
        message = result.optString("message");
        downloadUrl = result.optString("download_url");
    }
}
