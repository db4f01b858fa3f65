package com.mivaria.operate.provider;

/**
 * The SDK's API URLs: a key "a-b" is the path a/b under the API base.
 */
public class ApiProvider {

    public static final String API_BASE = "https://mapi.api-main.example/";

    static String base;

    public static void init() {
        base = API_BASE;
    }

    public static String getApiUrl(String key) {
        return base + key.replace('-', '/');
    }
}
