/*
 * Checks the rules of JsonDataFileStorage by writing activity.json directly and reading it back.
 * Times use today's Chicago date so the stored session counts as today's. Each test starts the
 * JavaFX program once through TestSupport, stores its own file, and asserts on return values and
 * on the rewritten file. The last test goes through Operations.punchOut and the test server to
 * check that a refused punch-out shows a message and uploads nothing.
 */
package com.gartalio.employeetrackingsystem;

import static com.gartalio.employeetrackingsystem.TestSupport.onFx;
import static com.gartalio.employeetrackingsystem.TestSupport.readActivity;
import static com.gartalio.employeetrackingsystem.TestSupport.showsText;
import static com.gartalio.employeetrackingsystem.TestSupport.today;
import static com.gartalio.employeetrackingsystem.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalio.employeetrackingsystem.helper.FilePathProvider;
import com.gartalio.employeetrackingsystem.service.Operations;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules the dashboard's jobs rest on. */
class JsonDataFileStorageTest {

    @BeforeEach
    void start() throws Exception {
        TestSupport.startFx();
    }

    private static void store(String json) throws Exception {
        Files.writeString(FilePathProvider.getActivityFilePath(), json);
    }

    /**
     * Returns today's Chicago date plus the given time as a quoted JSON string, in the yyyy-MM-dd
     * HH:mm:ss form the program stores.
     */
    private static String at(String time) {
        return "\"" + today() + " " + time + "\"";
    }

    @Test
    void workedTimeSubtractsClosedBreaksButNotAnOpenOne() throws Exception {
        store("{\"punchIn\":" + at("09:00:00") + ",\"punchOut\":" + at("12:45:00") + ",\"status\":\"completed\",\"breaks\":["
                + "{\"start\":" + at("10:00:00") + ",\"end\":" + at("10:15:00") + "},{\"start\":" + at("12:00:00") + "}]}");

        // 09:00 to 12:45 is 3 h 45 min; less the closed 15-minute break, that gives 3 Hrs 30 Min.
        // The break opened at 12:00 has no end, so it neither subtracts nor counts.
        assertEquals("3 Hrs 30 Min", JsonDataFileStorage.getWorkingTotalHours());
        assertEquals("15 Min", JsonDataFileStorage.getTotalBreakTime());
        assertEquals(1, JsonDataFileStorage.getTotalNumberOfBreaks());
    }

    @Test
    void breakStartIsRefusedWhileOneIsOpenAndBreakEndNeedsAnOpenBreak() throws Exception {
        store("{\"punchIn\":" + at("09:00:00") + ",\"punchOut\":null,\"status\":\"active\",\"breaks\":[]}");

        // Ending with no open break fails. A start then opens one, a second start is refused, the
        // end closes it, and a further end fails, leaving one break.
        assertFalse(JsonDataFileStorage.addBreakEnd());
        assertTrue(JsonDataFileStorage.addBreakStart());
        assertFalse(JsonDataFileStorage.addBreakStart());
        assertTrue(JsonDataFileStorage.addBreakEnd());
        assertFalse(JsonDataFileStorage.addBreakEnd());
        assertEquals(1, readActivity().getAsJsonArray("breaks").size());
    }

    @Test
    void punchInKeepsAnOpenSessionsTimeAndAManualPunchInStartsOnAFreshRecord() throws Exception {
        store("{\"punchIn\":" + at("00:00:01") + ",\"punchOut\":null,\"status\":\"active\",\"breaks\":[]}");
        // The stored punch-in is kept, not replaced by now, because the session is still open with
        // punchOut null.
        assertTrue(JsonDataFileStorage.punchInData());
        assertEquals(today() + " 00:00:01", readActivity().get("punchIn").getAsString());

        store("{\"punchIn\":null,\"punchOut\":null,\"status\":\"active\",\"breaks\":[]}");
        assertTrue(JsonDataFileStorage.addPunchIn(today() + " 08:00:00"));
        assertEquals(today() + " 08:00:00", readActivity().get("punchIn").getAsString());
    }

    @Test
    void returnAfterAPunchOutWithABreakStillOpenLeavesTheSessionPunchedOut() throws Exception {
        store("{\"punchIn\":" + at("00:00:01") + ",\"punchOut\":" + at("00:00:03") + ",\"status\":\"completed\",\"breaks\":["
                + "{\"start\":" + at("00:00:02") + "}]}");

        // The session was punched out at 00:00:03 while the break from 00:00:02 was still open.
        // The call returns false and punchOut stays as stored.
        assertFalse(JsonDataFileStorage.handleBreakBetweenSessions());
        assertEquals(today() + " 00:00:03", readActivity().get("punchOut").getAsString());
        assertTrue(JsonDataFileStorage.isPunchedOut());
    }

    @Test
    void punchOutIsRefusedWhenNotPunchedInToday() throws Exception {
        TestServer server = TestServer.start();
        store("{\"punchIn\":null,\"punchOut\":null,\"status\":\"active\",\"breaks\":[]}");

        onFx(() -> {
            Operations.punchOut();
            return null;
        });

        waitFor("the refusal", () -> showsText("Punch-out has failed."));
        assertTrue(readActivity().get("punchOut").isJsonNull());
        // Zero uploads shows the refusal happens before anything is sent.
        assertEquals(0, server.uploads.size());
    }
}
