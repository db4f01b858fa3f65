/*
 * Holds the process-wide list of after-middlewares that Request.run calls, in order of
 * registration, on the main thread before each response reaches its handler.
 */
package com.mivaria.operate.support.network;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkContext {

    /**
     * Runs after every response with its host and headers.
     */
    public interface AfterMiddleware {
        void after(String host, Map<String, String> header, Request request);
    }

    /**
     * Copy-on-write, so adding a middleware while responses are being dispatched does not disturb
     * the running loop.
     */
    static final List<AfterMiddleware> afterMiddlewares = new CopyOnWriteArrayList<>();

    public static void addAfterMiddleware(AfterMiddleware middleware) {
        afterMiddlewares.add(middleware);
    }
}
