/*
 * Builds an HTTP call fluently (verb, api URL, query params, form body) and runs it on a shared
 * cached thread pool. send opens the connection through Method, writes the form body for POST, and
 * collects status, the first value of each header, body text and host; an IOException gets one
 * more try through retry. The Response is then posted to the main handler, passed to every
 * after-middleware and then to the handler chosen by commit or an execute overload, which maps it
 * to an AlResult.
 */
package com.mivaria.operate.support.network;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.network.toolbox.DomainRecovery;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP call. It runs on a background thread and answers on AlContext.mainHandler, after the
 * after-middlewares have seen the response's headers.
 */
public class Request {

    /**
     * Shared by every Request and by NetworkImageLoader; a cached pool starts threads as needed,
     * so calls run concurrently.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    final Method method;
    String api;
    /**
     * Insertion order is kept, so pairs encode in the order added; a repeated key keeps its first
     * place with the latest value.
     */
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> body = new LinkedHashMap<>();

    Request(Method method) {
        this.method = method;
    }

    public static Request get() {
        return new Request(Method.GET);
    }

    public static Request post() {
        return new Request(Method.POST);
    }

    public static Request head() {
        return new Request(Method.HEAD);
    }

    public Request api(String url) {
        this.api = url;
        return this;
    }

    public Request params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public Request body(String key, String value) {
        body.put(key, value);
        return this;
    }

    public Request body(Map<String, String> body) {
        this.body.putAll(body);
        return this;
    }

    /**
     * The URL on its current host, with the params as query.
     */
    public String url() {
        // Resolved on each call, so a host switch made by DomainRecovery.recover applies to the
        // resend in retry.
        String url = DomainRecovery.resolve(api);
        if (params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + encode(params);
    }

    /**
     * Middlewares still see the response; the result itself is discarded.
     */
    public void commit() {
        run(response -> {
        });
    }

    public void execute(AlListener<JSONObject> listener) {
        run(response -> {
            // Any 2xx succeeds even with a body that is not JSON; the result data is then null.
            if (response.code >= 200 && response.code < 300) {
                listener.onFinished(new AlResult<>(AlResult.OK, response.json()));
            } else {
                listener.onFinished(failure(response));
            }
        });
    }

    public <T extends ResponseModel> void execute(Class<T> clazz, AlListener<T> listener) {
        run(response -> {
            JSONObject json = response.json();
            T model;
            try {
                // The model needs an accessible no-argument constructor; otherwise the listener
                // gets code -1 with the exception text.
                model = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                listener.onFinished(new AlResult<>(-1, false, e.toString()));
                return;
            }
            // The model decides success, not the HTTP code; a missing or non-JSON body always
            // fails, and parse receives null when "result" is absent.
            if (json != null && model.isSuccess(response.code, json)) {
                model.parse(json.optJSONObject("result"));
                listener.onFinished(new AlResult<>(AlResult.OK, model));
            } else {
                listener.onFinished(failure(response));
            }
        });
    }

    static <T> AlResult<T> failure(Response response) {
        JSONObject json = response.json();
        // A JSON body supplies the code and message, e.g. HTTP 500 with {"code":1001} and no
        // "message" gives 1001 and "http 500"; a network failure has no body, so code -1 and the
        // exception text.
        String message = response.error != null ? response.error.toString() : "http " + response.code;
        if (json != null) {
            return new AlResult<>(json.optInt("code", response.code), false, json.optString("message", message));
        }
        return new AlResult<>(response.code, false, message);
    }

    interface Handler {
        void handle(Response response);
    }

    void run(Handler handler) {
        executor.execute(() -> {
            Response response;
            try {
                // send throws only when no response was obtained; HTTP error statuses return
                // normally as a Response.
                response = send();
            } catch (IOException e) {
                response = retry(e);
            }
            final Response done = response;
            AlContext.mainHandler.post(() -> {
                for (NetworkContext.AfterMiddleware middleware : NetworkContext.afterMiddlewares) {
                    // Middlewares run before the handler and see every response; after a network
                    // failure host and headers are null.
                    middleware.after(done.host, done.headers, this);
                }
                handler.handle(done);
            });
        });
    }

    /**
     * Resends at most once, and only when DomainRecovery has just moved the api's host to its
     * backup; otherwise the first error is kept with code -1.
     */
    Response retry(IOException error) {
        if (DomainRecovery.recover(api)) {
            try {
                return send();
            } catch (IOException e) {
                error = e;
            }
        }
        Response response = new Response(-1, null, null);
        response.error = error;
        return response;
    }

    Response send() throws IOException {
        HttpURLConnection conn = method.openConnection(this);
        try {
            if (method == Method.POST) {
                // The body goes out as UTF-8 form-urlencoded; an empty body sends zero bytes.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(encode(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            Map<String, String> headers = new HashMap<>();
            // getHeaderFields lists the status line under a null key, which is skipped; a
            // multi-valued header keeps only its first value.
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), e.getValue().get(0));
                }
            }
            // Statuses of 400 and up carry their body on the error stream, which may be null,
            // leaving text null.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            Response response = new Response(code, in == null ? null : read(in), headers);
            // The authority (host and port) of the connection's URL, handed to middlewares as the
            // host.
            response.host = new URL(conn.getURL().toString()).getAuthority();
            return response;
        } finally {
            conn.disconnect();
        }
    }

    static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes decode as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }

    static String encode(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value encodes as empty, e.g. {a: null, b: "x y"} gives "a=&b=x+y".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // every Java runtime has UTF-8
            throw new AssertionError(e);
        }
        return sb.toString();
    }

    static class Response {
        final int code;
        final String text;
        final Map<String, String> headers;
        String host;
        IOException error;

        Response(int code, String text, Map<String, String> headers) {
            this.code = code;
            this.text = text;
            this.headers = headers;
        }

        /**
         * Parsed anew on each call; null for no body or a body that is not a JSON object.
         */
        JSONObject json() {
            try {
                return text == null ? null : new JSONObject(text);
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
