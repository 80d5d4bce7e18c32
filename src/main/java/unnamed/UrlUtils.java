/*
 * Creates an HTTP connection whose connect and read timeouts share one value; it isn't connected
 * yet, and a URL whose protocol gives no HttpURLConnection fails the cast.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens HTTP connections with the app's connection settings. */
public final class UrlUtils {
    private UrlUtils() {
    }

    public static HttpURLConnection openConnection(String url, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        return connection;
    }
}
