/*
 * Drives the login window through TestSupport against TestServer. It covers a successful login
 * with a padded, mixed-case email; refusals for a blank field, a wrong password and no connection;
 * and the forgot-password link. Before each test the server's lists are emptied, the session token
 * is cleared, and a fresh login window replaces every open window, so each test begins logged out.
 * Assertions read the session, the server's recorded logins, and the labels and popups on screen.
 */
package com.gartalio.employeetrackingsystem.controller;

import static com.gartalio.employeetrackingsystem.TestSupport.find;
import static com.gartalio.employeetrackingsystem.TestSupport.login;
import static com.gartalio.employeetrackingsystem.TestSupport.mouseClick;
import static com.gartalio.employeetrackingsystem.TestSupport.onFx;
import static com.gartalio.employeetrackingsystem.TestSupport.showsText;
import static com.gartalio.employeetrackingsystem.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalio.employeetrackingsystem.TestServer;
import com.gartalio.employeetrackingsystem.TestSupport;
import com.gartalio.employeetrackingsystem.config.Session;
import com.gartalio.employeetrackingsystem.helper.BundleString;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.concurrent.Worker;
import javafx.scene.control.Label;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoginControllerTest {

    private TestServer server;

    @BeforeEach
    void openLoginWindow() throws Exception {
        TestSupport.startFx();
        server = TestServer.start();
        // Cleared because the refusal test asserts the token is still null at its end, and the
        // Session instance outlives each test.
        Session.getInstance().setAuthToken(null);
        TestSupport.openLoginWindow();
    }

    @Test
    void rightEmailInAnyCaseOpensTheDashboard() throws Exception {
        // The watch is registered before login, since the welcome window may close before a later
        // check could see it.
        AtomicBoolean welcome = TestSupport.watchFor("Welcome, Jane");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            login(" Jane.Doe@Example.COM ", "secret123");

            waitFor("the dashboard", () -> find("employeeNameId") != null
                    && "Jane Doe".equals(((Label) find("employeeNameId")).getText()));
        } finally {
            System.setOut(out);
        }
        // The captured output must not contain the token, so nothing on the login path prints it.
        assertFalse(printed.toString().contains(TestServer.TOKEN));
        assertEquals("Engineer", onFx(() -> ((Label) find("employeePositionId")).getText()));
        assertTrue(welcome.get());
        assertEquals(TestServer.TOKEN, Session.getInstance().getAuthToken());
    }

    @Test
    void emptyFieldWrongPasswordAndNoConnectionAreRefused() throws Exception {
        login("jane.doe@example.com", "  ");
        waitFor("the empty-field popup", () -> showsText("Please enter your email and password."));
        // The blank password is caught before any request, so the server has recorded no login.
        assertEquals(0, server.logins.size());

        login("jane.doe@example.com", "wrong");
        waitFor("the server's message", () -> showsText(TestServer.REFUSED_MESSAGE));
        // A disabled Button ignores fire(), so the next login waits until this refused one has
        // finished.
        waitFor("the login button enabled again", () -> !find("loginButton").isDisabled());

        String port = System.getProperty("connectivity.port");
        // Port 1 is expected to make the program's connectivity check fail, so the login stops at
        // the no-connection popup. The previous value is put back in finally.
        System.setProperty("connectivity.port", "1");
        try {
            login("jane.doe@example.com", "secret123");
            waitFor("the no-connection popup", () -> showsText("No Internet connection found."));
        } finally {
            System.setProperty("connectivity.port", port);
        }
        // Only the wrong-password attempt reached the server; the blank-field and no-connection
        // cases sent nothing.
        assertEquals(1, server.logins.size());
        assertNull(Session.getInstance().getAuthToken());
    }

    @Test
    void forgotPasswordOpensTheServersPage() throws Exception {
        mouseClick("forgotPasswordId");

        ResourceBundle bundle = BundleString.getResourceBundle();
        String address = bundle.getString("server.web.domain") + bundle.getString("server.web.forgotPassword");
        // Passes only when the WebView in the Forgot Password stage is at the bundle's web domain
        // plus path, has finished loading, and shows the test server's page title.
        waitFor("the server's page in the Forgot Password window", () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Stage && "Forgot Password".equals(((Stage) window).getTitle())) {
                    WebEngine engine = ((WebView) window.getScene().getRoot().lookup(".web-view")).getEngine();
                    return address.equals(engine.getLocation())
                            && engine.getLoadWorker().getState() == Worker.State.SUCCEEDED
                            && TestServer.FORGOT_PASSWORD_TITLE.equals(engine.getTitle());
                }
            }
            return false;
        });
    }
}
