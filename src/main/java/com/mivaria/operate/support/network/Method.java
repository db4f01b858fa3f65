/*
 * Names the three HTTP verbs and, for a Request, builds an HttpURLConnection with that verb, fixed
 * timeouts and the headers from AlContext options. Nothing is connected yet; that happens when the
 * caller writes a body or reads the response.
 */
package com.mivaria.operate.support.network;

import com.mivaria.operate.support.AlContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public enum Method {
    GET, POST, HEAD;

    /**
     * An unconnected connection to the request's URL (query included), with the SDK's User-Agent
     * and headers.
     */
    public HttpURLConnection openConnection(Request request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
        conn.setRequestMethod(name());
        // 10 s to connect and 15 s per read; either expiry reaches the caller as an IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        AlContext.Options options = AlContext.options();
        if (options != null) {
            if (!options.userAgent.isEmpty()) {
                conn.setRequestProperty("User-Agent", options.userAgent);
            }
            // Set after the User-Agent, so a User-Agent entry in the header map replaces it.
            for (Map.Entry<String, String> e : options.header.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        return conn;
    }
}
