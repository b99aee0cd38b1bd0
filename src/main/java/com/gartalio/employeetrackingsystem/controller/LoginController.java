package com.gartalio.employeetrackingsystem.controller;

import com.gartalio.employeetrackingsystem.Main;
import com.gartalio.employeetrackingsystem.config.Session;
import com.gartalio.employeetrackingsystem.helper.NotificationPopUP;
import com.gartalio.employeetrackingsystem.helper.SingleInstanceLock;
import com.gartalio.employeetrackingsystem.helper.WebViewHelper;
import com.gartalio.employeetrackingsystem.pojos.EmployeeResponse;
import com.gartalio.employeetrackingsystem.pojos.ErrorResponse;
import com.gartalio.employeetrackingsystem.service.AuthService;
import com.gartalio.employeetrackingsystem.service.Operations;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * Controller for Login.fxml. It checks the form, runs the login off the FX thread and swaps to the
 * dashboard window on success.
 */
public class LoginController implements Initializable {

    /**
     * Static. It is filled from Session on the first initialize and reused by later instances; the
     * bundle passed to initialize is not used.
     */
    private static ResourceBundle resourceBundle;

    @FXML
    private PasswordField txtPassword;
    @FXML
    private TextField txtUsername;
    @FXML
    private BorderPane borderPane;
    @FXML
    private Label versionLabel;
    @FXML
    private Button loginButton;
    @FXML
    private Label forgotPasswordId;

    /**
     * Loaded when the class initializes. A missing image makes class loading fail instead of
     * showing a blank icon.
     */
    private static final Image ERROR_IMAGE = new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/Error.png")));
    private static final Image SUCCESS_IMAGE = new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/tick.png")));
    private static final AuthService authService = new AuthService();

