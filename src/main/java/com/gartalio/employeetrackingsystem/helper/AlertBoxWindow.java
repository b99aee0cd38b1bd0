/*
 * Shows a modal information dialog whose window title is the stored header and whose body is the
 * stored message, with no header text, the app icon and always-on-top.
 */
package com.gartalio.employeetrackingsystem.helper;

import com.gartalio.employeetrackingsystem.Main;

import java.util.Objects;

import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class AlertBoxWindow {
    public String header;
    public String message;

    public AlertBoxWindow(String header, String message) {
        this.header = header;
        this.message = message;
    }

    public void popUpWindow() {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(this.header);
        // The dialog's own Stage is reached through its pane's scene so that the icon and
        // always-on-top can be set on it.
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image(Objects.requireNonNull(Main.class.getResourceAsStream(
                "images/icon/favicon-itr-logo.png"))));
        stage.setAlwaysOnTop(true);
        alert.setHeaderText(null);
        alert.setContentText(this.message);
        // Blocks the calling thread until the user dismisses the dialog.
        alert.showAndWait();

    }
}
