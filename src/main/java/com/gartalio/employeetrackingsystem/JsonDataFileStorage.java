/*
 * Keeps a single work session (punch-in time, punch-out time, a list of breaks and a status word)
 * in one JSON file, and answers questions about it such as whether the user is punched in, on a
 * break or done for the day, and how long they worked. Every public method reads the whole object
 * through readOrCreateJsonObject, changes it in memory and writes it all back through
 * writeJsonToFile, so no state is held between calls except the file itself. Days are compared by
 * the first ten characters of the timestamp strings, and durations by parsing the first nineteen
 * as a LocalDateTime. Failures are logged and turned into false, 0 or "0" instead of being thrown.
 */
package com.gartalio.employeetrackingsystem;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gartalio.employeetrackingsystem.helper.FilePathProvider;
import com.gartalio.employeetrackingsystem.helper.TimeFormatter;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Objects;

import javafx.scene.image.Image;

public class JsonDataFileStorage {
    /**
     * Resolved once when the class loads, so every method reads and writes the same path for the
     * life of the process.
     */
    private static final Path FILE_PATH = FilePathProvider.getActivityFilePath();
    /**
     * requireNonNull throws if the resource is not found, which fails class initialization and
     * makes every method of this class unusable; the same holds for the next image.
     */
    private static final Image ERROR_IMAGE = new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/Error.png")));
    private static final Image SUCCESS_IMAGE = new Image(Objects.requireNonNull(Main.class.getResourceAsStream("images/tick.png")));

    /**
     * True only when the stored punch-in falls on the same calendar day as the current time; the
     * punch-out state is not looked at.
     */
    public static boolean todayPunchedIn() {
        try {
            // getChicagoTimeDate also produces the stored timestamps, so cutting both to ten
            // characters compares the date parts in the same layout.
            String today = ChicagoTimeZone.getChicagoTimeDate().substring(0, 10);
            JsonObject data = readOrCreateJsonObject();

            if (!data.has("punchIn") || data.get("punchIn").isJsonNull()) return false;

            String punchInDate = data.get("punchIn").getAsString().substring(0, 10);
            return today.equals(punchInDate);

        } catch (Exception e) {
            System.err.println("❌ Error checking today's punch-in: " + e.getMessage());
            return false;
        }
    }

    /**
     * Needs a non-null punch-out, status "completed" and a punch-out date equal to today; a
     * punch-out left from an earlier day gives false.
     */
    public static boolean todayPunchedOut() {
        try {
            String today = ChicagoTimeZone.getChicagoTimeDate().substring(0, 10);
            JsonObject data = readOrCreateJsonObject();

            if (!data.has("punchOut") || data.get("punchOut").isJsonNull()) return false;
            // The status check keeps a session that handleBreakBetweenSessions has reopened from
            // counting as punched out, because that method sets punchOut back to null and status
            // to "active" together.
            if (!data.has("status") || !"completed".equalsIgnoreCase(data.get("status").getAsString())) return false;

            String punchOutDate = data.get("punchOut").getAsString().substring(0, 10);
            return today.equals(punchOutDate);

        } catch (Exception e) {
            System.err.println("❌ Error checking today's punch-out: " + e.getMessage());
            return false;
        }
    }

    //add punch in.
    public static Boolean punchInData() {
        // Accepts a punch-in only while punchOut is present and null, which is true for a freshly
        // created file and for an open session. Once the session has a punch-out, punch-in is
        // refused here; addPunchIn and resetJsonFile are the ways to start over. The breaks array
        // is left as it is.
        try {
            JsonObject data = readOrCreateJsonObject();

            if (data.has("punchOut") && data.get("punchOut").isJsonNull()) {
                // An open session keeps its punch-in time; a retry after a failed upload sends it again.
                if (data.has("punchIn") && !data.get("punchIn").isJsonNull()) return true;
                // Only reached when punchIn is still null, so the first punch-in of a session
                // fixes the start time that working hours are measured from.
                String timestamp = ChicagoTimeZone.getChicagoTimeDate();

                System.out.println("Generated timestamp: "+timestamp);

                data.addProperty("punchIn", timestamp);
                data.add("punchOut", JsonNull.INSTANCE);
                data.addProperty("status", "active");

                writeJsonToFile(data);
                System.out.println("✅ Punch-in successful.");
                return true;

            } else {
                System.out.println("⚠️ Punch-in denied: session already punched out.");
            }
        } catch (IOException e) {
            System.err.println("❌ Punch-in error: " + e.getMessage());
        }
        return false;
    }

