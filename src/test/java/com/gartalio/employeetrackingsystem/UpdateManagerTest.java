/*
 * Runs UpdateManager.checkAndUpdate against the test server, whose release is 0.9.0. It captures
 * System.out to find the up-to-date message and checks that no update.zip was downloaded.
 * System.out is restored in finally so a failure cannot leave later tests printing into the
 * buffer.
 */
package com.gartalio.employeetrackingsystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartalio.employeetrackingsystem.helper.FilePathProvider;
import com.gartalio.employeetrackingsystem.service.UpdateManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class UpdateManagerTest {

    @Test
    void releaseNotNewerThanThisVersionChangesNothing() throws Exception {
        TestSupport.startFx();
        TestServer.start();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            UpdateManager.checkAndUpdate();
        } finally {
            System.setOut(out);
        }

        assertTrue(printed.toString().contains("You already have the latest version."));
        assertFalse(Files.exists(FilePathProvider.getUpdateDownloadPath().resolve("update.zip")));
    }
}
