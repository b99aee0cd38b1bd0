/*
 * Holds a title, text and image and shows them as a dark ControlsFX notification in the
 * bottom-left corner. Callers get the shared instance from getInstance, call setData, then
 * showNotification, which builds a fresh notification from the fields as they are at that moment.
 */
package com.gartalio.employeetrackingsystem.helper;

import javafx.geometry.Pos;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

import org.controlsfx.control.Notifications;

public class NotificationPopUP {

    Notifications notification;

    String title;
    String text;
    Image image;
    /**
     * Seconds the popup stays visible. It is static, so every instance shares it.
     */
    static int delay_count=2;

    private static NotificationPopUP instance;

    // constructor
    private NotificationPopUP() {
    }

    public static void setDelay_count(int delay_count) {
        NotificationPopUP.delay_count = delay_count;
    }

    // method to get single instance of this class
    public static NotificationPopUP getInstance() {
        if (instance == null)
            instance = new NotificationPopUP();

        // Each call resets the delay to 2, so setDelay_count only takes effect if it is called
        // after getInstance and before showNotification.
        delay_count = 2;

        return instance;
    }

    public NotificationPopUP(String title, String text, Image image) {
        this.title = title;
        this.text = text;
        this.image = image;
    }

    public void setData(String title, String text, Image image) {
        this.title = title;
        this.text = text;
        this.image = image;
    }

    public void showNotification(){

        // A new Notifications object is built on each call. With delay_count 2 it hides after two
        // seconds.
        notification = Notifications
                .create()
                .darkStyle()
                .title(title)
                .text(text)
                .graphic(new ImageView(image))
                .hideAfter(Duration.seconds(delay_count))
                .position(Pos.BOTTOM_LEFT);


        notification.show();
    }
}
