package com.mivaria.operate.support.network.toolbox;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends each request to its host pair's current host. When a primary host fails while a check URL
 * still answers, the pair moves to its backup host and the listener hears of it.
 */
public class DomainRecovery {

    public interface Listener {
        void onDnsChanged(String domain);

        void onHostChanged(String primary, String current);
    }

    static final Map<String, String> served = new ConcurrentHashMap<>();
    static final Map<String, String> backups = new ConcurrentHashMap<>();
    static final Map<String, String> current = new ConcurrentHashMap<>();
    static String[] checkUrls = new String[0];
    static Listener listener;

    /**
     * Serves every host of the pairs from one base URL (scheme, host and port), e.g. a local server.
     */
    public static void serve(String base, String[][] pairs) {
        String trimmed = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        for (String[] pair : pairs) {
            for (String host : pair) {
                served.put(host, trimmed);
            }
        }
    }

    public static void init(String[][] pairs, String[] checkUrls, Listener listener) {
        for (String[] pair : pairs) {
            backups.put(pair[0], pair[1]);
            if (!current.containsKey(pair[0])) {
                current.put(pair[0], pair[0]);
            }
        }
        DomainRecovery.checkUrls = checkUrls;
        DomainRecovery.listener = listener;
    }

    public static String resolve(String url) {
        try {
            URL u = new URL(url);
            String host = current.containsKey(u.getAuthority()) ? current.get(u.getAuthority()) : u.getAuthority();
            String base = served.get(host);
            if (base != null) {
                return base + u.getFile();
            }
            return host.equals(u.getAuthority()) ? url : u.getProtocol() + "://" + host + u.getFile();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /**
     * Called after a request to url failed. True when its pair has just moved to the backup host, so
     * the request can be sent again.
     */
    public static boolean recover(String url) {
        String host;
        try {
            host = new URL(url).getAuthority();
        } catch (MalformedURLException e) {
            return false;
        }
        String backup = backups.get(host);
        if (backup == null || !host.equals(current.get(host)) || !checkAnswers()) {
            return false;
        }
        current.put(host, backup);
        if (listener != null) {
            listener.onHostChanged(host, backup);
        }
        return true;
    }

    static boolean checkAnswers() {
        for (String checkUrl : checkUrls) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(resolve(checkUrl)).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.getResponseCode();
                conn.disconnect();
                return true;
            } catch (IOException ignore) {
            }
        }
        return false;
    }
}