    //add punch out.
    public static Boolean punchOutData() {
        // Closes the session only when it has a punch-in and no punch-out yet; a second call after
        // a successful one is refused because punchOut is then a string.
        try {
            JsonObject data = readOrCreateJsonObject();

            if (data.has("punchOut") && data.get("punchOut").isJsonNull()
                    && data.has("punchIn") && !data.get("punchIn").isJsonNull()) {
                data.addProperty("punchOut", ChicagoTimeZone.getChicagoTimeDate());
                data.addProperty("status", "completed");

                writeJsonToFile(data);
                System.out.println("✅ Punch-out successful.");
                return true;

            } else {
                System.out.println("⚠️ Punch-out denied: no active session.");
            }
        } catch (IOException e) {
            System.err.println("❌ Punch-out error: " + e.getMessage());
        }
        return false;
    }

    //is punch in flag.
    public static boolean isPunchedIn() {
        try {
            JsonObject data = readOrCreateJsonObject();
            // All three parts must hold: a punch-in, no punch-out, and status "active". A new
            // empty object also has status "active" but a null punchIn, so it reads as not punched
            // in.
            return data.has("punchIn") && !data.get("punchIn").isJsonNull()
                    && data.has("punchOut") && data.get("punchOut").isJsonNull()
                    && data.has("status") && "active".equalsIgnoreCase(data.get("status").getAsString());

        } catch (IOException e) {
            System.err.println("❌ Error checking punch-in status: " + e.getMessage());
            return false;
        }
    }

    //is punch out flag.
    public static boolean isPunchedOut() {
        try {
            JsonObject data = readOrCreateJsonObject();
            // The punch-out date is not compared with today, so a session closed on an earlier day
            // still reports true until the file is reset.
            return data.has("punchOut") && !data.get("punchOut").isJsonNull()
                    && data.has("status") && "completed".equalsIgnoreCase(data.get("status").getAsString());

        } catch (IOException e) {
            System.err.println("❌ Error checking punch-out status: " + e.getMessage());
            return false;
        }
    }

    /**
     * Reopens a session that was closed earlier today and records the time between that punch-out
     * and now as a break. For example, a punch-out at 12:00 and a call at 12:45 clear punchOut,
     * set status "active" and append a 45-minute break running 12:00 to 12:45.
     */
    public static boolean handleBreakBetweenSessions() {
        try {
            JsonObject data = readOrCreateJsonObject();

            // Ensure there's a previous completed punch-out and the current punch-in is from today
            if (!data.has("punchOut") || data.get("punchOut").isJsonNull()
                    || !data.has("status") || !"completed".equalsIgnoreCase(data.get("status").getAsString())
                    || !todayPunchedIn()) {
                System.out.println("ℹ️ No completed session available to calculate break.");
                return false;
            }

            // The old punch-out is kept in a local before being cleared, so it can serve as the
            // break start and be written back if adding the break fails.
            String lastPunchOut = data.get("punchOut").getAsString();
            String currentPunchInTime = ChicagoTimeZone.getChicagoTimeDate();

            // Ensure on same day
            String punchOutDate = lastPunchOut.substring(0, 10);
            String punchInDate = currentPunchInTime.substring(0, 10);
            if (!punchOutDate.equals(punchInDate)) {
                System.out.println("⚠️ Punch-out and current punch-in are from different days. Skipping break log.");
                return false;
            }

            // Reactivate session (reset punchOut and status)
            data.add("punchOut", JsonNull.INSTANCE);
            data.addProperty("status", "active");
            // The reopened state must reach the file before addBreak runs, because addBreak reads
            // the file again and writes its own copy; writing this object afterwards would
            // overwrite the file and lose the new break.
            writeJsonToFile(data);
            System.out.println("✅ Break added and session reactivated at: " + currentPunchInTime);

            // Record the gap between the last punch-out and now as a break
            boolean breakAdded = addBreak(lastPunchOut, currentPunchInTime);
            if (breakAdded) {
                // Break added, session reactivated
                return true;
            } else {
                System.out.println("⚠️ Failed to add break. Aborting session reactivation.");
                // Puts back the punch-out and "completed" status. addBreak writes nothing on its
                // refusal paths, so this object still matches the file apart from the reopening.
                data.addProperty("punchOut", lastPunchOut);
                data.addProperty("status", "completed");
                writeJsonToFile(data);
                return false;
            }

        } catch (Exception e) {
            System.err.println("❌ Error in handleBreakBetweenSessions: " + e.getMessage());
            return false;
        }
    }

