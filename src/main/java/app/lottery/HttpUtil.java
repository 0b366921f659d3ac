/*
 * Turns a parameter map into a form-encoded string and sends it as a GET query or a POST body over
 * HttpURLConnection, returning the response body decoded as UTF-8. Any status other than 200 and
 * any exception both yield "", so callers cannot tell a failure from an empty body. Calls block,
 * so they must run off the main thread.
 */
package app.lottery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HTTP calls to the service. baseUrl is the service root that Start settles on.
 */
public class HttpUtil {
    public static String baseUrl = "";

    /**
     * Applies separately to connecting and to waiting on reads, so a slow response can take longer
     * than 15 seconds in total.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public static String httpGet(String url, Map params) {
        String query = encode(params);
        // Joins with & when the url already has a query: "a?x=1" with {y=2} gives "a?x=1&y=2". An
        // empty or null map leaves the url as it is.
        String address = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        return request(address, "GET", null);
    }

    public static String httpPost(String url, Map params) {
        // A null map still gives a non-null empty body, so a POST is sent with no parameters.
        return request(url, "POST", encode(params));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Reports only that some network is connected, not that the service can be reached.
        return info != null && info.isConnected();
    }

    private static String encode(Map params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        // Pairs follow the map's iteration order. A null value becomes "key=", and URLEncoder
        // turns spaces into "+".
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(String.valueOf(entry.getKey()), StandardCharsets.UTF_8));
            builder.append('=');
            builder.append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()),
                    StandardCharsets.UTF_8));
        }
        return builder.toString();
    }

    private static String request(String address, String method, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return buffer.toString("UTF-8");
            }
        } catch (Exception ex) {
            return "";
        } finally {
            // Runs on every path, including the early "" returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
