/*
 * Drives the dashboard through JavaFX against a local test server and checks what punch-in, breaks
 * and punch-out do to the stored activity record, the server's uploads, the tracker file and which
 * buttons are enabled. Each test opens the dashboard on a JSON record built by record(), then acts
 * by firing buttons on the FX thread or by calling Operations directly. waitFor then polls until
 * the expected buttons, popup or stored value appear. Other tests cover records from an earlier
 * day, forgotten punch-outs, logout, closing the window and the stylesheet chosen by window width.
 */
package com.gartalio.employeetrackingsystem.controller;

import static com.gartalio.employeetrackingsystem.TestSupport.find;
import static com.gartalio.employeetrackingsystem.TestSupport.login;
import static com.gartalio.employeetrackingsystem.TestSupport.mouseClick;
import static com.gartalio.employeetrackingsystem.TestSupport.onFx;
import static com.gartalio.employeetrackingsystem.TestSupport.openDashboard;
import static com.gartalio.employeetrackingsystem.TestSupport.pressDialogButton;
import static com.gartalio.employeetrackingsystem.TestSupport.readActivity;
import static com.gartalio.employeetrackingsystem.TestSupport.showsText;
import static com.gartalio.employeetrackingsystem.TestSupport.today;
import static com.gartalio.employeetrackingsystem.TestSupport.waitFor;
import static com.gartalio.employeetrackingsystem.TestSupport.yesterday;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalio.employeetrackingsystem.ChicagoTimeZone;
import com.gartalio.employeetrackingsystem.IdleTrackerApp;
import com.gartalio.employeetrackingsystem.TestServer;
import com.gartalio.employeetrackingsystem.TestSupport;
import com.gartalio.employeetrackingsystem.config.Session;
import com.gartalio.employeetrackingsystem.helper.FilePathProvider;
import com.gartalio.employeetrackingsystem.service.Operations;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MainControllerTest {

    /**
     * A record with no punch-in: null times, no breaks and status "active". Tests use it to open a
     * dashboard where the user has not punched in yet.
     */
    static final String NO_SESSION = "{\"punchIn\":null,\"punchOut\":null,\"breaks\":[],\"status\":\"active\"}";
    /**
     * The idle tracker's file. Tests read its size as the signal: non-zero means the tracker is
     * writing, zero means it was cleared and has stayed paused.
     */
    private static final Path TRACKER_FILE = FilePathProvider.getSystemActivityPath();
    private TestServer server;

    /**
     * Runs before every test, so each test gets a new server whose uploads list starts empty; the
     * upload counts asserted below depend on that.
     */
    @BeforeEach
    void startServer() throws Exception {
        TestSupport.startFx();
        server = TestServer.start();
    }

    /**
     * The status follows punchOut: null gives "punchOut":null and "active", anything else gives a
     * quoted time and "completed". The breaks argument is raw JSON placed inside the brackets, so
     * "" gives an empty list; for example, record(t, null, "") yields
     * {"punchIn":"t","punchOut":null,"breaks":[],"status":"active"}.
     */
    static String record(String punchIn, String punchOut, String breaks) {
        return "{\"punchIn\":\"" + punchIn + "\",\"punchOut\":" + (punchOut == null ? "null" : "\"" + punchOut + "\"")
                + ",\"breaks\":[" + breaks + "],\"status\":\"" + (punchOut == null ? "active" : "completed") + "\"}";
    }

    /** A session left open yesterday at 09:00, with the user last seen at 17:30. */
    private static void openDashboardWithYesterdaysSessionLastSeenAt1730() throws Exception {
        // The tracker is paused first so it cannot overwrite the last-seen time written below.
        IdleTrackerApp.getIdleTrackerApp().pauseTracker();
        // Yesterday 17:30 in the Chicago zone, as epoch milliseconds. The forgotten-punch-out
        // tests expect this time to come back as the punch-out "yesterday 17:30:00".
        long lastSeen = LocalDateTime.parse(yesterday() + "T17:30:00").atZone(ChicagoTimeZone.getZoneId()).toInstant().toEpochMilli();
        Files.writeString(TRACKER_FILE, String.valueOf(lastSeen));
        openDashboard(record(yesterday() + " 09:00:00", null, ""));
    }

    /**
     * onFx takes a callable that returns a value, so the button is fired on the FX thread and null
     * is returned.
     */
    private static void click(String id) throws Exception {
        onFx(() -> {
            ((ButtonBase) find(id)).fire();
            return null;
        });
    }

    /**
     * Reads the state without onFx; callers run it inside waitFor predicates or onFx blocks.
     */
    private static boolean disabled(String id) {
        return find(id).isDisabled();
    }

    private static String text(String id) throws Exception {
        return onFx(() -> ((Label) find(id)).getText());
    }

    @Test
    void punchInIsStoredUploadedAndStartsTheTracker() throws Exception {
        // The tracker is started, paused and cleared, so its file is empty; only the punch-in
        // itself can make it non-empty again, as checked at the end.
        openDashboard(NO_SESSION);
        IdleTrackerApp.getIdleTrackerApp().startTracker();
        IdleTrackerApp.getIdleTrackerApp().pauseTracker();
        IdleTrackerApp.getIdleTrackerApp().clearFile();

        click("punchIn");

        waitFor("the punched-in buttons", () -> disabled("punchIn") && !disabled("punchOut") && !disabled("breakBtn"));
        waitFor("the success popup", () -> showsText("You have punched in."));
        String punchIn = readActivity().get("punchIn").getAsString();
        assertTrue(punchIn.startsWith(today()));
        // Exactly one upload, and it must carry the same punch-in time that was stored locally.
        assertEquals(1, server.uploads.size());
        assertTrue(server.uploads.get(0).contains(punchIn));
        waitFor("the tracker's record", () -> Files.size(TRACKER_FILE) > 0);
    }

    @Test
    void breakOnAndOffAreStoredUploadedAndPauseTheTracker() throws Exception {
        // An active session started at 00:00:01 today, so the break button is usable from the
        // start.
        openDashboard(record(today() + " 00:00:01", null, ""));

        click("breakBtn");
        waitFor("the break start upload", () -> server.uploads.size() == 1 && showsText("You are on break."));
        assertTrue(onFx(() -> disabled("punchIn") && disabled("punchOut")));
        JsonObject onBreak = readActivity().getAsJsonArray("breaks").get(0).getAsJsonObject();
        assertTrue(onBreak.get("start").getAsString().startsWith(today()));
        assertFalse(onBreak.has("end"));
        // The file is cleared, and after 2.5 seconds on break it must still be empty, which shows
        // the tracker stayed paused.
        IdleTrackerApp.getIdleTrackerApp().clearFile();
        Thread.sleep(2500);
        assertEquals(0, Files.size(TRACKER_FILE));

        click("breakBtn");
        // The second upload is the break end, after which punch-out is enabled again.
        waitFor("the break end upload", () -> server.uploads.size() == 2 && !disabled("punchOut"));
        assertTrue(readActivity().getAsJsonArray("breaks").get(0).getAsJsonObject().has("end"));
        waitFor("the tracker resumed", () -> Files.size(TRACKER_FILE) > 0);
    }

    @Test
    void breakThatCannotBeStoredLeavesTheDashboardWorking() throws Exception {
        openDashboard(record(today() + " 00:00:01", null, ""));
        // With connectivity.port set to 1 the break cannot be stored. The finally block restores
        // the old value so later tests reach the real port.
        String port = System.getProperty("connectivity.port");
        System.setProperty("connectivity.port", "1");
        try {
            click("breakBtn");
            waitFor("the error and the toggle off", () -> showsText("Something went wrong")
                    && !((ToggleButton) find("breakBtn")).isSelected());
        } finally {
            System.setProperty("connectivity.port", port);
        }
        // After the failure, punch-out still works and no break was written.
        assertTrue(onFx(() -> !disabled("punchOut")));
        assertEquals(0, readActivity().getAsJsonArray("breaks").size());
    }

    @Test
    void punchOutIsRefusedOnBreakAndOtherwiseStoredUploadedAndClearsTheTrackerFile() throws Exception {
        // The break has a start and no end, so the user is on break and the Punch Out button opens
        // disabled.
        openDashboard(record(today() + " 00:00:01", null, "{\"start\":\"" + today() + " 00:00:02\"}"));
        assertTrue(onFx(() -> disabled("punchOut")));
        // The button is disabled, so Operations.punchOut is called directly to check that the
        // operation itself refuses and uploads nothing.
        onFx(() -> {
            Operations.punchOut();
            return null;
        });
        waitFor("the refusal", () -> showsText("Punch-out has failed."));
        assertEquals(0, server.uploads.size());

        click("breakBtn");
        waitFor("the break end", () -> server.uploads.size() == 1 && !disabled("punchOut"));
        click("punchOut");

        waitFor("Punch In enabled again", () -> !disabled("punchIn") && disabled("punchOut"));
        JsonObject stored = readActivity();
        assertEquals("completed", stored.get("status").getAsString());
        // Upload 0 was the break end, so the punch-out upload is at index 1.
        assertTrue(server.uploads.get(1).contains(stored.get("punchOut").getAsString()));
        assertEquals(0, Files.size(TRACKER_FILE));
    }

    @Test
    void punchInAgainTheSameDayStoresTheGapAsABreak() throws Exception {
        // A completed session from 00:00:01 to 00:00:02 today. Punching in again must reopen it as
        // active and store the gap from 00:00:02 to the new punch-in as a break.
        openDashboard(record(today() + " 00:00:01", today() + " 00:00:02", ""));

        click("punchIn");

        waitFor("the active session", () -> disabled("punchIn") && !disabled("punchOut"));
        JsonObject stored = readActivity();
        assertEquals("active", stored.get("status").getAsString());
        assertTrue(stored.get("punchOut").isJsonNull());
        JsonObject gap = stored.getAsJsonArray("breaks").get(0).getAsJsonObject();
        assertEquals(today() + " 00:00:02", gap.get("start").getAsString());
        assertTrue(gap.get("end").getAsString().startsWith(today()));
    }

    @Test
    void totalsClockAndDateShowOnOpening() throws Exception {
        // Worked example: 08:00 to 10:30 is 150 minutes, less the 15-minute break from 09:00 to
        // 09:15, which gives 135 minutes, shown as "2 Hrs 15 Min".
        openDashboard(record(today() + " 08:00:00", today() + " 10:30:00",
                "{\"start\":\"" + today() + " 09:00:00\",\"end\":\"" + today() + " 09:15:00\"}"));

        assertEquals("2 Hrs 15 Min", text("totalWorkHoursCompleted"));
        assertEquals("15 Min", text("totalBreakTime"));
        assertEquals("1", text("totalNumberOfBreaks"));
        assertEquals(ZonedDateTime.now(java.time.ZoneId.of("America/Chicago")).format(DateTimeFormatter.ofPattern("MM-dd-yyyy")),
                text("date"));
        // The clock label ends with the zone abbreviation. It is polled because the label is set
        // after the dashboard opens.
        String zone = ZonedDateTime.now(ChicagoTimeZone.getZoneId()).format(DateTimeFormatter.ofPattern("z"));
        waitFor("the clock", () -> ((Label) find("time")).getText().endsWith(" " + zone));
    }

    @Test
    void logoutIsRefusedWhileWorkingAndLoggingInAgainShowsTheTotals() throws Exception {
        openDashboard(record(today() + " 00:00:01", null, ""));

        // Logout is refused during an active session that is not on break, and the dashboard stays
        // open, since employeeNameId can still be found.
        mouseClick("logout");
        waitFor("the refusal", () -> showsText("Please go on break or punch out before logging out."));
        assertTrue(onFx(() -> find("employeeNameId") != null));

        click("punchOut");
        waitFor("the punch-out", () -> !disabled("punchIn"));
        mouseClick("logout");
        waitFor("the login window", () -> find("loginButton") != null && find("employeeNameId") == null);

        // A new login opens a fresh dashboard, whose break total reads "0 Min".
        login("jane.doe@example.com", "secret123");
        waitFor("the new dashboard's totals", () -> find("totalBreakTime") != null
                && "0 Min".equals(((Label) find("totalBreakTime")).getText()));
    }

    @Test
    void closingAsksAndNoKeepsTheWindow() throws Exception {
        openDashboard(NO_SESSION);
        Stage stage = onFx(() -> (Stage) find("employeeNameId").getScene().getWindow());

        // Fires the same close request the window system would send, on the FX thread. Answering
        // NO must leave the stage showing.
        Platform.runLater(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        waitFor("the confirmation", () -> showsText("Do you want to close the application?"));
        assertTrue(onFx(() -> pressDialogButton(ButtonType.NO)));

        waitFor("the dialog closed", () -> !showsText("Do you want to close the application?"));
        assertTrue(onFx(stage::isShowing));
    }

    @Test
    void earlierDayRecordIsResetOnOpeningAndAButtonAfterMidnightLogsOut() throws Exception {
        // A completed record from yesterday is reset when the dashboard opens.
        openDashboard(record(yesterday() + " 08:00:00", yesterday() + " 16:00:00", ""));
        assertTrue(readActivity().get("punchIn").isJsonNull());

        openDashboard(record(today() + " 00:00:01", null, ""));
        // Writes yesterday's active session behind the open dashboard, so the next button press
        // finds a session from an earlier day. It must log out with "Session expired.", reset the
        // record and upload nothing.
        Files.writeString(FilePathProvider.getActivityFilePath(), record(yesterday() + " 23:00:00", null, ""));
        click("punchOut");

        waitFor("the logout", () -> showsText("Session expired. ") && find("loginButton") != null
                && find("employeeNameId") == null);
        assertTrue(readActivity().get("punchIn").isJsonNull());
        assertEquals(0, server.uploads.size());
    }

    @Test
    void sessionForgottenOnAnEarlierDayIsPunchedOutAtTheLastRecordedTime() throws Exception {
        openDashboardWithYesterdaysSessionLastSeenAt1730();
        // waitFor retries until the offer dialog exists and its YES button has been pressed.
        waitFor("the offer", () -> pressDialogButton(ButtonType.YES));

        waitFor("the upload", () -> server.uploads.size() == 1);
        // The punch-out sent is the last-seen time written by the helper above.
        assertTrue(server.uploads.get(0).contains("\"punchOut\": \"" + yesterday() + " 17:30:00\""));
        waitFor("the record reset and Punch In enabled", () -> !disabled("punchIn")
                && readActivity().get("punchIn").isJsonNull());
    }

    @Test
    void forgottenPunchOutThatTheServerRefusesIsNeitherClearedNorReportedAsDone() throws Exception {
        openDashboardWithYesterdaysSessionLastSeenAt1730();
        // The expired token makes the server refuse. watchFor records whether the success text
        // ever shows, so a popup that appears only briefly still counts.
        Session.getInstance().setAuthToken("expired");
        AtomicBoolean done = TestSupport.watchFor("Your forgotten punch-out has been recorded.");

        waitFor("the offer", () -> pressDialogButton(ButtonType.YES));

        waitFor("the failure", () -> showsText("Punch-out has failed."));
        assertFalse(done.get());
        // The failed punch-out leaves yesterday's punch-in in place and adds no upload.
        assertEquals(yesterday() + " 09:00:00", readActivity().get("punchIn").getAsString());
        assertEquals(0, server.uploads.size());
    }

    @Test
    void stylesheetFollowsTheWindowWidthAndAResizeKeepsTheSize() throws Exception {
        openDashboard(NO_SESSION);
        Scene scene = onFx(() -> find("employeeNameId").getScene());
        Stage stage = (Stage) scene.getWindow();
        // At the starting width the medium stylesheet is applied.
        assertTrue(onFx(() -> scene.getStylesheets().get(0).endsWith("/medium_screen.css")));

        onFx(() -> {
            stage.setWidth(900);
            return null;
        });
        // The size check makes sure the old stylesheet was replaced and not kept alongside the new
        // one.
        waitFor("the extra small stylesheet", () -> scene.getStylesheets().size() == 1
                && scene.getStylesheets().get(0).endsWith("/xtra_small_screen.css"));

        onFx(() -> {
            stage.setWidth(1500);
            return null;
        });
        waitFor("the medium stylesheet", () -> scene.getStylesheets().get(0).endsWith("/medium_screen.css"));
        // Widening restores the medium sheet, and the stage keeps the set width without being
        // maximized.
        assertFalse(onFx(stage::isMaximized));
        assertEquals(1500, onFx(stage::getWidth));
    }
}
