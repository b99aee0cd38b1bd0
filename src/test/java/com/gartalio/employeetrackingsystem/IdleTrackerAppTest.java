/*
 * Drives the shared IdleTrackerApp with a 3-second idle limit against the real pointer. It waits
 * for a last active time recorded after the start, then for IDLE. It checks that the recorded time
 * stops advancing while idle, then moves the pointer with Robot to bring back ACTIVE and a newer
 * time. The limit is a static field shared with the rest of the run, so finally restores its
 * previous value.
 */
package com.gartalio.employeetrackingsystem;

import static com.gartalio.employeetrackingsystem.TestSupport.onFx;
import static com.gartalio.employeetrackingsystem.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;

import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

class IdleTrackerAppTest {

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
            // resumeTracker clears any pause that startTracker took from a stored break, so checks
            // run whatever activity.json holds.
            tracker.resumeTracker();
            long started = System.currentTimeMillis();

            waitFor("the last active time", () -> tracker.getLastActiveTime() >= started);
            waitFor("IDLE", () -> "IDLE".equals(status.getText()));
            long lastSeen = tracker.getLastActiveTime();
            // 2.5 s is longer than the 2-second check period, so at least one check runs while
            // idle and must write nothing.
            Thread.sleep(2500);
            assertEquals(lastSeen, tracker.getLastActiveTime());

            Point pointer = MouseInfo.getPointerInfo().getLocation();
            new Robot().mouseMove(pointer.x + 40, pointer.y + 40);
            waitFor("ACTIVE", () -> "ACTIVE".equals(status.getText()) && tracker.getLastActiveTime() > lastSeen);
        } finally {
            IdleTrackerApp.idleLimitMillis = idleLimit;
        }
    }
}
