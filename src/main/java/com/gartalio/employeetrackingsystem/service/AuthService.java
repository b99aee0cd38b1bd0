/*
 * Posts an email and password as JSON to a login URL and parses the reply. The URL is built once,
 * when the class loads, by joining the server.api.domain and server.api.login entries of the
 * Session resource bundle, so that bundle must be set before AuthService is first used. login
 * wraps the blocking request in a JavaFX Task so it can run off the UI thread. The result is an
 * Object: an EmployeeResponse on status 200 and an ErrorResponse otherwise, so callers must check
 * its type.
 */
package com.gartalio.employeetrackingsystem.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gartalio.employeetrackingsystem.Main;
import com.gartalio.employeetrackingsystem.config.Session;
import com.gartalio.employeetrackingsystem.pojos.EmployeeResponse;
import com.gartalio.employeetrackingsystem.pojos.ErrorResponse;
import com.gartalio.employeetrackingsystem.pojos.LoginRequest;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.scene.image.Image;

public class AuthService {

    private static final ResourceBundle resourceBundle;
    private static final String LOGIN_URL;
    private static final ObjectMapper objectMapper = new ObjectMapper();

    private static final Image ERROR_IMAGE = new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/Error.png")));

    static {
        // Temporaries let each static final field be assigned exactly once, after the try block.
        ResourceBundle tempBundle = null;
        String tempLoginUrl = null;

        try {
            tempBundle = Session.getInstance().getResourceBundle(); // must be initialized properly
            String domain = tempBundle.getString("server.api.domain");
            String loginPath = tempBundle.getString("server.api.login");
            tempLoginUrl = domain + loginPath;
        } catch (Exception e) {
            // Any failure here, such as a missing key or a null bundle, leaves the class
            // uninitialized: Java reports it as an ExceptionInInitializerError on first use.
            throw new RuntimeException("Failed to load server URL from resource bundle", e);
        }

        resourceBundle = tempBundle;
        LOGIN_URL = tempLoginUrl;
    }

    /**
     * The Task's value is whatever processUserLogin returns. A RuntimeException thrown there makes
     * the task fail instead of producing a value.
     */
    public Task<Object> login(String email, String password) {
        return new Task<>() {
            @Override
            protected Object call() throws Exception {
                return processUserLogin(email, password);
            }
        };
    }

    public Object processUserLogin(String email, String password) {
        if (LOGIN_URL == null || LOGIN_URL.isEmpty()) {
            throw new IllegalStateException("LOGIN_URL is not set.");
        }

        // creating loginRequest
        LoginRequest loginRequest = new LoginRequest(email, password);
        String requestBody = null;
        try{
            // Serialize loginRequest
            requestBody = objectMapper.writeValueAsString(loginRequest);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(LOGIN_URL))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(requestBody))
                .build();

        // A new client is created on every call. send blocks until the response arrives, and an
        // interrupt is rethrown wrapped in a RuntimeException.
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> response = null;
        try{

            response = client.send(request, HttpResponse.BodyHandlers.ofString());

        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }

        // Only an exact 200 counts as success; for example, a 201 is also parsed as an
        // ErrorResponse. A body that does not match the expected class throws.
        if (response.statusCode() == 200) {

            // Success: deserialize the response body into EmployeeResponse
            System.out.println("Login succeeded.");

            try {
                return objectMapper.readValue(response.body(), EmployeeResponse.class);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }

        } else {

            // any other status is an error response
            try {
                return objectMapper.readValue(response.body(), ErrorResponse.class);
            } catch (JsonProcessingException e) {
                System.out.println("ErrorResponse : " + e);
                throw new RuntimeException(e);
            }
        }

    }
}
