/*
 * The JavaFX entry point lets only one copy of the program run at a time and opens the login
 * window. start() loads the resource bundle and stores it in Session, where LoginController reads
 * it. It then tries the single-instance lock. If another instance holds the lock, a warning is
 * shown near the top-left of the screen and the process exits with code 0. Otherwise an update
 * check starts on its own thread and the login window opens. That window is transparent,
 * undecorated and dragged by its content.
 */
package com.gartalio.employeetrackingsystem;

import com.gartalio.employeetrackingsystem.config.Session;
import com.gartalio.employeetrackingsystem.helper.BundleString;
import com.gartalio.employeetrackingsystem.helper.SingleInstanceLock;
import com.gartalio.employeetrackingsystem.service.UpdateManager;

import java.io.IOException;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Main extends Application {

    private static final String LOCK_ID = "Trackivo.lock";
    private static ResourceBundle resourceBundle;
    /**
     * Scene coordinates of the last mouse press, kept so a drag moves the window without jumping.
     * For example, a press at scene (20,10) followed by a drag to screen (500,300) puts the stage
     * at (480,290).
     */
    private double xOffset = 0;
    private double yOffset = 0;
    private boolean loadScreen = false;

    public static void main(String[] args) {
        launch();
    }

    @Override
    public void start(Stage primaryStage) throws IOException {
        // Initialize language resources
        resourceBundle = BundleString.getResourceBundle();
        // The bundle goes into Session before the lock check, so the warning and every later
        // controller share the same language.
        Session.getInstance().setResourceBundle(resourceBundle);
        // Ensure single application instance
        if (!SingleInstanceLock.acquireLock(LOCK_ID)) {
            Alert alert = new Alert(Alert.AlertType.WARNING);
            alert.setTitle(resourceBundle.getString("product.name"));
            Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
            stage.getIcons().add(new Image(Objects.requireNonNull(getClass().getResourceAsStream("images/icon/ITR-icon.PNG"))));
            alert.setHeaderText(resourceBundle.getString("application.is.running"));
            alert.setContentText(resourceBundle.getString("oneappinstance"));
            // This is deferred so that the position is applied after showAndWait has shown the
            // dialog.
            Platform.runLater(() -> {
                stage.setX(50);
                stage.setY(50);
            });
            alert.showAndWait(); // Wait for user to dismiss the alert
            // Exit logic
            System.exit(0);
        } else {

                // The update check runs apart from the JavaFX thread, so the login window opens
                // without waiting for it. Its exceptions are only printed.
                checkForUpdate();
                loadNext(primaryStage);

        }
    }

    private void loadNext(Stage primaryStage) {
        primaryStage.close();
        initLogin(primaryStage);
    }

    public void initLogin(Stage primaryStage) {
        try {
            // Load FXML resources
                BorderPane root = FXMLLoader.load(Objects.requireNonNull(getClass().getResource("Login.fxml")), resourceBundle);
                // Position the stage and set stage properties
                primaryStage.centerOnScreen();
                // Set up drag functionality
                root.setOnMouseDragged(event -> {
                    // The offset recorded on press is subtracted here, so the grab point stays
                    // under the cursor.
                    primaryStage.setX(event.getScreenX() - xOffset);
                    primaryStage.setY(event.getScreenY() - yOffset);
                });
                root.setOnMousePressed(event -> {
                    xOffset = event.getSceneX();
                    yOffset = event.getSceneY();
                });
                // Load the scene and transparency settings
                Scene scene = new Scene(root);
                scene.setFill(Color.TRANSPARENT);
                primaryStage.setScene(scene);
                // initStyle may only be called before a stage is first shown, so these one-time
                // settings sit behind the flag.
                if (!loadScreen) {
                    primaryStage.initStyle(StageStyle.TRANSPARENT);
                    primaryStage.setResizable(false);
                    primaryStage.getIcons().add(new Image(Objects.requireNonNull(getClass().getResourceAsStream("images/icon/ITR-icon.PNG"))));
                    primaryStage.setTitle(resourceBundle.getString("product.name"));
                }
                // The login window stays above other windows until it is closed.
                primaryStage.setAlwaysOnTop(true);
                primaryStage.show();
        } catch (IOException | RuntimeException e) {
            // Without the login window the program can't be used: the error is shown, then it exits.
            System.out.println(e.getMessage());
            new Alert(Alert.AlertType.ERROR, e.toString()).showAndWait();
            System.exit(1);
        }
    }

    private void checkForUpdate() {
        new Thread(() -> {
            try {
                UpdateManager.checkAndUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

}
