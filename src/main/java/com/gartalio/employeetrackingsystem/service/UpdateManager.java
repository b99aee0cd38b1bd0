/*
 * Checks a remote endpoint for a newer app version, downloads the archive and hands over to a
 * separate updater jar before exiting. checkAndUpdate reads the local version from the resource
 * bundle and fetches a JSON object with version and downloadUrl fields. It compares the two
 * versions part by part as numbers. Only a strictly newer remote version triggers the download,
 * the updater launch and System.exit, in that order.
 */
package com.gartalio.employeetrackingsystem.service;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gartalio.employeetrackingsystem.config.Session;
import com.gartalio.employeetrackingsystem.helper.AlertBoxWindow;
import com.gartalio.employeetrackingsystem.helper.FilePathProvider;
import com.gartalio.employeetrackingsystem.helper.JarLauncherWithElevation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;

public class UpdateManager {
    /**
     * All the static fields are built when the class initializes; a missing bundle key throws
     * MissingResourceException and fails that initialization.
     */
    private static ResourceBundle resourceBundle = Session.getInstance().getResourceBundle();

    private static final String ZIP_NAME = resourceBundle.getString("version.file.zip");

    private static final String domain = resourceBundle.getString("server.api.domain");
    private static final String VERSION_URL = domain+resourceBundle.getString("server.api.update");

    private static final String appDir = FilePathProvider.getUpdateDownloadPath().toString();

    public static void checkAndUpdate() throws Exception {
        String localVersion = getLocalVersion();
        JsonObject remoteInfo = getRemoteInfo();

        // Gson returns null for an absent member, so a response without version or downloadUrl
        // fails here with a NullPointerException.
        String remoteVersion = remoteInfo.get("version").getAsString();
        String downloadUrl = remoteInfo.get("downloadUrl").getAsString();

        System.out.println("Local version: " + localVersion);
        System.out.println("Remote version: " + remoteVersion);

        if (isUpdateAvailable(localVersion, remoteVersion)) {

            // The notice is posted to the JavaFX thread while the download continues on the
            // calling thread.
            Platform.runLater(() -> {
                new AlertBoxWindow("Update Available",
                        "A new version is available! Download In-process...\nAfter download app will be auto installed.").popUpWindow();
            });

            System.out.println("Update available. Downloading... "+downloadUrl);
            downloadUpdate(downloadUrl);

            runUpdater();
            // The exit runs only after runUpdater returns; if the download or the launch throws,
            // the exception propagates and the app keeps running.
            System.exit(0);
        } else {
            System.out.println("You already have the latest version.");
        }
    }

    private static String getLocalVersion()  {
        return resourceBundle.getString("version.number");
    }

    private static JsonObject getRemoteInfo() throws IOException {
        try (InputStream in = new URL(VERSION_URL).openStream();
             InputStreamReader reader = new InputStreamReader(in)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static boolean isUpdateAvailable(String local, String remote) {
        return compareVersions(remote, local) > 0;
    }

    /**
     * Splits on dots and fills missing parts with 0. For example, "1.10" against "1.2" compares 10
     * with 2 and returns 1, and "1.0" against "1" returns 0; a non-numeric part throws
     * NumberFormatException.
     */
    private static int compareVersions(String v1, String v2) {
        String[] a1 = v1.split("\\."), a2 = v2.split("\\.");
        int len = Math.max(a1.length, a2.length);
        for (int i = 0; i < len; i++) {
            int n1 = i < a1.length ? Integer.parseInt(a1[i]) : 0;
            int n2 = i < a2.length ? Integer.parseInt(a2[i]) : 0;
            if (n1 != n2) return Integer.compare(n1, n2);
        }
        return 0;
    }

    private static void downloadUpdate(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // REPLACE_EXISTING overwrites an archive left from an earlier download instead of
            // failing.
            Files.copy(in, Paths.get(appDir, ZIP_NAME), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void runUpdater() throws IOException {
        String currentDir = System.getProperty("user.dir");
        String mainJar = resourceBundle.getString("app.main.jar");
        String updateJar = resourceBundle.getString("version.file.jar");

        System.out.println("Current working directory: " + updateJar);

        // The updater receives the archive name, the download directory, the main jar name and the
        // app directory, in this order.
        List<String> arguments = List.of(ZIP_NAME, appDir, mainJar, currentDir+File.separator+"app");
        System.out.println("Jar file call: "+arguments);
        JarLauncherWithElevation.launchJarWithAdminRights(
                currentDir+File.separator+"app"+File.separator+updateJar,
                currentDir+File.separator+"app",
                arguments
        );
    }
}
