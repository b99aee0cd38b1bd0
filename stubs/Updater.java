/*
 * Stand-in for the updater, a separate program of the installed app that can't be had here.
 * Run as: java -jar app/updater.jar <zip> <download folder> <main jar> <app folder>
 * It unpacks <download folder>/<zip> into <app folder> and prints each file it replaced or added.
 */
package updater;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Updater {

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("Usage: java -jar updater.jar <zip> <download folder> <main jar> <app folder>");
            System.exit(2);
        }
        Path zip = Paths.get(args[1], args[0]);
        Path appFolder = Paths.get(args[3]).toAbsolutePath().normalize();
        System.out.println("Updating " + appFolder + " (main jar " + args[2] + ") from " + zip);
        try (InputStream in = Files.newInputStream(zip); ZipInputStream entries = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
                Path target = appFolder.resolve(entry.getName()).normalize();
                if (!target.startsWith(appFolder)) {
                    throw new IOException("Entry outside the app folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                boolean replaced = Files.exists(target);
                Files.createDirectories(target.getParent());
                Files.copy(entries, target, StandardCopyOption.REPLACE_EXISTING);
                System.out.println((replaced ? "replaced " : "added ") + appFolder.relativize(target));
            }
        }
        System.out.println("Update installed.");
    }
}
