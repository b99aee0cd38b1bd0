/*
 * Checks that SingleInstanceLock lets only one process hold a named lock at a time. The test takes
 * the lock itself, then starts a second JVM that runs this class's main method with the same name
 * and must be refused (exit 1). After the lock is released, a new second process must get it (exit
 * 0).
 */
package com.gartalio.employeetrackingsystem.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class SingleInstanceLockTest {

    private static final String LOCK_ID = "EmployeeTrackingSystemTest.lock";

    /** The second process: exit code 0 when it got the lock, 1 when it was refused. */
    public static void main(String[] args) {
        System.exit(SingleInstanceLock.acquireLock(args[0]) ? 0 : 1);
    }

    private static int secondProcessExitCode() throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The child gets this JVM's java.io.tmpdir setting and class path, so it runs this class
        // with the same temporary folder as the test.
        Process process = new ProcessBuilder(java, "-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir"),
                "-cp", System.getProperty("java.class.path"),
                SingleInstanceLockTest.class.getName(), LOCK_ID).inheritIO().start();
        return process.waitFor();
    }

    @Test
    void secondProcessCannotTakeTheLockThatTheFirstHolds() throws Exception {
        assertTrue(SingleInstanceLock.acquireLock(LOCK_ID));
        try {
            assertEquals(1, secondProcessExitCode());
        } finally {
            SingleInstanceLock.releaseLock();
        }
        assertEquals(0, secondProcessExitCode());
    }
}
