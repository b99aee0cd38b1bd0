/*
 * Starts a jar in a new JVM with elevated rights, adding the JavaFX controls and fxml modules from
 * the given module path. launchJarWithAdminRights picks a branch by OS name. On Windows it writes
 * a batch file and a VBScript into the update download directory and runs the script through
 * cscript, returning true as soon as that process starts. On macOS and Linux it builds one quoted
 * command line and runs it through osascript or sudo, waits for the process, and returns true only
 * for exit code 0. An IOException in any branch yields false.
 */
package com.gartalio.employeetrackingsystem.helper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class JarLauncherWithElevation {

    public static boolean launchJarWithAdminRights(String jarPath, String modulePath, List<String> args) {
        String os = System.getProperty("os.name").toLowerCase();

        // The new JVM is the one running this code, taken from java.home, with java.exe on Windows
        // and java elsewhere.
        String javaExec = os.contains("win") ? "java.exe" : "java";
        String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + javaExec;

        // Modules to add
        String modules = "javafx.controls,javafx.fxml";

        try {
            // Branches are tried in the order Windows, macOS, Linux; any other OS name prints a
            // message and returns false.
            if (os.contains("win")) {
                return runAsAdminWindows(javaBin, jarPath, modulePath, args, modules);
            } else if (os.contains("mac")) {
                return runAsRootMac(javaBin, jarPath, modulePath, args, modules);
            } else if (os.contains("linux")) {
                return runAsRootLinux(javaBin, jarPath, modulePath, args, modules);
            } else {
                System.err.println("Unsupported OS: " + os);
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean runAsAdminWindows(String javaBin, String jarPath, String modulePath,
                                            List<String> appArgs, String modules) {
        try {
            // Both script files are written into the update download directory and overwritten on
            // each call; their paths are joined with a forward slash.
            String batFilePath = FilePathProvider.getUpdateDownloadPath().toString()+"/launch_admin.bat";
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(batFilePath))) {
                writer.write("@echo off");
                writer.newLine();

                // Build command with module path and modules
                StringBuilder command = new StringBuilder();
                // The batch line has the form "<java>" --module-path "<mp>" --add-modules
                // javafx.controls,javafx.fxml -jar "<jar>", followed by each argument in double
                // quotes and a trailing space.
                command.append("\"").append(javaBin).append("\" ");
                command.append("--module-path \"").append(modulePath).append("\" ");
                command.append("--add-modules ").append(modules).append(" ");
                command.append("-jar \"").append(jarPath).append("\" ");

                for (String arg : appArgs) {
                    command.append("\"").append(arg).append("\" ");
                }
                writer.write(command.toString());
            }

            // Create VBS script
            String vbsFilePath =  FilePathProvider.getUpdateDownloadPath().toString()+"/elevate.vbs";
            // The script shows an OK/Cancel popup. OK runs the batch file through ShellExecute
            // with the runas verb, which raises the UAC prompt, and Cancel ends the script with
            // exit code 1.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(vbsFilePath))) {
                writer.write("Set UAC = CreateObject(\"Shell.Application\")");
                writer.newLine();
                writer.write("Set WshShell = CreateObject(\"WScript.Shell\")"); // For popup
                writer.newLine();
                writer.newLine();
                writer.write("' Show custom message before UAC");
                writer.newLine();
                writer.write("message = \"Trackivo requires administrator privileges to update application files. Click OK to continue with the UAC prompt.\"");
                writer.newLine();
                writer.write("title = \"Administrator Rights Required\"");
                writer.newLine();
                writer.write("result = WshShell.Popup(message, 0, title, 64 + 1) ' OK/Cancel buttons with info icon");
                writer.newLine();
                writer.newLine();
                writer.write("If result = 1 Then ' OK clicked");
                writer.newLine();
                writer.write("    UAC.ShellExecute \"" + batFilePath.replace("\\", "\\\\") + "\", \"\", \"\", \"runas\", 1");
                writer.newLine();
                writer.write("Else");
                writer.newLine();
                writer.write("    WScript.Quit(1)");
                writer.newLine();
                writer.write("End If");
            }


            // Run VBS to trigger UAC
            Runtime.getRuntime().exec(new String[]{"cscript.exe", "//Nologo", vbsFilePath});
            // true only means cscript was started; neither the user's answer nor the batch result
            // is waited for.
            return true;
        } catch (IOException e) {
            System.err.println("Failed to execute with admin rights: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    private static boolean runAsRootMac(String javaBin, String jarPath, String modulePath,
                                        List<String> args, String modules) throws IOException {
        StringBuilder cmdBuilder = new StringBuilder();

        // Properly quote the java executable
        cmdBuilder.append("\"").append(javaBin).append("\"");

        // Unlike the Windows branch, module path and modules are each left out when null or empty.
        if (modulePath != null && !modulePath.isEmpty()) {
            cmdBuilder.append(" --module-path \"").append(modulePath).append("\"");
        }
        if (modules != null && !modules.isEmpty()) {
            cmdBuilder.append(" --add-modules ").append(modules);
        }

        // Properly quote the JAR file path
        cmdBuilder.append(" -jar \"").append(jarPath).append("\"");

        // The updater's arguments follow the jar, each quoted, as in the Windows branch.
        if (args != null && !args.isEmpty()) {
            for (String arg : args) {
                cmdBuilder.append(" \"").append(arg).append("\"");
            }
        }

        String fullCommand = cmdBuilder.toString();

        String os = System.getProperty("os.name").toLowerCase();

        ProcessBuilder pb;
        // For a mac name, the whole command is embedded in an AppleScript do shell script string,
        // with every double quote escaped as \" so that it stays inside that string.
        if (os.contains("mac")) {
            // Use AppleScript to request admin privileges for macOS
            String[] appleScriptCmd = {
                    "osascript",
                    "-e",
                    "do shell script \"" + fullCommand.replace("\"", "\\\"") + "\" with administrator privileges"
            };
            pb = new ProcessBuilder(appleScriptCmd);
        } else {
            // Otherwise, use sudo
            pb = new ProcessBuilder("sudo", "sh", "-c", fullCommand);
        }
        // The child shares this process's console, so prompts such as a sudo password request and
        // the jar's output appear there.
        pb.inheritIO();
        Process process = pb.start();

        try {
            // Blocks the caller until the elevated process exits; an interrupt restores the
            // interrupt flag and reports failure.
            int exitCode = process.waitFor();
            return exitCode == 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static boolean runAsRootLinux(String javaBin, String jarPath, String modulePath,
                                          List<String> args, String modules) throws IOException {
        StringBuilder cmdBuilder = new StringBuilder();

        // Properly quote the java executable
        cmdBuilder.append("\"").append(javaBin).append("\"");

        if (modulePath != null && !modulePath.isEmpty()) {
            cmdBuilder.append(" --module-path \"").append(modulePath).append("\"");
        }
        if (modules != null && !modules.isEmpty()) {
            cmdBuilder.append(" --add-modules ").append(modules);
        }

        // Properly quote the JAR file path
        cmdBuilder.append(" -jar \"").append(jarPath).append("\"");

        // The updater's arguments follow the jar, each quoted, as in the Windows branch.
        if (args != null && !args.isEmpty()) {
            for (String arg : args) {
                cmdBuilder.append(" \"").append(arg).append("\"");
            }
        }

        String fullCommand = cmdBuilder.toString();

        // sh -c parses the single command string, so the quotes keep paths that contain spaces as
        // one argument.
        ProcessBuilder pb = new ProcessBuilder("sudo", "sh", "-c", fullCommand);
        pb.inheritIO();
        Process process = pb.start();

        try {
            int exitCode = process.waitFor();
            return exitCode == 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