    /**
     * True only for a punch-in from an earlier day whose session either has no punch-out or was
     * closed on a different day than it began; a punch-in from today always gives false.
     */
    public static boolean wasLastSessionIncomplete() {
        try {
            // Read existing JSON or create a new one if it doesn't exist
            JsonObject data = readOrCreateJsonObject();

            // Get punch-in string
            if (!data.has("punchIn") || data.get("punchIn").isJsonNull()) {
                System.out.println("ℹ️ No previous punch-in found.");
                return false;
            }

            String punchInStr = data.get("punchIn").getAsString();
            String punchInDate = punchInStr.substring(0, 10); // "yyyy-MM-dd"

            // Get today's date
            String today = ChicagoTimeZone.getChicagoTimeDate().substring(0, 10);

            // If punch-in is from today, don't consider incomplete
            if (punchInDate.equals(today)) {
                System.out.println("ℹ️ Punch-in is from today. Skipping incomplete check.");
                return false;
            }

            // If punchOut is missing or on a different day than punch-in
            if (!data.has("punchOut") || data.get("punchOut").isJsonNull()) {
                System.out.println("⚠️ Punch-out is missing for punch-in on: " + punchInDate);
                return true;
            }

            String punchOutDate = data.get("punchOut").getAsString().substring(0, 10);
            // Catches a session that ran past midnight, where both times exist but their date
            // prefixes differ.
            if (!punchInDate.equals(punchOutDate)) {
                System.out.println("⚠️ Punch-out is on a different day than punch-in.");
                return true;
            }

            System.out.println("✅ Last session was completed properly.");
            return false;

        } catch (Exception e) {
            System.err.println("❌ Error checking last session completeness: " + e.getMessage());
            // If there's a read failure, do not assume incomplete
            return false;
        }
    }

    /**
     * Accepted only when there is no punch-in yet or the last session has a punch-out. Unlike
     * punchInData, it also clears all breaks.
     */
    public static boolean addPunchIn(String timestamp) {
        // The timestamp is stored as given, so it must follow the layout of getChicagoTimeDate:
        // later methods cut it to ten and to nineteen characters and parse it.
        try {
            JsonObject data = readOrCreateJsonObject();

            // Refused only when a punch-in exists and punchOut is null, that is, while a session
            // is open.
            if (!data.has("punchIn") || data.get("punchIn").isJsonNull() || !data.get("punchOut").isJsonNull()) {
                data.addProperty("punchIn", timestamp);  // Manual timestamp
                data.add("punchOut", JsonNull.INSTANCE);
                // Replacing the array drops every break of the previous session, so break totals
                // start again from zero.
                data.add("breaks", new JsonArray());
                data.addProperty("status", "active");

                writeJsonToFile(data);
                System.out.println("✅ Punch-in added with custom timestamp: " + timestamp);
                return true;
            } else {
                System.out.println("⚠️ Cannot add punch-in. Session already active.");
            }
        } catch (IOException e) {
            System.err.println("❌ Error adding punch-in: " + e.getMessage());
        }
        return false;
    }

