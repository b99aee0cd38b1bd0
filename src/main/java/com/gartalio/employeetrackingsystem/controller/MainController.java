/*
 * Drives the employee dashboard window. initialize first settles the stored session: an auto
 * punch-out at the last-seen time, or else a new-day reset. It then queues loadDashboardData on
 * the JavaFX thread and builds an AttendanceService over the punch and break buttons, which it
 * stores in Session. Button clicks are routed to Operations or to that service, and the clock and
 * date labels are started. setListeners adds its close-confirmation handlers only when parentStage
 * is already set at the moment initialize runs. logoutMethod needs both parentStage and the
 * injected buttons.
 */
package com.gartalio.employeetrackingsystem.controller;

import com.gartalio.employeetrackingsystem.IdleTrackerApp;
import com.gartalio.employeetrackingsystem.JsonDataFileStorage;
import com.gartalio.employeetrackingsystem.Main;
import com.gartalio.employeetrackingsystem.config.Session;
import com.gartalio.employeetrackingsystem.helper.FXUtils;
import com.gartalio.employeetrackingsystem.helper.NotificationPopUP;
import com.gartalio.employeetrackingsystem.helper.SingleInstanceLock;
import com.gartalio.employeetrackingsystem.service.AttendanceService;
import com.gartalio.employeetrackingsystem.service.DashboardDataDisplay;
import com.gartalio.employeetrackingsystem.service.LiveClock;
import com.gartalio.employeetrackingsystem.service.Operations;

import java.net.URL;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

/**
 * This class is responsible for managing the main dashboard of the
 * application. It handles user interactions such as punching in/out, break
 * management, and logout. It also listens for window close events and asks
 * for confirmation before exiting.
 */
public class MainController implements Initializable {
    /**
     * Both images are loaded once, when the class is initialized, from Main's resource path;
     * requireNonNull makes class initialization fail with a NullPointerException if either
     * resource is absent.
     */
    private static final Image ERROR_IMAGE = new Image(
            Objects.requireNonNull(Main.class.getResourceAsStream("images/Error.png")));
    private static final Image SUCCESS_IMAGE = new Image(Objects
            .requireNonNull(Main.class.getResourceAsStream("images/tick.png")));

    /**
     * Kept from initialize so that loadDashboardData, which runs later through Platform.runLater,
     * can read the product name and version keys.
     */
    ResourceBundle resourceBundle;
    /**
     * Read by setListeners and closed by logoutMethod; it must be set before either runs.
     */
    Stage parentStage;

    @FXML
    private Button punchIn;

    @FXML
    private Button punchOut;

    @FXML
    private ToggleButton breakBtn;

    @FXML
    private Label productName;

    @FXML
    private Label status;

    @FXML
    private LineChart<?, ?> lineChart;

    @FXML
    private BarChart barChart;

    @FXML
    private HBox logout;

    @FXML
    private Label employeeNameId;

    @FXML
    private Label employeePositionId;

    @FXML
    private Label totalBreakTime;

    @FXML
    private Label totalNumberOfBreaks;

    @FXML
    private Label totalWorkHoursCompleted;

    @FXML
    private Label version;

    @FXML
    private Label time;

    @FXML
    private Label date;

    @FXML
    private TableColumn<?, ?> no;

    @FXML
    private TableColumn<?, ?> dateTime;

    @FXML
    private TableColumn<?, ?> BreakTime;

    @FXML
    private TableColumn<?, ?> reason;

    /**
     * Both fields stay null until the queued loadDashboardData call has run.
     */
    private IdleTrackerApp idleTrackerApp;
    private DashboardDataDisplay dashboardDataDisplay;

    public MainController() {
    }

    public Stage getParentStage() {
        return parentStage;
    }

    public void setParentStage(Stage parentStage) {
        this.parentStage = parentStage;
    }

    @Override
    public void initialize(URL url, ResourceBundle resources) {
        // A session left open on an earlier day is first offered a punch-out at the last time the
        // user was seen; the offer resets the record once answered.
        long lastSeen = IdleTrackerApp.getIdleTrackerApp().getLastActiveTime();
        // lastSeen of 0 or less means no activity was recorded, so no auto punch-out is tried even
        // when the stored session is incomplete.
        boolean forgottenPunchOut = lastSeen > 0 && JsonDataFileStorage.wasLastSessionIncomplete();
        if (forgottenPunchOut) Operations.yesterdayAutoPunchOut(lastSeen);
        // The && short-circuits, so the new-day reset is skipped whenever an auto punch-out was
        // done; the two never happen in the same start.
        boolean newDayReset = !forgottenPunchOut && JsonDataFileStorage.resetSessionOnNewDay();
        System.out.println("File has been reset: " + newDayReset);
        resourceBundle = resources;
        // Queued rather than called directly, so it runs after initialize returns, once the
        // handlers below are attached.
        Platform.runLater(this::loadDashboardData);
        // Built before the handlers because the break handler's lambda captures this service;
        // storing it in Session makes the same instance reachable outside the controller.
        AttendanceService service = new AttendanceService(punchIn, punchOut, breakBtn);
        service.setupInitialState();
        Session.getInstance().setAttendanceService(service);

        punchIn.setOnAction(event -> {
            Operations.punchIn();
        });

        punchOut.setOnAction(event -> {
            Operations.punchOut();
        });

        logout.setOnMouseClicked(event -> {
            logoutMethod();
        });

        breakBtn.setOnAction(event -> {
            // When the session is reported expired, the toggle does nothing; Boolean.TRUE.equals
            // treats a null result as not expired.
            if (Boolean.TRUE.equals(Operations.isSessionExpired())) {
                return;
            }
            // By the time onAction fires, the ToggleButton has already flipped its selected state,
            // so selected here means the user has just gone on break.
            if (breakBtn.isSelected()) {
                service.onBreakToggle();
            } else {
                // Only the off-break label is set here; the on-break path leaves the text to the
                // service.
                breakBtn.setText("Off Break");
                service.offBreakToggle();
            }
        });
        LiveClock.displayClock(time);
        LiveClock.displayDate(date);
        setListeners();
    }

