/*
 * Performs one blocking HTTP request and folds every outcome into a NetworkResult instead of
 * throwing. A 200 status gives success with the whole body as response; any other status or any
 * exception gives failure with a message in error. GET and POST share performRequest, which picks
 * the method by whether postData is null.
 */
package com.example.livelik;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class NetworkHelper {
    private static final String TAG = "NetworkHelper";
    /**
     * Applied separately to connecting and to each read, so one slow request can take longer than
     * ten seconds in total.
     */
    private static final int TIMEOUT_MS = 10000;

    public static class NetworkResult {
        public boolean success;
        public String response;
        public String error;

        public NetworkResult(boolean success, String response, String error) {
            this.success = success;
            this.response = response;
            this.error = error;
        }
    }

    public static NetworkResult performGetRequest(String url) {
        return performRequest(url, null);
    }

    public static NetworkResult performPostRequest(String url, String postData) {
        return performRequest(url, postData);
    }

    private static NetworkResult performRequest(String url, String postData) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Null means GET; an empty string still makes a POST with an empty form body.
            if (postData != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData.getBytes("UTF-8"));
                }
            }

            int status = connection.getResponseCode();
            // Only 200 counts as success; other 2xx codes such as 204 come back as failures.
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "HTTP " + status + " from " + url);
                return new NetworkResult(false, null, "HTTP error " + status);
            }
            // \A matches only at the start of input, so the Scanner's single token is the whole
            // body; an empty body has no token and gives "".
            try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new NetworkResult(true, body.hasNext() ? body.next() : "", null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Request to " + url + " failed", e);
            // e.getMessage() can be null, and the error then reads "Network error: null".
            return new NetworkResult(false, null, "Network error: " + e.getMessage());
        } finally {
            if (connection != null) {
                // Runs on every path, including the early non-200 return and exceptions.
                connection.disconnect();
            }
        }
    }
}
