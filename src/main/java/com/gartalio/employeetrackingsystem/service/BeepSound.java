package com.gartalio.employeetrackingsystem.service;

import com.gartalio.employeetrackingsystem.Main;

import java.net.URL;

import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

public class BeepSound
{
    public static void playBeep(){
        sound();
    }
    /**
     * A missing resource is only logged, with no exception. Each call creates a new MediaPlayer
     * that is held only in a local variable.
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
        final MediaPlayer mediaPlayer = new MediaPlayer(sound);
        mediaPlayer.play();

    }
}
