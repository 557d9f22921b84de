/*
 * Talks to the Parse Server's REST API over HttpURLConnection, using the server URL, application
 * id and master key from server/config.json. That file is resolved against the working directory
 * and read once, when the class first loads. create builds a JSON body from its pairs, and find
 * builds a where-query. clear finds every row of a class and deletes each by objectId. All three
 * go through call, which sets the headers, writes any body and parses the JSON reply. Errors
 * surface as exceptions that fail the calling test: find and create wrap them in
 * IllegalStateException, and clear passes call's exceptions through.
 */
package com.solrovan.scratchking;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Seeds and reads the Parse Server's rows through its REST API with the master key (tests only). */
final class ParseRest {
    /**
     * Built in the static initializer. A missing or malformed config fails class initialisation,
     * which shows up as ExceptionInInitializerError on first use.
     */
    private static final JSONObject CONFIG = readConfig();

    private ParseRest() {
    }

    private static JSONObject readConfig() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get("server/config.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates a row from keys and values, in turn. */
    static void create(String className, Object... keysAndValues) {
        try {
            JSONObject row = new JSONObject();
            // Walks the pairs two at a time, so ("input", true, "text", "x") becomes
            // {"input":true,"text":"x"}. An odd count overruns the array and is rethrown as
            // IllegalStateException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                row.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            call("POST", "classes/" + className, row.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows whose key holds the value, or all rows when key is null. */
    static JSONArray find(String className, String key, Object value) {
        try {
            // An empty where object matches every row.
            JSONObject where = key == null ? new JSONObject() : new JSONObject().put(key, value);
            // The server returns at most 1000 rows, so clear also deletes at most 1000 rows per
            // call.
            String query = "?limit=1000&where=" + URLEncoder.encode(where.toString(), "UTF-8");
            return call("GET", "classes/" + className + query, null).getJSONArray("results");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void clear(String className) throws Exception {
        JSONArray rows = find(className, null, null);
        for (int i = 0; i < rows.length(); i++) {
            // Sends one DELETE per row, addressed by objectId.
            call("DELETE", "classes/" + className + "/" + rows.getJSONObject(i).getString("objectId"), null);
        }
    }

    private static JSONObject call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(CONFIG.getString("serverURL") + "/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", CONFIG.getString("appId"));
        connection.setRequestProperty("X-Parse-Master-Key", CONFIG.getString("masterKey"));
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode also sends the request. Any status of 300 or above throws before the
        // body is read, naming the method, path and status.
        if (connection.getResponseCode() >= 300) {
            throw new IllegalStateException(method + " " + path + ": " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }
}
