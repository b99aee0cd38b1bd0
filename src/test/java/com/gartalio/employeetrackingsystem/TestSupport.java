package com.gartalio.employeetrackingsystem;

import static org.junit.jupiter.api.Assertions.fail;

import com.gartalio.employeetrackingsystem.config.Session;

import com.gartalio.employeetrackingsystem.helper.FilePathProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/** Starts the program once, as its launcher does, and looks at what is on screen. */
public final class TestSupport {

    private TestSupport() {
    }

    public static synchronized void startFx() throws Exception {
        if (Session.getInstance().getResourceBundle() == null) {
            Platform.startup(() -> { });
            Platform.setImplicitExit(false);
            onFx(() -> {
                new Main().start(new Stage());
                return null;
            });
        }
    }

    public static <T> T onFx(Callable<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /** Waits up to 10 seconds for the condition, checked on the FX thread. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(onFx(condition))) {
                return;
            }
            Thread.sleep(50);
        }
        fail("Timed out waiting for " + what);
    }

    /** The node with this fx:id in the newest showing window that has one; call on the FX thread. */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T find(String id) {
        List<Window> windows = new ArrayList<>(Window.getWindows());
        for (int i = windows.size() - 1; i >= 0; i--) {
            Node node = windows.get(i).getScene() == null ? null : windows.get(i).getScene().lookup("#" + id);
            if (node != null) {
                return (T) node;
            }
        }
        return null;
    }

    /** Closes every window, then logs in from a new login window as the program does. */
    public static void openDashboard(String activityJson) throws Exception {
        Files.writeString(FilePathProvider.getActivityFilePath(), activityJson);
        openLoginWindow();
        login("jane.doe@example.com", "secret123");
        waitFor("the dashboard with its totals", () -> find("totalNumberOfBreaks") != null
                && !((Labeled) find("totalNumberOfBreaks")).getText().isEmpty());
    }

    /** Closes every window and opens a new login window, as logout does. */
    public static void openLoginWindow() throws Exception {
        onFx(() -> {
            new ArrayList<>(Window.getWindows()).forEach(Window::hide);
            new Main().initLogin(new Stage());
            return null;
        });
    }

    public static void login(String email, String password) throws Exception {
        onFx(() -> {
            ((TextField) find("txtUsername")).setText(email);
            ((TextField) find("txtPassword")).setText(password);
            ((Button) find("loginButton")).fire();
            return null;
        });
    }

    /** Clicks the node with this fx:id with the primary button, as the pointer would. */
    public static void mouseClick(String id) throws Exception {
        onFx(() -> {
            find(id).fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, false, null));
            return null;
        });
    }

    public static JsonObject readActivity() throws IOException {
        return JsonParser.parseString(Files.readString(FilePathProvider.getActivityFilePath())).getAsJsonObject();
    }

    /** Today in Chicago, as the program stores dates: yyyy-MM-dd. */
    public static String today() {
        return ChicagoTimeZone.getChicagoTimeDate().substring(0, 10);
    }

    public static String yesterday() {
        return LocalDate.parse(today()).minusDays(1).toString();
    }

    /** Presses a button of the dialog that is showing; call on the FX thread. */
    public static boolean pressDialogButton(ButtonType type) {
        for (Window window : new ArrayList<>(Window.getWindows())) {
            if (window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
                ((Button) ((DialogPane) window.getScene().getRoot()).lookupButton(type)).fire();
                return true;
            }
        }
        return false;
    }

    /** Whether any showing window, popups included, shows this text; call on the FX thread. */
    public static boolean showsText(String text) {
        for (Window window : new ArrayList<>(Window.getWindows())) {
            if (window.getScene() != null && containsText(window.getScene().getRoot(), text)) {
                return true;
            }
        }
        return false;
    }

    /** Notes whether a window showing the text opens from now on, however briefly it stays. */
    public static AtomicBoolean watchFor(String text) throws Exception {
        AtomicBoolean seen = new AtomicBoolean();
        onFx(() -> {
            Window.getWindows().addListener((ListChangeListener<Window>) change -> {
                while (change.next()) {
                    for (Window window : change.getAddedSubList()) {
                        if (window.getScene() != null && containsText(window.getScene().getRoot(), text)) {
                            seen.set(true);
                        }
                    }
                }
            });
            return null;
        });
        return seen;
    }

    private static boolean containsText(Node node, String text) {
        if (node instanceof Labeled && text.equals(((Labeled) node).getText())) {
            return true;
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                if (containsText(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
