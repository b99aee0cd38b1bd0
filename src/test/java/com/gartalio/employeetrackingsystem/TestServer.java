/*
 * Runs a local HTTP server on the port of the bundle's server.api.domain, with one handler per
 * bundle path: login, activity upload, update check and the forgot-password page. It accepts one
 * fixed login body and one token. Each login body and each accepted upload is recorded in
 * thread-safe lists that the tests read. start() builds the server on first use and afterwards
 * only empties the lists, so one server serves the whole run.
 */
package com.gartalio.employeetrackingsystem;

import com.gartalio.employeetrackingsystem.helper.BundleString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

/** The company's server for the tests, on the bundle's port: one employee, one token. */
public final class TestServer {

    public static final String TOKEN = "test-token";
    public static final String REFUSED_MESSAGE = "Wrong password for this account.";
    public static final String FORGOT_PASSWORD_TITLE = "Reset your password";
    private static TestServer instance;

    public final List<String> logins = new CopyOnWriteArrayList<>();
    public final List<String> uploads = new CopyOnWriteArrayList<>();

    private TestServer() throws IOException {
        ResourceBundle bundle = BundleString.getResourceBundle();
        // The domain must name its port explicitly. URI.getPort() gives -1 otherwise, and
        // InetSocketAddress rejects that.
        int port = URI.create(bundle.getString("server.api.domain")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(bundle.getString("server.api.login"), exchange -> {
            String body = read(exchange);
            logins.add(body);
            // This is an exact string match: the body must be this JSON, fields in this order,
            // with no spaces. The client must therefore send the email already trimmed and
            // lower-cased.
            boolean known = body.equals("{\"email\":\"jane.doe@example.com\",\"password\":\"secret123\"}");
            respond(exchange, known ? 200 : 401, known
                    ? "{\"data\":{\"employee\":{\"firstName\":\"Jane\",\"lastName\":\"Doe\",\"designation\":\"Engineer\"},\"token\":\"" + TOKEN + "\"}}"
                    : "{\"message\":\"" + REFUSED_MESSAGE + "\"}");
        });
        server.createContext(bundle.getString("server.api.activity"), exchange -> {
            String body = read(exchange);
            // Only uploads carrying exactly "Bearer test-token" are recorded. Others get 401 and
            // leave uploads unchanged.
            boolean known = ("Bearer " + TOKEN).equals(exchange.getRequestHeaders().getFirst("Authorization"));
            if (known) {
                uploads.add(body);
            }
            respond(exchange, known ? 200 : 401, "{}");
        });
        // Reports version 0.9.0 with an update.zip link on this server. UpdateManagerTest relies
        // on that version not being newer than the running one.
        server.createContext(bundle.getString("server.api.update"), exchange -> respond(exchange, 200,
                "{\"version\":\"0.9.0\",\"downloadUrl\":\"http://localhost:" + port + "/update.zip\"}"));
        server.createContext(bundle.getString("server.web.forgotPassword"), exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            respond(exchange, 200, "<html><head><title>" + FORGOT_PASSWORD_TITLE + "</title></head></html>");
        });
        server.start();
    }

    /**
     * The first call binds the port. Later calls reuse that server and only empty the lists, since
     * binding a port already in use throws.
     */
    public static synchronized TestServer start() throws IOException {
        if (instance == null) {
            instance = new TestServer();
        }
        instance.logins.clear();
        instance.uploads.clear();
        return instance;
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The content length is the UTF-8 byte count, not the string length, so non-ASCII text
        // arrives whole.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
