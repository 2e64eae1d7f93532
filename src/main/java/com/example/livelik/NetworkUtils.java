/*
 * Talks to five backend endpoints and turns their JSON replies into small result objects. Each
 * public method sends a GET or POST through NetworkHelper. When that transport result reports
 * success, the method hands the body to a parser. Transport failures and caught exceptions become
 * a result with success false and an error text; fetchUserUrls returns an empty list instead.
 * Replies for the site URL and for the admin update are read by plain string searches, while
 * submit, user-list and version replies go through org.json. All members are static and share no
 * mutable state.
 */
package com.example.livelik;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";
    private static final String BASE_URL = "https://backend-host.example/livelik/backend/get_url.php";
    private static final String SUBMIT_USER_URL = "https://backend-host.example/livelik/backend/submit_user_url.php";
    private static final String GET_USER_URLS = "https://backend-host.example/livelik/backend/get_user_urls.php";
    private static final String UPDATE_URL = "https://backend-host.example/livelik/backend/admin/update_url.php";
    private static final String CHECK_VERSION_URL = "https://backend-host.example/livelik/backend/check_version.php";

    /**
     * Outcome of a URL call: url is set only on success, and error holds the failure text, except
     * after a successful submit, where it carries the server's optional message.
     */
    public static class UrlResult {
        public boolean success;
        public String url;
        public String error;

        public UrlResult(boolean success, String url, String error) {
            this.success = success;
            this.url = url;
            this.error = error;
        }
    }

    /**
     * One entry of the user URL list; createdAt is kept as the server's string without parsing.
     */
    public static class UserUrl {
        public int id;
        public String url;
        public String createdAt;
        public boolean approved;

        public UserUrl(int id, String url, String createdAt, boolean approved) {
            this.id = id;
            this.url = url;
            this.createdAt = createdAt;
            this.approved = approved;
        }
    }

    /**
     * Version reply; on any failure versionCode is 0 and every string field except error is null.
     */
    public static class VersionInfo {
        public boolean success;
        public int versionCode;
        public String versionName;
        public String downloadUrl;
        public String releaseNotes;
        public String error;

        public VersionInfo(boolean success, int versionCode, String versionName, String downloadUrl, String releaseNotes, String error) {
            this.success = success;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.downloadUrl = downloadUrl;
            this.releaseNotes = releaseNotes;
            this.error = error;
        }
    }

    /**
     * GETs the current site URL and reads it with the string-based parser; errors are prefixed by
     * "HTTPS request failed: " or "Unexpected error: " depending on where they arose.
     */
    public static UrlResult fetchWebsiteUrl() {
        try {
            NetworkHelper.NetworkResult result = NetworkHelper.performGetRequest(BASE_URL);
            
            if (result.success) {
                return parseJsonResponse(result.response);
            } else {
                Log.e(TAG, "HTTPS request failed: " + result.error);
                return new UrlResult(false, null, "HTTPS request failed: " + result.error);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error in fetchWebsiteUrl", e);
            return new UrlResult(false, null, "Unexpected error: " + e.getMessage());
        }
    }

    public static List<UserUrl> fetchUserUrls() {
        // Created before the request so every failure path still returns a non-null list; a
        // failure and an empty server list look the same to the caller.
        List<UserUrl> userUrls = new ArrayList<>();
        try {
            NetworkHelper.NetworkResult result = NetworkHelper.performGetRequest(GET_USER_URLS);

            if (result.success) {
                return parseUserUrlsResponse(result.response);
            } else {
                Log.e(TAG, "HTTPS request failed: " + result.error);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error in fetchUserUrls", e);
        }
        return userUrls;
    }

    public static UrlResult submitUserUrl(String newUrl) {
        try {
            // Form-encoding the value in UTF-8 keeps characters such as & and = from splitting the
            // body, e.g. "a.com/?x=1&y=2" is sent as "a.com%2F%3Fx%3D1%26y%3D2".
            String postData = "url=" + (newUrl != null ? URLEncoder.encode(newUrl, "UTF-8") : null);

            NetworkHelper.NetworkResult result = NetworkHelper.performPostRequest(SUBMIT_USER_URL, postData);

            if (result.success) {
                // Unlike the update call, the submit reply is read with org.json, so key order and
                // whitespace in the body do not matter.
                return parseSubmitUrlResponse(result.response);
            } else {
                Log.e(TAG, "HTTPS request failed: " + result.error);
                return new UrlResult(false, null, "HTTPS request failed: " + result.error);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error in submitUserUrl", e);
            return new UrlResult(false, null, "Unexpected error: " + e.getMessage());
        }
    }

    /**
     * Posts to the admin endpoint and reads the reply with the same string parser as
     * fetchWebsiteUrl, so success requires the exact text "success":true.
     */
    public static UrlResult updateWebsiteUrl(String newUrl) {
        try {
            String postData = "url=" + (newUrl != null ? URLEncoder.encode(newUrl, "UTF-8") : null);
            
            NetworkHelper.NetworkResult result = NetworkHelper.performPostRequest(UPDATE_URL, postData);
            
            if (result.success) {
                return parseJsonResponse(result.response);
            } else {
                Log.e(TAG, "HTTPS request failed: " + result.error);
                return new UrlResult(false, null, "HTTPS request failed: " + result.error);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error in updateWebsiteUrl", e);
            return new UrlResult(false, null, "Unexpected error: " + e.getMessage());
        }
    }

    /**
     * Same request and error pattern as fetchWebsiteUrl, but failures are packed into a
     * VersionInfo.
     */
    public static VersionInfo checkAppVersion() {
        try {
            NetworkHelper.NetworkResult result = NetworkHelper.performGetRequest(CHECK_VERSION_URL);

            if (result.success) {
                return parseVersionResponse(result.response);
            } else {
                Log.e(TAG, "HTTPS request failed: " + result.error);
                return new VersionInfo(false, 0, null, null, null, "HTTPS request failed: " + result.error);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error in checkAppVersion", e);
            return new VersionInfo(false, 0, null, null, null, "Unexpected error: " + e.getMessage());
        }
    }

    private static VersionInfo parseVersionResponse(String jsonResponse) {
        try {
            // Checked before building a JSONObject so an empty body gets a clear message instead
            // of a parse exception text.
            if (jsonResponse == null || jsonResponse.isEmpty()) {
                return new VersionInfo(false, 0, null, null, null, "Empty response from server");
            }

            JSONObject jsonObject = new JSONObject(jsonResponse);
            // A missing or non-boolean "success" key throws here and ends in the catch block with
            // "Failed to parse response".
            boolean success = jsonObject.getBoolean("success");

            if (success) {
                // These three keys are required; if any is absent, getInt or getString throws, and
                // the whole reply is reported as a parse failure rather than partly filled.
                int versionCode = jsonObject.getInt("version_code");
                String versionName = jsonObject.getString("version_name");
                String downloadUrl = jsonObject.getString("download_url");
                String releaseNotes = jsonObject.optString("release_notes", "");
                return new VersionInfo(true, versionCode, versionName, downloadUrl, releaseNotes, null);
            } else {
                // "message" is used only when "error" is present but empty:
                // {"success":false,"error":"","message":"Down"} gives "Down", while
                // {"success":false,"message":"Down"} gives "Unknown error".
                String error = jsonObject.optString("error", "Unknown error");
                String message = jsonObject.optString("message", "");
                return new VersionInfo(false, 0, null, null, null, error.isEmpty() ? message : error);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error parsing version response: " + jsonResponse, e);
            return new VersionInfo(false, 0, null, null, null, "Failed to parse response: " + e.getMessage());
        }
    }

    private static UrlResult parseSubmitUrlResponse(String jsonResponse) {
        try {
            if (jsonResponse == null || jsonResponse.isEmpty()) {
                return new UrlResult(false, null, "Empty response from server");
            }

            JSONObject jsonObject = new JSONObject(jsonResponse);
            boolean success = jsonObject.getBoolean("success");

            if (success) {
                // The has checks leave url and message null when the server omits them, so a
                // success result may carry no URL.
                String url = jsonObject.has("url") ? jsonObject.getString("url") : null;
                String message = jsonObject.has("message") ? jsonObject.getString("message") : null;
                return new UrlResult(true, url, message);
            } else {
                String error = jsonObject.has("error") ? jsonObject.getString("error") : "Unknown error";
                return new UrlResult(false, null, error);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error parsing submit URL response: " + jsonResponse, e);
            return new UrlResult(false, null, "Failed to parse response: " + e.getMessage());
        }
    }

    private static List<UserUrl> parseUserUrlsResponse(String jsonResponse) {
        List<UserUrl> userUrls = new ArrayList<>();
        try {
            // Null and empty bodies are logged and yield the empty list.
            if (jsonResponse == null || jsonResponse.isEmpty()) {
                Log.e(TAG, "Empty response from server");
                return userUrls;
            }

            JSONObject jsonObject = new JSONObject(jsonResponse);
            boolean success = jsonObject.getBoolean("success");

            if (success) {
                // The list is returned after the catch block, so if an element fails midway,
                // entries parsed before it are still returned, and a missing "urls" array gives an
                // empty list.
                JSONArray urlsArray = jsonObject.getJSONArray("urls");
                for (int i = 0; i < urlsArray.length(); i++) {
                    JSONObject urlObject = urlsArray.getJSONObject(i);
                    int id = urlObject.getInt("id");
                    String url = urlObject.getString("url");
                    String createdAt = urlObject.getString("created_at");

                    // Every URL from this endpoint is marked as approved
                    UserUrl userUrl = new UserUrl(id, url, createdAt, true);
                    userUrls.add(userUrl);
                }
            } else {
                String error = jsonObject.optString("error", "Unknown error");
                Log.e(TAG, "Server returned error: " + error);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing user URLs JSON response: " + jsonResponse, e);
        }
        return userUrls;
    }

    private static UrlResult parseJsonResponse(String jsonResponse) {
        try {
            if (jsonResponse == null || jsonResponse.isEmpty()) {
                return new UrlResult(false, null, "Empty response from server");
            }
            
            // Simple string-based JSON parsing
            if (jsonResponse.contains("\"success\":true")) {
                int urlStart = jsonResponse.indexOf("\"url\":\"");
                if (urlStart != -1) {
                    urlStart += 7; // length of "url":"
                    int urlEnd = jsonResponse.indexOf("\"", urlStart);
                    if (urlEnd != -1) {
                        String url = jsonResponse.substring(urlStart, urlEnd);
                        // Unescape forward slashes
                        url = url.replace("\\/", "/");
                        
                        if (url != null && !url.isEmpty()) {
                            return new UrlResult(true, url, null);
                        } else {
                            // Reached for "url":"" because the closing quote sits right at
                            // urlStart and the substring is empty.
                            return new UrlResult(false, null, "Empty URL received");
                        }
                    }
                }
                // Covers a missing "url" key and an opening quote with no closing one.
                return new UrlResult(false, null, "URL not found in response");
            } else {
                // Try to extract error message
                int errorStart = jsonResponse.indexOf("\"error\":\"");
                if (errorStart != -1) {
                    errorStart += 9; // length of "error":"
                    int errorEnd = jsonResponse.indexOf("\"", errorStart);
                    if (errorEnd != -1) {
                        String error = jsonResponse.substring(errorStart, errorEnd);
                        return new UrlResult(false, null, error);
                    }
                }
                
                // Try to extract message
                int messageStart = jsonResponse.indexOf("\"message\":\"");
                if (messageStart != -1) {
                    messageStart += 11; // length of "message":"
                    int messageEnd = jsonResponse.indexOf("\"", messageStart);
                    if (messageEnd != -1) {
                        String message = jsonResponse.substring(messageStart, messageEnd);
                        return new UrlResult(false, null, message);
                    }
                }
                
                // Neither key could be extracted, so a fixed message stands in for the server's
                // text.
                return new UrlResult(false, null, "Unknown error from server");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing JSON response: " + jsonResponse, e);
            return new UrlResult(false, null, "Failed to parse response: " + e.getMessage());
        }
    }
}
