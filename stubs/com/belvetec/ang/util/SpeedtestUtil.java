// Stand-in for the V2Ray core's speed test helper: getPing times a real HTTP HEAD round trip to the address.
package com.belvetec.ang.util;

import java.net.HttpURLConnection;
import java.net.URL;

public class SpeedtestUtil {

    /** Milliseconds of one HEAD request to url (scheme optional), timeout in seconds; -1 when it fails. */
    public static long getPing(String url, String timeout) {
        HttpURLConnection conn = null;
        try {
            int timeoutMs = Integer.parseInt(timeout.trim()) * 1000;
            long start = System.currentTimeMillis();
            conn = (HttpURLConnection) new URL(url.contains("://") ? url : "http://" + url).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setUseCaches(false);
            conn.getResponseCode();
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
