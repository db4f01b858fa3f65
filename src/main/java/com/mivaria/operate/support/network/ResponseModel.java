package com.mivaria.operate.support.network;

import org.json.JSONObject;

/**
 * A model a Request builds from its response: isSuccess decides on the whole body, parse gets its
 * "result" object.
 */
public interface ResponseModel {
    boolean isSuccess(int httpCode, JSONObject body);

    void parse(JSONObject result);
}