    /**
     * Loads and displays the dashboard data including employee information
     * and usage statistics.
     */
    void loadDashboardData() {
        long startMilli = System.currentTimeMillis();
        status.setText("ACTIVE");
        productName.setText(resourceBundle.getString("product.name"));
        // Expects Session to already hold a logged-in employee, since its first name, last name
        // and designation are read directly.
        employeeNameId.setText(Session.getInstance().getLoggedInEmployee().getFirstName() + " "
                + Session.getInstance().getLoggedInEmployee().getLastName());
        employeePositionId.setText(Session.getInstance().getLoggedInEmployee().getDesignation());
        version.setText(resourceBundle.getString("login.ui.version"));
        this.idleTrackerApp = IdleTrackerApp.getIdleTrackerApp();
        // The same status label just set to ACTIVE is handed to the idle tracker, so that later
        // changes to it come from the tracker.
        idleTrackerApp.setStatus(status);
        // The three summary labels are passed in, and displayDashboardData fills them.
        this.dashboardDataDisplay = DashboardDataDisplay.getDashboardDataDisplay(totalBreakTime, totalNumberOfBreaks,
                totalWorkHoursCompleted);
        dashboardDataDisplay.displayDashboardData();
        long endMilli = System.currentTimeMillis();
        System.out.println("Time taken for dashboard initializer:" + (endMilli - startMilli));
    }

    /**
     * Sets up window close event listeners and asks for confirmation before
     * the application exits.
     */
    protected void setListeners() {
        if (parentStage != null) {
            parentStage.setOnHidden(event -> {
                System.err.println("App Closed");
            });
            // A YES answer releases the single-instance lock before exiting, so a later launch can
            // acquire it. Any other answer consumes the event, which cancels the close and keeps
            // the window open.
            parentStage.setOnCloseRequest(event -> {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("Exit Window");
                Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
                stage.getIcons().add(new Image(Objects.requireNonNull(
                        Main.class.getResource("images/icon/favicon-itr-logo.png")).toExternalForm()));
                alert.setHeaderText(null);
                alert.setContentText("Do you want to close the application?");
                alert.getButtonTypes().setAll(ButtonType.YES, ButtonType.NO);
                Optional<ButtonType> result = alert.showAndWait();
                if (result.get() == ButtonType.YES) {
                    try {
                        System.out.println("Application closed. Timestamp saved.");
                        SingleInstanceLock.releaseLock();
                        Platform.exit();
                        System.exit(0);
                    } catch (RuntimeException exc) {
                        System.out.println(exc);
                    }
                } else {
                    alert.close();
                    event.consume();
                }
            });
        }
    }

    /**
     * Displays a notification popup with the given message and image.
     *
     * @param message the message to display
     * @param image   the image to include with the notification
     */
    private void notificationPopUp(String message, Image image) {
        NotificationPopUP notification = NotificationPopUP.getInstance();
        notification.setData("Account", message, image);
        notification.showNotification();
    }

    /**
     * Handles logout operations, including validation and returning to the
     * login window.
     */
    public void logoutMethod() {
        // Logout is refused while the user is punched in (punch-in disabled) and not on break. For
        // example, a user who is punched in and working gets the error popup, while the same user
        // on break can log out.
        if (!breakBtn.isSelected() && punchIn.isDisable()) {
            notificationPopUp("Please go on break or punch out before logging out.", ERROR_IMAGE);
        } else {
            // Stops this dashboard's refresh; the next login's dashboard starts a new scheduler.
            FXUtils.shutdown();
            // The new login window is opened before this dashboard stage is closed.
            Main main = new Main();
            main.initLogin(new Stage());
            parentStage.close();
        }
    }

    /**
     * Displays weekly summary data in a line chart.
     */
    private void iniLineChart() {
        XYChart.Series series = new XYChart.Series();
        series.getData().add(new XYChart.Data("Monday", 5));
        series.getData().add(new XYChart.Data("Tuesday", 6));
        series.getData().add(new XYChart.Data("Wednesday", 7));
        series.getData().add(new XYChart.Data("Thursday", 8));
        series.getData().add(new XYChart.Data("Friday", 9));
        series.getData().add(new XYChart.Data("Saturday", 12));
        series.getData().add(new XYChart.Data("Sunday", 8));
        lineChart.getData().addAll(series);
        lineChart.lookup(".chart-plot-background").setStyle("-fx-background-color: transparent;");
        series.getNode().setStyle("-fx-stroke: #FFD6DC");
    }

    /**
     * Displays per-week data in a bar chart.
     */
    private void iniBarChart() {
        XYChart.Series<String, Number> dataSeries = new XYChart.Series<>();
        dataSeries.setName("2025");
        dataSeries.getData().add(new XYChart.Data<>("Week1", 35));
        dataSeries.getData().add(new XYChart.Data<>("Week2", 42));
        dataSeries.getData().add(new XYChart.Data<>("Week3", 55));
        dataSeries.getData().add(new XYChart.Data<>("Week4", 65));
        barChart.getData().add(dataSeries);
    }
}
