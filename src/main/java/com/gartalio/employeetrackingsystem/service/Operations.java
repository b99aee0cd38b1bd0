/*
 * Runs the attendance actions: punching in, punching out, and closing a forgotten previous-day
 * session. Each action first passes a new-day session check and a socket-based connectivity probe.
 * It then writes the local record through JsonDataFileStorage and pushes it with JsonSender,
 * counting as done only on status 200. The resulting boolean goes to a second callback, which
 * updates the attendance service, the idle tracker and a notification popup. The forgotten
 * punch-out flow first asks the user in a confirmation dialog, then either sends the stored
 * shutdown time or resets the record.
 */
package com.gartalio.employeetrackingsystem.service;

import com.gartalio.employeetrackingsystem.ChicagoTimeZone;
import com.gartalio.employeetrackingsystem.IdleTrackerApp;
import com.gartalio.employeetrackingsystem.JsonDataFileStorage;
import com.gartalio.employeetrackingsystem.Main;
import com.gartalio.employeetrackingsystem.config.Session;
import com.gartalio.employeetrackingsystem.controller.MainController;
import com.gartalio.employeetrackingsystem.helper.FXUtils;
import com.gartalio.employeetrackingsystem.helper.NotificationPopUP;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class Operations {
    /**
     * The bundle is read once when the class is first used, so Session must already hold its
     * resource bundle by then.
     */
    public static final ResourceBundle resourceBundle = Session.getInstance().getResourceBundle();
    /**
     * requireNonNull makes class initialization fail outright if either image resource is missing
     * from the jar.
     */
    private static final Image ERROR_IMAGE = new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/Error.png")));
    private static final Image SUCCESS_IMAGE = new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/tick.png")));

    /**
     * Central punch-in method: records the punch-in locally, sends it to the server
     * and notifies the user of the result.
     * */
    public static void punchIn() {
        // After a new-day reset the action stops here, because isSessionExpired has already logged
        // out and shown the notice.
        if(isSessionExpired())
            return;
        // The first lambda decides success and returns a boolean, and the second lambda receives
        // that value as success and reacts to it.
        FXUtils.runWithLoading(
                () -> {
                    // Offline/network check
                    if (!isInternetAvailable()) {
                        return false;
                    }

                    // A record that is already punched out means a later session on the same day,
                    // so the gap is recorded as a break rather than a fresh punch-in.
                    if (JsonDataFileStorage.isPunchedOut()) {
                        // Break between sessions
                        return JsonDataFileStorage.handleBreakBetweenSessions();
                    } else if (Boolean.TRUE.equals(JsonDataFileStorage.punchInData())) {
                        // The record is sent only when punchInData reports exactly TRUE; a null or
                        // FALSE result skips the send and falls through to false.
                        int statusCode = JsonSender.readAndSendActivityJson();
                        return statusCode==200 ;
                    }
                    return false;
                },
                success -> {
                    if (Boolean.TRUE.equals(success)) {
                        // The dashboard switches to the punched-in state, and the idle tracker
                        // starts only after the server has accepted the punch-in.
                        Session.getInstance().getAttendanceService().handlePunchIn();
                        NotificationPopUP notify = NotificationPopUP.getInstance();
                        notify.setData(resourceBundle.getString("account"),
                                resourceBundle.getString("login.punchin.message"),SUCCESS_IMAGE);
                        notify.showNotification();
                        // Start tracker
                        IdleTrackerApp.getIdleTrackerApp().startTracker();
                    } else {
                        NotificationPopUP notify = NotificationPopUP.getInstance();
                        notify.setData(resourceBundle.getString("account"),
                                "Punch-in has failed.",  ERROR_IMAGE);
                        notify.showNotification();
                    }

                }
        );
    }

    /**
     * Central punch-out method: records the punch-out locally, sends it to the server
     * and notifies the user of the result.
     * */
    public static void punchOut() {
        if(isSessionExpired())
            return;
        FXUtils.runWithLoading(
                () -> {
                    if (!isInternetAvailable()) {
                        return false;
                    }
                    // Punch-out is refused while the employee is on a break, or when there is no
                    // punch-in for today; both cases end in false with nothing sent.
                    if (!JsonDataFileStorage.checkEmployeeOnBreak() && JsonDataFileStorage.todayPunchedIn()) {
                        if(Boolean.TRUE.equals(JsonDataFileStorage.punchOutData())) {
                            int statusCode = JsonSender.readAndSendActivityJson();
                            if (statusCode == 200) {
                                IdleTrackerApp idleTrackerApp = IdleTrackerApp.getIdleTrackerApp();
                                // Paused first, so that no check writes the file again once cleared.
                                idleTrackerApp.pauseTracker();
                                idleTrackerApp.clearFile();
                                return true;
                            }
                        }
                    }
                    return false;
                },
                success -> {
                    if (Boolean.TRUE.equals(success)) {
                        // enablePunchIn returns the dashboard to its punch-in state once the
                        // punch-out has been stored on the server.
                        Session.getInstance().getAttendanceService().enablePunchIn();
                        NotificationPopUP notify = NotificationPopUP.getInstance();
                        notify.setData(resourceBundle.getString("account"),
                                resourceBundle.getString("login.punchout.message"), SUCCESS_IMAGE);
                        notify.showNotification();
                        IdleTrackerApp.getIdleTrackerApp().pauseTracker();
                    } else {
                        NotificationPopUP notify = NotificationPopUP.getInstance();
                        notify.setData(resourceBundle.getString("account"),
                                "Punch-out has failed.", ERROR_IMAGE);
                        notify.showNotification();
                    }

                }
        );
    }

    public static Boolean isSessionExpired(){
        MainController mainController = Session.getInstance().getMainController();
        // resetSessionOnNewDay is always called first, so its side effect happens even when no
        // main controller exists; in that case the method returns false and the caller carries on.
        if ( JsonDataFileStorage.resetSessionOnNewDay() && mainController!=null ) {
            // The record is reset, so the dashboard leaves the punched-in state and logout is allowed.
            Session.getInstance().getAttendanceService().enablePunchIn();
            mainController.logoutMethod();
            NotificationPopUP notify = NotificationPopUP.getInstance();
            notify.setData(resourceBundle.getString("account"),
                    "Session expired. ", ERROR_IMAGE);
            notify.showNotification();
            return true;
        }
        return false;
    }

    /**
     * Sends the current activity record and maps HTTP 200 to true and any other status code to
     * false.
     */
    public static Boolean sendBreakToServer() {

        int statusCode = JsonSender.readAndSendActivityJson();
        if (statusCode == 200) {
            return true;
        }
        return false;
    }

    /*
     * Auto punch out method. True once the server has stored the punch-out.
     * */
    public static boolean yesterdayPunchOut(Long lastShutdownTimestamp) {
        // Timestamps of 10000 or less count as absent; for example, 0 returns false before any
        // network probe runs.
        if (lastShutdownTimestamp > 10000L) {
            if (isInternetAvailable()) {
                // The shutdown time is formatted through the Chicago time zone helper before it is
                // stored as the punch-out entry.
                if (JsonDataFileStorage.addPunchOut(ChicagoTimeZone.formatTimestamp(lastShutdownTimestamp))) {
                    // A failed send returns false without resetting anything, so the added
                    // punch-out stays in the local record.
                    if (JsonSender.readAndSendActivityJson() != 200) return false;
                    // After sending to the server then reset the JSON file
                    JsonDataFileStorage.resetJsonFile();
                    IdleTrackerApp idleTrackerApp = IdleTrackerApp.getIdleTrackerApp();
                    idleTrackerApp.clearFile();
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInternetAvailable() {
        // Opens a TCP connection to the host and port from the connectivity.host and
        // connectivity.port system properties, using the defaults when they are unset; any
        // IOException, including the 1500 ms timeout, counts as offline.
        try (Socket socket = new Socket()) {
            InetSocketAddress address = new InetSocketAddress(System.getProperty("connectivity.host", "8.8.8.8"),
                    Integer.getInteger("connectivity.port", 53));
            socket.connect(address, 1500); // Timeout 1.5 seconds
            return true;
        } catch (IOException e) {
            // The popup is posted with Platform.runLater so it is shown on the JavaFX thread,
            // whichever thread runs the probe.
            Platform.runLater(() -> {
                NotificationPopUP notify = NotificationPopUP.getInstance();
                notify.setData("Internet connection",
                        "No Internet connection found.", ERROR_IMAGE);
                notify.showNotification();
            });
            return false;
        }
    }

    /*
     * Auto punch out popup method.
     * */
    public static void yesterdayAutoPunchOut(Long timeStamp){
        // Timestamp of the last system shutdown or lock when the user forgot to punch-out
        Platform.runLater(() -> {
            //show popup to confirm the user
            String formattedTime = ChicagoTimeZone.convertToReadableCST(timeStamp);

            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Auto Punch-Out");
            alert.setHeaderText("Detected System Shutdown Time");
            alert.setContentText(
                    "We detected your last system shutdown at:\n" +
                            formattedTime + "\n\nDo you want to punch-out using this time?"
            );

            alert.getButtonTypes().setAll(ButtonType.YES, ButtonType.NO);

            // The dialog's window is forced on top and focused, so other windows cannot hide the
            // prompt.
            Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
            stage.setAlwaysOnTop(true);
            stage.toFront();
            stage.requestFocus();

            Optional<ButtonType> result = alert.showAndWait();

            // YES runs the punch-out in the loading task and NO resets the record without sending
            // anything; an empty result leaves the record as it is.
            if (result.isPresent() && result.get() == ButtonType.YES) {
                // Add the punch-out entry using the timestamp
                FXUtils.runWithLoading(
                        () -> yesterdayPunchOut(timeStamp),
                                taskResult -> {
                                    if(Boolean.TRUE.equals(taskResult)){
                                        NotificationPopUP notify = NotificationPopUP.getInstance();
                                        notify.setData(resourceBundle.getString("account"), resourceBundle.getString("login.punchout.forgot.message"),SUCCESS_IMAGE);
                                        notify.showNotification();
                                        // The dashboard returns to its punch-in state only after
                                        // the server has stored the punch-out.
                                        Session.getInstance().getAttendanceService().enablePunchIn();
                                    } else {
                                        NotificationPopUP notify = NotificationPopUP.getInstance();
                                        notify.setData(resourceBundle.getString("account"),
                                                "Punch-out has failed.", ERROR_IMAGE);
                                        notify.showNotification();
                                    }
                                }
                );

            } else if (result.isPresent() && result.get() == ButtonType.NO) {
                // Reset the record JSON file
                JsonDataFileStorage.resetJsonFile();
            }
        });
    }
}
