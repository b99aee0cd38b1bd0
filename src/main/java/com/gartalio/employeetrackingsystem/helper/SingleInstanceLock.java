package com.gartalio.employeetrackingsystem.helper;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Keeps one running instance of the program: an OS file lock on a file in the temporary folder,
 * held until releaseLock() or the end of the process.
 */
public class SingleInstanceLock {

    private static FileChannel channel;
    private static FileLock lock;

    /**
     * Returns false while another process (or an earlier call of this one) holds the lock on the
     * file named id.
     */
    public static synchronized boolean acquireLock(String id) {
        Path lockFile = Paths.get(System.getProperty("java.io.tmpdir"), id);
        try {
            FileChannel fileChannel = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            FileLock fileLock;
            try {
                fileLock = fileChannel.tryLock();
            } catch (OverlappingFileLockException e) {
                fileLock = null;
            }
            if (fileLock == null) {
                fileChannel.close();
                return false;
            }
            channel = fileChannel;
            lock = fileLock;
            return true;
        } catch (IOException e) {
            System.err.println("Could not take the instance lock " + lockFile + ": " + e.getMessage());
            return false;
        }
    }

    public static synchronized void releaseLock() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (channel != null) {
                channel.close();
            }
        } catch (IOException e) {
            System.err.println("Could not release the instance lock: " + e.getMessage());
        }
        lock = null;
        channel = null;
    }
}