    /**
     * Same rule as punchOutData, with a caller-given timestamp that must follow the same layout as
     * getChicagoTimeDate.
     */
    public static boolean addPunchOut(String timestamp) {
        try {
            JsonObject data = readOrCreateJsonObject();

            if (data.has("punchOut") && data.get("punchOut").isJsonNull()
                    && data.has("punchIn") && !data.get("punchIn").isJsonNull()) {
                data.addProperty("punchOut", timestamp);  // Manual timestamp
                data.addProperty("status", "completed");

                writeJsonToFile(data);
                System.out.println("✅ Punch-out added with custom timestamp: " + timestamp);
                return true;
            } else {
                System.out.println("⚠️ Cannot add punch-out. Either already punched out or session inactive.");
            }
        } catch (IOException e) {
            System.err.println("❌ Error adding punch-out: " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns true only when a reset actually took place; both "nothing to reset" and "already
     * today" give false.
     */
    public static boolean resetSessionOnNewDay() {
        try {
            // Read existing JSON or create a new one if it doesn't exist
            JsonObject data = readOrCreateJsonObject();

            // Check if punchIn exists
            if (!data.has("punchIn") || data.get("punchIn").isJsonNull()) {
                System.out.println("ℹ️ No previous punch-in found. Nothing to reset.");
                return false;
            }

            // Extract punch-in date
            String punchInDate = data.get("punchIn").getAsString().substring(0, 10); // "yyyy-MM-dd"
            String today = ChicagoTimeZone.getChicagoTimeDate().substring(0, 10);

            // If it's a new day, reset
            if (!punchInDate.equals(today)) {
                // Runs before the JSON reset, so the other data is cleared first; if it throws,
                // the catch below skips the JSON reset and returns false.
                IdleTrackerApp.getIdleTrackerApp().clearFile();
                System.out.println("📅 Session is from a previous day (" + punchInDate + "). Resetting for today (" + today + ").");
                return resetJsonFile();
            } else {
                System.out.println("✅ Session is from today (" + today + "). No reset needed.");
            }

        } catch (Exception e) {
            System.err.println("❌ Error in resetSessionOnNewDay(): " + e.getMessage());
        }
        return false;
    }

    //start a break now; refused while the last break has not ended.
    public static Boolean addBreakStart() {
        // Opens a break at the current time by appending an object that has only a start. The
        // punch-in state is not checked, so a break can be started without an open session.
        try {
            JsonObject data = readOrCreateJsonObject();

            // Ensure "breaks" array exists
            if (!data.has("breaks") || !data.get("breaks").isJsonArray()) {
                data.add("breaks", new JsonArray());
            }

            JsonArray breaks = data.getAsJsonArray("breaks");

            if (breaks.size() > 0) {
                JsonObject lastBreak = breaks.get(breaks.size() - 1).getAsJsonObject();
                // A break counts as open when its end key is missing or null; the same rule is
                // used in checkEmployeeOnBreak.
                if (!lastBreak.has("end") || lastBreak.get("end").isJsonNull()) {
                    System.out.println("⚠️ Cannot start new break. Last break not ended.");
                    return false;
                }
            }

            String timestamp = ChicagoTimeZone.getChicagoTimeDate();
            JsonObject newBreak = new JsonObject();
            newBreak.addProperty("start", timestamp);
            breaks.add(newBreak);

            writeJsonToFile(data); // Save to file
            System.out.println("✅ Break started at: " + timestamp);
            return true;

        } catch (IOException e) {
            System.err.println("❌ Break start error: " + e.getMessage());
            return false;
        }
    }

    // end the current break.
    public static Boolean addBreakEnd() {
        // Closes the most recent break by giving it an end time. Only the last element is looked
        // at, so a break earlier in the list is never changed here.
        try {
            JsonObject data = readOrCreateJsonObject();
            JsonArray breaks = data.getAsJsonArray("breaks");

            if (breaks.size() == 0) {
                System.out.println("⚠️ No break to end.");
                return false;
            }

            JsonObject lastBreak = breaks.get(breaks.size() - 1).getAsJsonObject();
            if (lastBreak.has("end") && !lastBreak.get("end").isJsonNull()) {
                System.out.println("⚠️ Last break already ended.");
                return false;
            }

            lastBreak.addProperty("end", ChicagoTimeZone.getChicagoTimeDate());
            writeJsonToFile(data);
            System.out.println("✅ Break ended.");
            return true;

        } catch (IOException e) {
            System.err.println("❌ Break end error: " + e.getMessage());
        }
        return false;
    }

    //method to manual add breaks with timestamp.
    public static Boolean addBreakStart(String timestamp) {
        // Unlike the overload without arguments, this one does not create a missing breaks array,
        // and it asks checkEmployeeOnBreak, which reads the file again, whether a break is open.
        try {
            JsonObject data = readOrCreateJsonObject();
            JsonArray breaks = data.getAsJsonArray("breaks");

            if (checkEmployeeOnBreak()) {
                System.out.println("⚠️ Cannot start new break. Last break not ended.");
                return false;
            }

            // Add a new break with only "start"
            JsonObject newBreak = new JsonObject();
            newBreak.addProperty("start", timestamp);
            breaks.add(newBreak);

            writeJsonToFile(data);
            System.out.println("✅ Break started at custom timestamp.");
            return true;

        } catch (IOException e) {
            System.err.println("❌ Break start error: " + e.getMessage());
            return false;
        }
    }

    //check whether the last break is still open.
    public static boolean checkEmployeeOnBreak() {
        // Looks only at the last element of breaks, so an empty array means not on a break.
        try {
            JsonObject data = readOrCreateJsonObject();
            JsonArray breaks = data.getAsJsonArray("breaks");

            if (breaks.size() == 0) return false;

            JsonObject lastBreak = breaks.get(breaks.size() - 1).getAsJsonObject();
            return !lastBreak.has("end") || lastBreak.get("end").isJsonNull();

        } catch (IOException e) {
            System.err.println("❌ Error checking break status: " + e.getMessage());
        }
        return false;
    }

    /**
     * Appends a finished break with both times given; the two must share a date prefix, and no
     * break may be open. The order of start and end is not checked.
     */
    public static boolean addBreak(String start, String end) {
        try {
            // Validate date consistency
            String startDate = start.substring(0, 10);
            String endDate = end.substring(0, 10);
            if (!startDate.equals(endDate)) {
                System.out.println("⚠️ Cannot add break: Start and end dates must be the same day.");
                return false;
            }

            // Check for ongoing break
            if (checkEmployeeOnBreak()) {
                System.out.println("⚠️ Cannot add new break. Last break is still active.");
                return false;
            }

            // Read after checkEmployeeOnBreak has done its own read, so the object changed and
            // written here is the latest file content.
            JsonObject data = readOrCreateJsonObject();
            JsonArray breaks;

            if (data.has("breaks") && data.get("breaks").isJsonArray()) {
                breaks = data.getAsJsonArray("breaks");
            } else {
                breaks = new JsonArray();
                data.add("breaks", breaks);
            }

            JsonObject breakObj = new JsonObject();
            breakObj.addProperty("start", start);
            breakObj.addProperty("end", end);
            breaks.add(breakObj);

            writeJsonToFile(data);
            System.out.println("✅ Break added manually: " + start + " → " + end);
            return true;

        } catch (IOException e) {
            System.err.println("❌ Manual break add error: " + e.getMessage());
            return false;
        } catch (Exception e) {
            System.err.println("❌ Error processing break dates: " + e.getMessage());
            return false;
        }
    }

    /**
     * Even the read-only methods go through here, so the first query on a new install creates the
     * directory and the file.
     */
    private static JsonObject readOrCreateJsonObject() throws IOException {
        if (!Files.exists(FILE_PATH)) {
            Files.createDirectories(FILE_PATH.getParent());
            JsonObject newObj = createEmptyPunchInObject();
            writeJsonToFile(newObj);
            return newObj;
        }

        try (Reader reader = Files.newBufferedReader(FILE_PATH)) {
            // Any parse error, or a top level that is not an object, ends in the catch below,
            // which overwrites the file with an empty session; whatever it held before is
            // discarded.
            JsonElement element = JsonParser.parseReader(reader);
            if (!element.isJsonObject()) {
                throw new IllegalStateException("Invalid JSON structure.");
            }
            return element.getAsJsonObject();
        } catch (Exception e) {
            System.err.println("⚠️ JSON corrupted. Starting fresh session.");
            JsonObject newObj = createEmptyPunchInObject();
            writeJsonToFile(newObj);
            return newObj;
        }
    }

    /**
     * The status starts as "active" although punchIn is null; checks that need a real session also
     * test punchIn, so this object is not treated as punched in.
     */
    private static JsonObject createEmptyPunchInObject() {
        System.out.println("Creating new Employee Obj...");
        JsonObject obj = new JsonObject();
        obj.add("punchIn", JsonNull.INSTANCE);
        obj.add("punchOut", JsonNull.INSTANCE);
        obj.add("breaks", new JsonArray());
        obj.addProperty("status", "active");
        return obj;
    }

    /**
     * Overwrites the file with no checks, discarding any open session and all breaks.
     */
    public static boolean resetJsonFile() {
        try {
            JsonObject newData = createEmptyPunchInObject();
            writeJsonToFile(newData);
            System.out.println("🔄 JSON file reset to initial punch-in state.");
            return true;
        } catch (IOException e) {
            System.err.println("❌ Failed to reset JSON file: " + e.getMessage());
            return false;
        }
    }

    private static void writeJsonToFile(JsonObject jsonObject) throws IOException {
        // serializeNulls keeps the null punchIn and punchOut keys in the file. Without it those
        // keys would vanish on write, data.has("punchOut") would fail on the next read, and
        // punchInData would refuse a punch-in on a new file.
        Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
        String jsonString = gson.toJson(jsonObject);
        // Replaces the whole file content on every write; the string is turned into bytes with the
        // platform default charset.
        Files.write(FILE_PATH, jsonString.getBytes());
    }

    /**
     * Net working time: from punch-in to punch-out, or to now while the session is open, minus
     * each finished break. For example, 09:00 to 17:30 is 510 minutes; breaks of 30 and 15 minutes
     * leave 465, which is passed to TimeFormatter.
     */
    public static String getWorkingTotalHours() {
        try {
            JsonObject data = readOrCreateJsonObject();
            if (!data.has("punchIn") || data.get("punchIn").isJsonNull()) {
                return "0"; // No punch-in time
            }

            String punchInStr = data.get("punchIn").getAsString();

            // Normalize to ISO format
            punchInStr = punchInStr.replace(" ", "T").substring(0, 19); // Keep only date and time

            String punchOutStr;
            if (data.has("punchOut") && !data.get("punchOut").isJsonNull()) {
                punchOutStr = data.get("punchOut").getAsString();
            } else {
                // No punch-out yet → use current time
                punchOutStr = ChicagoTimeZone.getChicagoTimeDate();
            }

            punchOutStr = punchOutStr.replace(" ", "T").substring(0, 19); // Keep only date and time

            // Parse times
            LocalDateTime punchIn = LocalDateTime.parse(punchInStr);
            LocalDateTime punchOut = LocalDateTime.parse(punchOutStr);

            // Find the duration
            long durationMin = Duration.between(punchIn, punchOut).toMinutes();

            // Subtract break times
            if (data.has("breaks") && data.get("breaks").isJsonArray()) {
                JsonArray breaks = data.getAsJsonArray("breaks");

                for (JsonElement breakElement : breaks) {
                    JsonObject breakObj = breakElement.getAsJsonObject();
                    // An open break, one with no end, is not subtracted, so time on a break still
                    // in progress counts as working time.
                    if (breakObj.has("start") && breakObj.has("end") &&
                            !breakObj.get("start").isJsonNull() && !breakObj.get("end").isJsonNull()) {

                        String breakStartStr = breakObj.get("start").getAsString().replace(" ", "T").substring(0, 19); // Keep only date and time
                        String breakEndStr = breakObj.get("end").getAsString().replace(" ", "T").substring(0, 19); // Keep only date and time

                        LocalDateTime breakStart = LocalDateTime.parse(breakStartStr);
                        LocalDateTime breakEnd = LocalDateTime.parse(breakEndStr);

                        durationMin -= Duration.between(breakStart, breakEnd).toMinutes();
                    }
                }
            }

            return TimeFormatter.formatMinutesToHourMinute(durationMin);

        } catch (Exception e) {
            System.err.println("❌ Error calculating working hours: " + e.getMessage());
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Compares whole hours from punch-in to punch-out with the argument, without subtracting
     * breaks. toHours truncates, so 7 hours 59 minutes counts as 7 and fails a check for 8; an
     * open session always gives false.
     */
    public static boolean isWorkingHoursCompleted(int hours) {
        try {
            JsonObject data = readOrCreateJsonObject();
            if (!data.has("punchIn") || !data.has("punchOut") ||
                    data.get("punchIn").isJsonNull() || data.get("punchOut").isJsonNull()) {
                return false;
            }

            String punchInStr = data.get("punchIn").getAsString().replace(" ", "T").substring(0, 19);
            String punchOutStr = data.get("punchOut").getAsString().replace(" ", "T").substring(0, 19);

            LocalDateTime punchIn = LocalDateTime.parse(punchInStr);
            LocalDateTime punchOut = LocalDateTime.parse(punchOutStr);

            long durationHours = Duration.between(punchIn, punchOut).toHours();
            return durationHours >= hours;

        } catch (Exception e) {
            System.err.println("❌ Error checking 8-hour completion: " + e.getMessage());
            return false;
        }
    }

   /**
    * Counts only finished breaks, those with both a start and an end, so a break in progress is
    * not counted.
    */
   public static int getTotalNumberOfBreaks() {
        try {
            JsonObject data = readOrCreateJsonObject();
            if (!data.has("breaks") || !data.get("breaks").isJsonArray()) {
                return 0;
            }

            JsonArray breaks = data.getAsJsonArray("breaks");
            int completedBreaks = 0;

            for (JsonElement breakElement : breaks) {
                JsonObject breakObj = breakElement.getAsJsonObject();
                if (breakObj.has("start") && !breakObj.get("start").isJsonNull() &&
                        breakObj.has("end") && !breakObj.get("end").isJsonNull()) {
                    completedBreaks++;
                }
            }

            return completedBreaks;

        } catch (Exception e) {
            System.err.println("❌ Error counting breaks: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Sums finished breaks in minutes, each cut to whole minutes; for example, breaks of 30 and 15
     * minutes give 45. Open breaks are left out.
     */
    public static String getTotalBreakTime() {
        try {
            JsonObject data = readOrCreateJsonObject();
                long totalBreakMins = 0;

            if (!data.has("breaks") || !data.get("breaks").isJsonArray()) {
                // Returns the plain string "0" here and on error, rather than a TimeFormatter
                // result, so callers can receive either form.
                return "0";
            }

                JsonArray breaks = data.getAsJsonArray("breaks");

                for (JsonElement breakElement : breaks) {
                    JsonObject breakObj = breakElement.getAsJsonObject();
                    if (breakObj.has("start") && !breakObj.get("start").isJsonNull() &&
                            breakObj.has("end") && !breakObj.get("end").isJsonNull()) {

                        String breakStartStr = breakObj.get("start").getAsString().replace(" ", "T").substring(0, 19);
                        String breakEndStr = breakObj.get("end").getAsString().replace(" ", "T").substring(0, 19);

                        LocalDateTime breakStart = LocalDateTime.parse(breakStartStr);
                        LocalDateTime breakEnd = LocalDateTime.parse(breakEndStr);

                        totalBreakMins += Duration.between(breakStart, breakEnd).toMinutes();
                    }
                }

                return TimeFormatter.formatMinutesToHourMinute(totalBreakMins);

            } catch (Exception e) {
                System.err.println("❌ Error calculating total break time: " + e.getMessage());
                return "0";
            }
        }


}
