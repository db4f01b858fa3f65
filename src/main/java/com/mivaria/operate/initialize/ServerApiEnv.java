package com.mivaria.operate.initialize;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.network.toolbox.DomainRecovery;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the SDK's server is and how requests present the SDK and the app.
 */
class ServerApiEnv {

    static final String HOST_PROPERTY = "thee.operate.host";

    /** When the setting names a host, every host of the domain pairs is served from it. */
    static void serveFromSetting(Context context) {
        String host = System.getProperty(HOST_PROPERTY);
        if (!TextUtils.isEmpty(host)) {
            DomainRecovery.serve(host, Initializer.domainPairs);
        }
    }

    /** The SDK's User-Agent part. */
    static String userAgent(Context context) {
        return OperateProvider.SDK_PROGRAM_NAME + "/" + OperateProvider.sdkVersion() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** The app's headers. */
    static Map<String, String> headers(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Package", context.getPackageName());
        return headers;
    }
}
