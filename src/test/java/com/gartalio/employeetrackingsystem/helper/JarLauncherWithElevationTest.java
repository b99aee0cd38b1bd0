/*
 * Checks that JarLauncherWithElevation.launchJarWithAdminRights can start a jar kept in a folder
 * whose path contains a space, and that each argument arrives whole, including one that itself
 * contains a space. The test builds "target/app folder" with the JavaFX jars and a small jar
 * compiled on the spot. That jar's main method writes its arguments, one per line, into the file
 * named by its first argument. The file is then compared with the arguments that were sent.
 */
package com.gartalio.employeetrackingsystem.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

class JarLauncherWithElevationTest {

    /** The app folder as the update lays it out, the JavaFX jars and a jar that writes its arguments down. */
    @Test
    void jarInAFolderWithSpacesGetsItsArgumentsWhole() throws Exception {
        Path dir = Files.createDirectories(Path.of("target", "app folder").toAbsolutePath());
        // Each class comes from a different JavaFX module (base, graphics, controls, fxml), so the
        // jar it was loaded from is copied into the folder.
        for (Class<?> type : List.of(ObservableValue.class, Node.class, Button.class, FXMLLoader.class)) {
            Path jar = Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI());
            Files.copy(jar, dir.resolve(jar.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        Path source = Files.writeString(dir.getParent().resolve("Echo.java"), "package echo; public class Echo { public static void main"
                + "(String[] a) throws Exception { java.nio.file.Files.write(java.nio.file.Path.of(a[0]), java.util.List.of(a)); } }");
        Path classes = Files.createDirectories(dir.getParent().resolve("echo"));
        // The system compiler returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), source.toString()));
        Path jar = dir.resolve("echo.jar");
        // --main-class writes the entry point into the manifest, so the jar runs on its own.
        assertEquals(0, java.util.spi.ToolProvider.findFirst("jar").orElseThrow().run(System.out, System.err,
                "--create", "--file", jar.toString(), "--main-class", "echo.Echo", "-C", classes.toString(), "echo"));
        Path written = dir.resolve("arguments written.txt");
        // Deletes any earlier output so a stale file cannot make the test pass.
        Files.deleteIfExists(written);

        List<String> arguments = List.of(written.toString(), "two words");
        assertTrue(JarLauncherWithElevation.launchJarWithAdminRights(jar.toString(), dir.toString(), arguments));
        assertEquals(arguments, Files.readAllLines(written));
    }
}
