/*
 * Shows the current Chicago time and date in labels. displayClock keeps the time label ticking,
 * while displayDate writes the date only once and does not change it after midnight.
 */
package com.gartalio.employeetrackingsystem.service;

import com.gartalio.employeetrackingsystem.ChicagoTimeZone;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.control.Label;
import javafx.util.Duration;

public class LiveClock {
    /**
     * The z pattern adds the zone abbreviation, giving output such as 14:05:09 followed by the
     * abbreviation.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss z");
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("MM-dd-yyyy");


    public static void displayClock(Label time){

        ZoneId chicagoZone = ChicagoTimeZone.getZoneId();

        // create clock timeline
        Timeline clock = new Timeline(
                new KeyFrame(Duration.ZERO, e -> {
                    ZonedDateTime chicagoTime = ZonedDateTime.now(chicagoZone);
                    time.setText(chicagoTime.format(TIME_FORMAT));
                }),
                new KeyFrame(Duration.seconds(1))
        );

        // The timeline repeats forever and is not stored anywhere, so each call starts another
        // clock that cannot be stopped from here.
        clock.setCycleCount(Timeline.INDEFINITE);
        clock.play();

    }

    public static void displayDate(Label date){
        ZoneId chicagoZone = ChicagoTimeZone.getZoneId();

        ZonedDateTime chicagoTime = ZonedDateTime.now(chicagoZone);
        date.setText( chicagoTime.format(DATE_FORMAT));
    }

}
