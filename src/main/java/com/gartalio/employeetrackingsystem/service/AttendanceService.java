package com.gartalio.employeetrackingsystem.service;

import com.gartalio.employeetrackingsystem.IdleTrackerApp;
import com.gartalio.employeetrackingsystem.JsonDataFileStorage;
import com.gartalio.employeetrackingsystem.Main;
import com.gartalio.employeetrackingsystem.config.Session;
import com.gartalio.employeetrackingsystem.helper.FXUtils;
import com.gartalio.employeetrackingsystem.helper.NotificationPopUP;

import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;

public class AttendanceService {

    /**
     * Missing image resources make requireNonNull throw while the class initializes.
     */
    private static final Image ERROR_IMAGE =
            new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/Error.png")));
    private static final Image SUCCESS_IMAGE =
            new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/tick.png")));

    private final Button punchIn;
    private final Button punchOut;
    private final ToggleButton breakBtn;
    ResourceBundle resourceBundle;

    public AttendanceService(Button punchIn, Button punchOut, ToggleButton breakBtn) {
        this.punchIn = punchIn;
        this.punchOut = punchOut;
        this.breakBtn = breakBtn;

        // The bundle is read once here; later changes to the session bundle are not seen by this
        // object.
        resourceBundle = Session.getInstance().getResourceBundle();
    }

    /**
     * Initializes the UI state based on stored punch-in/out data.
     */
    public void setupInitialState() {
        boolean isUserPunchedIn = JsonDataFileStorage.todayPunchedIn();
        boolean isUserPunchedOut = JsonDataFileStorage.todayPunchedOut();
        boolean isUserOnBreak = JsonDataFileStorage.checkEmployeeOnBreak();

        // Flag combinations not matched below leave the buttons as they are: punched out but not
        // in, on break but not punched in, or punched in, out and on break.
        if (!isUserPunchedIn && !isUserPunchedOut && !isUserOnBreak) {
            enablePunchIn();
        } else if (isUserPunchedIn && !isUserPunchedOut && !isUserOnBreak) {
            handlePunchIn();
            /*
             * if user is punch in, then start the tracker
             */
            IdleTrackerApp.getIdleTrackerApp().startTracker();
        } else if (isUserPunchedIn && isUserPunchedOut && !isUserOnBreak) {
            enablePunchIn(); // user had punched in and out, let them punch in again
        } else if (isUserPunchedIn && !isUserPunchedOut) {
            // Reached only when on break, because the branch above already took punched in and not
            // on break.
            onBreak();
            /*
             * if user is punch in, then start the tracker
             */
            IdleTrackerApp.getIdleTrackerApp().startTracker();
        }
    }

    /**
     * Enables only Punch-In button.
     */
    public void enablePunchIn() {
        punchIn.setDisable(false);
        punchOut.setDisable(true);
        breakBtn.setDisable(true);
    }

    /**
     * Enables punch out and break toggle, disables punch in.
     */
    public void handlePunchIn() {

        punchIn.setDisable(true);
        punchOut.setDisable(false);
        breakBtn.setDisable(false);

    }

    /**
     * Activates on-break UI state.
     */
    private void onBreak() {
        // The break toggle stays enabled so the user can end the break; punch in and punch out are
        // both locked.
        breakBtn.setText("On Break");
        breakBtn.setSelected(true);
        punchIn.setDisable(true);
        punchOut.setDisable(true);
        /*
         * Pause idle tracker while user is in break
         */
        IdleTrackerApp.getIdleTrackerApp().pauseTracker();
    }

    public void onBreakToggle() {

        FXUtils.runWithLoading(
                () -> {
                    // Without internet nothing is recorded and the result handler shows the
                    // generic error.
                    if (!Operations.isInternetAvailable()) return false;

                    // if we have internet connection
                    Platform.runLater(this::onBreak);

                    // going on break
                    return Boolean.TRUE.equals(JsonDataFileStorage.addBreakStart()) && Operations.sendBreakToServer();
                },
                result -> {
                    // Boolean.TRUE.equals treats a null result as failure.
                    if (Boolean.TRUE.equals(result)) {
                        NotificationPopUP notify = NotificationPopUP.getInstance();
                        notify.setData(
                                resourceBundle.getString("account"),
                                resourceBundle.getString("break.ON.message"),
                                SUCCESS_IMAGE
                        );
                        notify.showNotification();
                        /*
                         * pause the tracker when break starts
                         */
                        IdleTrackerApp.getIdleTrackerApp().pauseTracker();
                    } else {
                        // With no break stored, the dashboard goes back to the working state.
                        if (!JsonDataFileStorage.checkEmployeeOnBreak()) {
                            breakBtn.setText("Off Break");
                            breakBtn.setSelected(false);
                            handlePunchIn();
                            IdleTrackerApp.getIdleTrackerApp().resumeTracker();
                        }
                        breakErrorMessage();
                    }
                }
        );
    }

    public void offBreakToggle() {

        FXUtils.runWithLoading(
                () -> {
                    // Buttons return to the working state before storing and sending; the result
                    // handler sets the break state again while the break is still open.
                    if (!Operations.isInternetAvailable()) return false;
                    // if we have internet connection, change UI
                    Platform.runLater(this::handlePunchIn);

                    // get off break
                    return Boolean.TRUE.equals(JsonDataFileStorage.addBreakEnd()) && Operations.sendBreakToServer();
                },
                result -> {
                    if (Boolean.TRUE.equals(result)) {

                        NotificationPopUP notify = NotificationPopUP.getInstance();
                        notify.setData(
                                resourceBundle.getString("account"),
                                resourceBundle.getString("break.OFF.message"),
                                SUCCESS_IMAGE
                        );
                        notify.showNotification();
                        /*
                         * resume the tracker when break ends
                         */
                        IdleTrackerApp.getIdleTrackerApp().resumeTracker();
                    } else {
                        if (JsonDataFileStorage.checkEmployeeOnBreak()) onBreak();
                        breakErrorMessage();
                    }
                }
        );
    }

    /**
     * The message is fixed English text; only the title comes from the bundle.
     */
    private void breakErrorMessage() {
        NotificationPopUP notify = NotificationPopUP.getInstance();
        notify.setData(
                resourceBundle.getString("account"),
                "Something went wrong",
                ERROR_IMAGE
        );
        notify.showNotification();
    }

}
