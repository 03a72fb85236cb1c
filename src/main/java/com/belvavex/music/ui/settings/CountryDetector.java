/*
 * Opens an HTTP connection to the given URL and returns the first line of the reply, trimmed, as
 * the code. Connecting and reading each time out after 3 seconds. A reply with no lines yields an
 * empty result instead of an exception.
 */
package com.belvavex.music.ui.settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Asks a country lookup service for this network's country code. */
public class CountryDetector {

    /** The service's answer, a two-letter code; throws when it can't be reached. */
    public String getCountryCode(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        // This blocks on the network, so it cannot run on Android's main thread. An HTTP error
        // status makes getInputStream throw an IOException, and try-with-resources closes the
        // reader either way.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        }
    }
}
