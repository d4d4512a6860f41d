/*
 * Refreshes the checksum and size of every part listed in the resources.json inventory inside a
 * repository directory. updateRepo reads the inventory with Jackson and maps each part's URL to a
 * file of the same name in that directory. It recomputes the part's checksum with the part's own
 * algorithm and measures the file's size, then writes the rebuilt inventory back over the original
 * file. Before parsing, a copy of the previous inventory is saved as resources.json.backup.
 * Failures are logged rather than thrown, and the inventory is rewritten only when every part file
 * was readable.
 */
package de.zalrarix.mpcore.resources;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.zalrarix.mpcore.resources.internal.ExternalResources;
import de.zalrarix.mpcore.resources.model.external.ExternalResource;
import de.zalrarix.mpcore.resources.model.external.ExternalResourcePart;
import de.zalrarix.mpcore.util.Checksum;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceRepoUpdater {

    private static final Logger log = LoggerFactory.getLogger(ResourceRepoUpdater.class);

    private final File repoDir;
    private final ObjectMapper mapper = new ObjectMapper();

    public ResourceRepoUpdater(File repoDir) {
        this.repoDir = repoDir;
    }

    public void updateRepo() {
        if (repoDir.isDirectory()) {
            final File inventoryFile = new File(repoDir, "resources.json");
            final File inventoryBackupFile = new File(repoDir, "resources.json.backup");
            if (inventoryFile.canRead()) {
                try {
                    // The backup is made before anything is parsed, so it keeps the previous
                    // inventory even if parsing or the final write fails.
                    Files.copy(inventoryFile.toPath(), inventoryBackupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    ArrayList<ExternalResource> newResources = new ArrayList<>();
                    ExternalResources externalResources = mapper.readValue(inventoryFile, ExternalResources.class);
                    for (ExternalResource resource : externalResources.getResources()) {
                        log.info(resource.getId() + " - " + resource.getDescription());
                        ArrayList<ExternalResourcePart> newParts = new ArrayList<>();
                        for (ExternalResourcePart part : resource.getParts()) {
                            // Only the last segment of the URL's path is used, so every part file
                            // must sit directly in the repository directory.
                            File partFile = toLocalResourcePartsFile(part.getUrl());
                            if (partFile.canRead()) {
                                Checksum checksum = new Checksum(part.getChecksumAlgorithm());
                                String checksumHexValue = checksum.hexChecksum(partFile);
                                long sizeBytes = Files.size(partFile.toPath());
                                newParts.add(new ExternalResourcePart(
                                        part.getId(),
                                        part.getUrl(),
                                        part.getChecksumAlgorithm(),
                                        checksumHexValue,
                                        sizeBytes
                                ));
                            } else {
                                // Throwing here skips the final write and leaves resources.json as
                                // it was; the catch below logs the exception.
                                throw new IOException("Cannot read part file: " + partFile);
                            }
                        }
                        // The id, description, attribution and keywords are carried over
                        // unchanged; only the parts list is rebuilt.
                        newResources.add(new ExternalResource(
                                resource.getId(),
                                resource.getDescription(),
                                resource.getAttribution(),
                                resource.getKeywords(),
                                newParts
                        ));
                    }
                    // withResources keeps the inventory's existing version string and copies the
                    // new list.
                    externalResources = externalResources.withResources(newResources);
                    mapper.writerWithDefaultPrettyPrinter().writeValue(inventoryFile, externalResources);
                } catch (Exception e) {
                    // This also catches the RuntimeException from toLocalResourcePartsFile and
                    // Jackson's read and write errors, so no exception leaves updateRepo.
                    log.error("Cannot read data from inventory file: " + inventoryFile, e);
                }
            } else {
                log.error("Cannot read inventory file: " + inventoryFile);
            }
        } else {
            log.error("Repository directory does not exist: " + repoDir);
        }
    }

    /**
     * Maps a part URL to repoDir plus the file name from its path; for example
     * "parts/v2/map.bin?x=1" gives the path "parts/v2/map.bin" and the name "map.bin", and the
     * query is dropped. A malformed URI is rethrown as an unchecked exception.
     */
    private File toLocalResourcePartsFile(String uri) {
        try {
            final String uriFilePath = (new URI(uri)).getPath();
            final String uriFileName = (new File(uriFilePath)).getName();
            return new File(repoDir, uriFileName);
        } catch (URISyntaxException e) {
            throw new RuntimeException("Could not create local resource parts", e);
        }
    }

}
