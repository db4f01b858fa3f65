/*
 * Posts the common parameters to the platform-code API. It hands the listener either the code from
 * the result or the failed response's code and message.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.provider.ApiProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import org.json.JSONObject;

/**
 * Fetches the signed-in user's platform code from the server.
 */
public class ImplPlatformCodeProvider {

    public static class PlatformCode implements ResponseModel {
        /**
         * Empty string, not null, when the result has no code key, since parse uses optString.
         */
        String code;

        @Override
        public boolean isSuccess(int httpCode, JSONObject body) {
            return new JSONLint().same(0, "code").notEmpty("result").on(body);
        }

        @Override
        public void parse(JSONObject result) {
            code = result.optString("code");
        }
    }

    public static void fetch(AlListener<String> listener) {
        // On success the AlResult is built from the response plus the code; on failure it is built
        // from the response's code, a false flag and its message.
        Request.post()
                .api(ApiProvider.getApiUrl("sdk-platformCode"))
                .body(OperateProvider.getInstance().getCommonParams())
                .execute(PlatformCode.class, result -> listener.onFinished(result.success()
                        ? new AlResult<>(result, result.data().code)
                        : new AlResult<>(result.code(), false, result.message())));
    }
}