    private static final String ACCOUNT_BUNDLE = "account";
    private static final String LOGIN_EMPTY_BUNDLE = "login.valueempty";
    private static final String INVALID_CREDENTIALS_BUNDLE = "login.invalidcredentials";


    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        try {

            if (LoginController.resourceBundle == null) {

                LoginController.resourceBundle = Session.getInstance().getResourceBundle();
            }
            loginButton.setOnAction(event -> handleLoginAction());
            forgotPasswordId.setOnMouseClicked(event -> openForgotPasswordWindow());
            // Enter anywhere in the form fires the login button. The event is consumed so that it
            // goes no further.
            borderPane.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
                if (event.getCode() == KeyCode.ENTER) {
                    loginButton.fire(); // Trigger loginButton's onAction event
                    event.consume();
                }
            });
            versionLabel.setText(LoginController.resourceBundle.getString("login.ui.version"));
            // Deferred so that the focus request runs after the scene is attached and shown.
            Platform.runLater(() -> {
                // This ensures the TextField is fully ready to receive focus
                txtUsername.requestFocus();
            });
        } catch (RuntimeException e) {
            throw new RuntimeException(e);
        }
    }


    @FXML
    private void handleLoginAction() {
        // The username is lowercased and trimmed and the password is trimmed, so surrounding
        // spaces are not sent to validateLogin.
        String currentUser = txtUsername.getText().toLowerCase().trim();
        String currentUserpass = txtPassword.getText().trim();
        // Both fields must be non-empty after trimming. Otherwise an error popup is shown and no
        // login call is made.
        if (!currentUser.isEmpty() && !currentUserpass.isEmpty()) {
            validateLogin(currentUser, currentUserpass);
        } else {
            NotificationPopUP notification = NotificationPopUP.getInstance();
            notification.setData(resourceBundle.getString(ACCOUNT_BUNDLE), resourceBundle.getString(LOGIN_EMPTY_BUNDLE), ERROR_IMAGE);
            notification.showNotification();
        }
    }


    public void validateLogin(String email, String password) {
        // Without connectivity this returns with no notification and the button left enabled.
        if (!Operations.isInternetAvailable()){
            return;
        }
        // Disable the login button
        loginButton.setDisable(true);
        // Call the login service
        Task<Object> loginTask = authService.login(email, password);
        // Handle the result of the login task
        loginTask.setOnSucceeded(event -> {
            // The result is an ErrorResponse, an EmployeeResponse or anything else, including
            // null. Anything else is treated as invalid credentials.
            Object response = loginTask.getValue();
            // Failed login
            ErrorResponse errorResponse = null;
            // Success login
            EmployeeResponse employeeResponse = null;
            // Check the type of the response and cast it accordingly
            if (response instanceof ErrorResponse) {
                errorResponse = (ErrorResponse) response;
            } else if (response instanceof EmployeeResponse) {
                employeeResponse = (EmployeeResponse) response;
            }
            if (errorResponse != null) {
                // Show the error message as a notification
                NotificationPopUP notification = NotificationPopUP.getInstance();
                notification.setData(resourceBundle.getString(ACCOUNT_BUNDLE), errorResponse.getMessage(), ERROR_IMAGE);
                notification.showNotification();
            } else if (employeeResponse != null) {
                // Load the next page
                loadDashboardWithTask();
                NotificationPopUP notification = NotificationPopUP.getInstance();
                notification.setData(resourceBundle.getString(ACCOUNT_BUNDLE), "Welcome, " + employeeResponse.getData().getEmployee().getFirstName(), SUCCESS_IMAGE);
                notification.showNotification();
                Session.getInstance().setLoggedInEmployee(employeeResponse.getData().getEmployee());
                Session.getInstance().setAuthToken(employeeResponse.getData().getToken());
            } else {
                // Invalid login
                loginButton.setDisable(false);
                System.out.println("Invalid username or password. Please try again.");
                NotificationPopUP notification = NotificationPopUP.getInstance();
                notification.setData(resourceBundle.getString(ACCOUNT_BUNDLE), resourceBundle.getString(INVALID_CREDENTIALS_BUNDLE), ERROR_IMAGE);
                notification.showNotification();
            }
            // Reached on every outcome, so the button is always re-enabled after a completed task.
            loginButton.setDisable(false);
        });
        // An exception thrown by the task, such as a network or server error, is reported as a
        // failed login.
        loginTask.setOnFailed(event -> {
            // Handle failure (if any)
            System.out.println("Login failed: " + loginTask.getException());
            NotificationPopUP notification = NotificationPopUP.getInstance();
            notification.setData(resourceBundle.getString(ACCOUNT_BUNDLE), "Login failed. Please try again.", ERROR_IMAGE);
            notification.showNotification();
            loginButton.setDisable(false);
        });
        // Start the background thread
        Thread loginThread = new Thread(loginTask);
        loginThread.start();
    }


    @FXML
    void exitMethod(MouseEvent event) {
        try {
            Stage stage = (Stage) borderPane.getScene().getWindow();
            stage.close();
            SingleInstanceLock.releaseLock();
            // Platform.exit stops the FX toolkit, and System.exit then ends the process, including
            // any non-daemon threads still running.
            Platform.exit();
            System.exit(0);
        } catch (RuntimeException e) {
            System.out.println(Arrays.toString(e.getStackTrace()));
        }
    }

    private void openForgotPasswordWindow() {
        String domain = resourceBundle.getString("server.web.domain");
        String forgotPassword = resourceBundle.getString("server.web.forgotPassword");

        // Construct the full URL for the forgot password page
        String url = domain + forgotPassword;

        // Define the title for the WebView window
        String title = "Forgot Password";

        // Call the WebViewHelper to open the WebView window
        WebViewHelper.openWebViewWindow(url, title, 600, 400, false);
    }


    /**
     * Loads Dashboard.fxml and its controller off the FX thread. It then builds and shows the
     * dashboard stage on the FX thread and closes the login stage.
     */
    void loadDashboardWithTask() {
        Task<Parent> loadTask = new Task<>() {
            @Override
            protected Parent call() throws Exception {
                // Directly load the FXML in the background, which includes the root and controller
                FXMLLoader loader = new FXMLLoader(Main.class.getResource("Dashboard.fxml"), resourceBundle);
                try {
                    // Load the FXML and the root node
                    Parent root = loader.load();
                    // Get the controller instance
                    MainController controller = loader.getController();
                    // Carries the controller on the root so that the success handler can get it
                    // back from the task's value.
                    root.setUserData(controller);
                    System.out.println("FXML loaded successfully.");
                    return root;
                } catch (IOException e) {
                    System.err.println("IOException while loading FXML: " + e.getMessage());
                    throw e;
                }
            }
        };
        loadTask.setOnSucceeded(event -> {
            // On success, create and configure the new window (do this on the UI thread)
            Platform.runLater(() -> {
                try {

                    Parent root = loadTask.getValue();
                    if (root != null) {
                        System.out.println("Loading completed successfully.");
                        // Create a new window stage
                        Stage primaryStage = new Stage();
                        Scene scene = new Scene(root);
                        // Set scene, icon, title, etc.
                        primaryStage.setScene(scene);
                        primaryStage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/icon/favicon-itr-logo.png"))));
                        primaryStage.setTitle(resourceBundle.getString("product.name.with.company"));
                        // Adjust window size based on screen resolution
                        adjustWindowBasedOnResolution(primaryStage, scene, 0.0);
                        // Properly set the parent stage if necessary
                        MainController mainController = (MainController) root.getUserData();
                        // Null when Dashboard.fxml declares no controller. The stage is then shown
                        // without parent stage, listeners or Session registration.
                        if (mainController != null) {
                            mainController.setParentStage(primaryStage);
                            mainController.setListeners();
                            Session.getInstance().setMainController(mainController);
                        }
                        // Show the new window
                        primaryStage.show();
                        // Close the current window
                        Stage stage = (Stage) loginButton.getScene().getWindow();
                        stage.close();
                        // Add window resize listener
                        primaryStage.widthProperty().addListener((observable, oldValue, newValue) -> {
                            System.out.println("Window width changed: " + newValue);
                            adjustWindowBasedOnResolution(primaryStage, scene, (Double) newValue);
                            onWindowResized(primaryStage);
                        });
                    } else {
                        System.err.println("Error: Root is null after FXML loading.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();  // Print any exceptions for debugging
                }
            });
        });
        // Handle failure of the task
        loadTask.setOnFailed(event -> {
            System.err.println("Load Failed.");
            Throwable exception = loadTask.getException();
            if (exception != null) {
                exception.printStackTrace();  // Print the exception for debugging
            }
            NotificationPopUP notification = NotificationPopUP.getInstance();
            notification.setData(resourceBundle.getString(ACCOUNT_BUNDLE), "The dashboard could not be opened.", ERROR_IMAGE);
            notification.showNotification();
        });
        // Start the task in a new thread
        Thread thread = new Thread(loadTask);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.setUncaughtExceptionHandler((t, e) -> System.out.println("exception " + e + " from thread " + t));
        // A daemon thread does not keep the JVM alive if the application exits during the load.
        thread.setDaemon(true); // Mark as daemon to avoid blocking shutdown
        thread.start();
    }

    // Method that gets called on window resize
    private void onWindowResized(Stage stage) {
        // Log or handle events after the window is resized
        System.out.println("Window resized: Width = " + stage.getWidth() + ", Height = " + stage.getHeight());
    }

    /**
     * Chooses a stylesheet and size by width. Widths of 1919 and up get medium_screen.css at
     * 1600x800, centered. Widths 1366–1918 get medium_screen.css, maximized. Widths 1200–1365 get
     * small_screen.css, maximized. Narrower widths get xtra_small_screen.css with the size left
     * unchanged. A resize (newWidth above 0) changes only the stylesheet.
     */
    private void adjustWindowBasedOnResolution(Stage stage, Scene scene, Double newWidth) {
        Dimension screenSize = null;
        double screenWidth = 0;
        double screenHeight = 0;
        // Use passed width if valid; otherwise, fallback to system screen size
        if (newWidth > 0) {
            screenWidth = newWidth;
        } else {
            screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            screenWidth = screenSize.getWidth();
            screenHeight = screenSize.getHeight();
        }
        System.out.println("screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
        // Clear existing stylesheets before adding new ones
        scene.getStylesheets().clear();
        // Decision logic based on screen resolution
        if (screenWidth >= 1919) {
            System.out.println("Large Desktop screen detected: " + screenWidth);
            scene.getStylesheets().add(Main.class.getResource("css/bootstrap/medium_screen.css").toExternalForm());
            if (newWidth <= 0) {
                stage.setWidth(1600);
                stage.setHeight(800);
                stage.centerOnScreen();
            }
        } else if (screenWidth >= 1366 && screenWidth < 1919) {
            System.out.println("Laptop screen detected: " + screenWidth);
            scene.getStylesheets().add(Main.class.getResource("css/bootstrap/medium_screen.css").toExternalForm());
            if (newWidth <= 0) stage.setMaximized(true);
        } else if (screenWidth >= 1200 && screenWidth < 1366) {
            System.out.println("Small screen detected: " + screenWidth);
            scene.getStylesheets().add(Main.class.getResource("css/bootstrap/small_screen.css").toExternalForm());
            if (newWidth <= 0) stage.setMaximized(true);
        } else {
            System.out.println("Very Small screen detected: " + screenWidth);
            scene.getStylesheets().add(Main.class.getResource("css/bootstrap/xtra_small_screen.css").toExternalForm());
        }
    }

}
