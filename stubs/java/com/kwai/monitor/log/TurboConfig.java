// Stand-in for the Kuaishou monitor SDK's config and its builder.
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    String appId;
    String appName;
    boolean enableDebug;

    public static class TurboConfigBuilder {
        final TurboConfig config = new TurboConfig();

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enable) {
            config.enableDebug = enable;
            return this;
        }

        public TurboConfig build() {
            return config;
        }
    }
}
