package de.zalrarix.mpcore.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    private ZipUtil() {
    }

    /**
     * Extracts every entry of the archive under destinationDir, folders included.
     *
     * @param flatten false keeps the archive's paths, so tiles/a.png lands in destinationDir/tiles;
     *                true drops the folders and writes every file straight into destinationDir
     */
    public static void unzip(File zip, File destinationDir, boolean flatten) throws IOException {
        Path root = destinationDir.toPath();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (flatten && entry.isDirectory()) {
                    continue;
                }
                String name = flatten ? new File(entry.getName()).getName() : entry.getName();
                Path target = root.resolve(name);
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
