/*
 * Posts the stored activity.json, unchanged, to the server's activity endpoint with the session's
 * token in a Bearer header. The address and token are read from Session on each call, so the
 * bundle must be set before calling. The file is read whole every time.
 */
package com.gartalio.employeetrackingsystem.service;

import com.gartalio.employeetrackingsystem.config.Session;
import com.gartalio.employeetrackingsystem.helper.FilePathProvider;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ResourceBundle;

/**
 * Uploads activity.json to the server for the logged-in employee.
 */
public class JsonSender {

    /**
     * Returns the HTTP status code, or -1 when the file can't be read or the server can't be
     * reached.
     */
    public static int readAndSendActivityJson() {
        ResourceBundle resourceBundle = Session.getInstance().getResourceBundle();
        // The domain key and the activity path key are joined as they stand, with no separator
        // added.
        String url = resourceBundle.getString("server.api.domain") + resourceBundle.getString("server.api.activity");
        try {
            String body = Files.readString(FilePathProvider.getActivityFilePath());
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + Session.getInstance().getAuthToken())
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .build();
            // Creates a new HttpClient on each call, and send blocks this thread until the answer
            // arrives. Any status, including 401 for a wrong token, is returned as is rather than
            // treated as a failure.
            HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            System.out.println("Activity sent: " + response.statusCode() + " " + response.body());
            return response.statusCode();
        } catch (IOException | InterruptedException | IllegalArgumentException e) {
            System.err.println("❌ Activity upload failed: " + e);
            return -1;
        }
    }
}
