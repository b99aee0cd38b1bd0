/*
 * Fixes, once per JVM, where the app keeps its local files. The static initializer picks a per-OS
 * settings directory: under APPDATA on Windows, under Library/Application Support on macOS, and
 * under .config in the user's home directory otherwise. It creates that directory and two empty
 * files if they are absent. The getters then return these fixed paths and print each one when
 * called. Any IOException during setup is rethrown as a RuntimeException, so class initialization
 * fails on first use.
 */
package com.gartalio.employeetrackingsystem.helper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FilePathProvider {
    private static final Path BASE_DIRECTORY;
    private static final String ACTIVITY_FILE_NAME = "activity.json";
    private static final String SYSTEM_ACTIVITY = "system_activity.dat";
    private static final Path ACTIVITY_FILE_PATH;
    private static final Path SYSTEM_ACTIVITY_PATH;
    private static final Path UPDATE_DOWNLOAD_PATH;

    static {
        // OS matching is by substring, with "win" tested before "mac"; every other name, Linux
        // included, falls to the .config directory.
        String os = System.getProperty("os.name").toLowerCase();
        String userHome = System.getProperty("user.home");
        String userAppData;
        Path appDirectory;
        if (os.contains("win")) {
            userAppData = System.getenv("APPDATA");
            appDirectory = Paths.get(userAppData, "EmployeeTrackingSystem", "settings");
        } else if (os.contains("mac")) {
            appDirectory = Paths.get(userHome, "Library", "Application Support", "EmployeeTrackingSystem", "settings");
        } else {
            appDirectory = Paths.get(userHome, ".config", "EmployeeTrackingSystem", "settings");
        }
        BASE_DIRECTORY = appDirectory;
        try {
            Files.createDirectories(BASE_DIRECTORY);
            ACTIVITY_FILE_PATH = createFileIfNotExists(BASE_DIRECTORY.resolve(ACTIVITY_FILE_NAME));
            SYSTEM_ACTIVITY_PATH = createFileIfNotExists(BASE_DIRECTORY.resolve(SYSTEM_ACTIVITY));
            // The update download location is the settings directory itself, not a subfolder.
            UPDATE_DOWNLOAD_PATH = BASE_DIRECTORY;
        } catch (IOException e) {
            throw new RuntimeException("Failed to initialize file paths", e);
        }
    }

    private static Path createFileIfNotExists(Path path) throws IOException {
        // An existing file is left untouched, so its content survives restarts.
        if (Files.notExists(path)) {
            Files.createFile(path);
        }
        return path;
    }
    public static Path getActivityFilePath() {
        System.out.println("ACTIVITY_FILE_PATH: " + ACTIVITY_FILE_PATH);
        return ACTIVITY_FILE_PATH;
    }
    public static Path getSystemActivityPath() {
        System.out.println("SYSTEM_ACTIVITY_PATH: " + SYSTEM_ACTIVITY_PATH);
        return SYSTEM_ACTIVITY_PATH;
    }
    public static Path getUpdateDownloadPath() {
        System.out.println("UPDATE_DOWNLOAD_PATH: " + UPDATE_DOWNLOAD_PATH);
        return UPDATE_DOWNLOAD_PATH;
    }
}
