package com.gartalio.employeetrackingsystem;

import static com.gartalio.employeetrackingsystem.TestSupport.onFx;
import static com.gartalio.employeetrackingsystem.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gartalio.employeetrackingsystem.helper.FilePathProvider;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

class IdleTrackerAppTest {

    private static final Path TRACKER_FILE = FilePathProvider.getSystemActivityPath();

    private static long recorded() throws Exception {
        String text = Files.readString(TRACKER_FILE).trim();
        return text.isEmpty() ? 0 : Long.parseLong(text);
    }

    @Test
    void turnsIdleWithoutMovementAndActiveOnMovementRecordingTheLastActiveTime() throws Exception {
        TestSupport.startFx();
        Label status = onFx(() -> new Label("ACTIVE"));
        IdleTrackerApp tracker = IdleTrackerApp.getIdleTrackerApp();
        long idleLimit = IdleTrackerApp.idleLimitMillis;
        IdleTrackerApp.idleLimitMillis = 3000;
        try {
            tracker.setStatus(status);
            tracker.clearFile();
            tracker.startTracker();
            tracker.resumeTracker();
            long started = System.currentTimeMillis();

            waitFor("the last active time", () -> recorded() >= started);
            waitFor("IDLE", () -> "IDLE".equals(status.getText()));
            long lastSeen = recorded();
            Thread.sleep(2500);
            assertEquals(lastSeen, recorded());

            Point pointer = MouseInfo.getPointerInfo().getLocation();
            new Robot().mouseMove(pointer.x + 40, pointer.y + 40);
            waitFor("ACTIVE", () -> "ACTIVE".equals(status.getText()) && recorded() > lastSeen);
        } finally {
            IdleTrackerApp.idleLimitMillis = idleLimit;
        }
    }
}
