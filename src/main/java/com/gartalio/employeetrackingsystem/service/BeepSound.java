package com.gartalio.employeetrackingsystem.service;

import com.gartalio.employeetrackingsystem.Main;

import java.net.URL;

import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

public class BeepSound
{
    /** Held so that a playing beep is not collected before it ends. */
    private static MediaPlayer mediaPlayer;

    public static void playBeep(){
        sound();
    }
    /**
     * A missing resource is only logged, with no exception. Each call creates a new MediaPlayer,
     * held until the next call.
     */
    public static void sound(){
        URL resource = Main.class.getResource("sound/beep.mp3");

        if (resource == null) {
            System.err.println("Could not find sound resource!");
            return;
        }

        System.out.println("sound: "+resource.toExternalForm());

        // Load and play the sound
        final Media sound = new Media(resource.toExternalForm());
        mediaPlayer = new MediaPlayer(sound);
        mediaPlayer.play();

    }
}
