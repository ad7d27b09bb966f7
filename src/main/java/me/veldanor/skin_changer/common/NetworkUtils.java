package me.veldanor.skin_changer.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkUtils {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Downloads the body at the URL, through the proxy unless it is null, trying up to attempts times.
     *
     * @return the body's bytes, or null when every attempt failed
     */
    public static byte[] downloadFile(String url, Proxy proxy, int attempts) {
        for (int attempt = 1; attempt <= attempts; attempt++) {
            try {
                URLConnection connection = proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(proxy);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                try (InputStream stream = connection.getInputStream()) {
                    return stream.readAllBytes();
                }
            } catch (IOException e) {
                LOGGER.warn("Download of {} failed (attempt {} of {}): {}", url, attempt, attempts, e.toString());
            }
        }
        return null;
    }
}
