/*
 * Tests the resource manager end to end against an in-process HTTP server on a loopback port
 * chosen by the system. The server serves byte arrays from a map and answers a conditional request
 * with 304 unless the path was published again since it was last served. Each test publishes parts
 * with their SHA-256 checksums and a catalog JSON built from them, creates a manager over a fresh
 * temporary directory and synchronizes it. It then loads or unloads resources and checks their
 * statuses, the files on disk and the requests made. JUnit creates a new instance per test, so
 * each test gets its own server, maps and directory.
 */
package de.zalrarix.mpcore.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import de.zalrarix.mpcore.boot.injection.InjectorContext;
import de.zalrarix.mpcore.resources.internal.ExternalResources;
import de.zalrarix.mpcore.resources.internal.LocalResources;
import de.zalrarix.mpcore.resources.internal.ResourceService;
import de.zalrarix.mpcore.resources.model.ReadOnlyResourceDatabase;
import de.zalrarix.mpcore.resources.model.ResourceManager;
import de.zalrarix.mpcore.resources.model.external.ExternalResource;
import de.zalrarix.mpcore.resources.model.external.ExternalResourcePart;
import de.zalrarix.mpcore.resources.model.local.LocalResource;
import de.zalrarix.mpcore.resources.model.local.LocalResourceStatus;
import de.zalrarix.mpcore.util.Checksum;
import de.zalrarix.mpcore.util.net.DownloadProgress;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Test;

public class ResourcesTest {

    /**
     * Serializes both the catalog that is served and the local record file that one test writes
     * directly.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /** Paths changed since they were last served; a conditional request for any other gets 304. */
    private final Set<String> changed = ConcurrentHashMap.newKeySet();
    /**
     * Records every path the server sees, with a suffix for conditional requests, so a test can
     * assert the exact requests a synchronize makes.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Field initializers run in declaration order. The server must start here, before base reads
     * its port.
     */
    private final HttpServer server = startServer();
    private final String base = "http://127.0.0.1:" + server.getAddress().getPort();
    private final File dir = newDir();

    private HttpServer startServer() {
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            httpServer.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                boolean conditional = exchange.getRequestHeaders().containsKey("If-Modified-Since");
                requests.add(path + (conditional ? " if-modified-since" : ""));
                byte[] body = served.get(path);
                // An unknown path gets 404. A conditional request for a path not published again
                // since its last delivery gets 304. Length -1 means the response has no body.
                if (body == null || (conditional && !changed.contains(path))) {
                    exchange.sendResponseHeaders(body == null ? 404 : 304, -1);
                } else {
                    // Clearing the mark means the next conditional request for this path gets 304
                    // until serve publishes it again.
                    changed.remove(path);
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            httpServer.start();
            return httpServer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static File newDir() {
        try {
            return Files.createTempDirectory("resources").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(String path, byte[] body) {
        served.put(path, body);
        // Marking the path as changed makes the next conditional request fetch the new bytes
        // instead of getting 304.
        changed.add(path);
    }

    private ExternalResourcePart part(String name, byte[] data) throws Exception {
        serve("/files/" + name, data);
        String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        // The checksum is upper-cased, while Checksum produces lower-case hex, so the test also
        // covers comparing hex values across cases.
        return new ExternalResourcePart(name, base + "/files/" + name, "SHA-256", sha.toUpperCase(), data.length);
    }

    private static ExternalResource resource(String id, ExternalResourcePart... parts) {
        return new ExternalResource(id, "about " + id, "by us", List.of("map"), List.of(parts));
    }

    private void catalog(ExternalResource... resources) throws Exception {
        serve("/resources.json", mapper.writeValueAsBytes(new ExternalResources("1.0.0", List.of(resources))));
    }

    private LocalResourceStatus status(ResourceManager manager, String id) {
        LocalResource resource = manager.getLocalResourcesMap().get(id);
        // Returns null when the manager has no entry for the id, which the unload checks rely on.
        return resource == null ? null : resource.getStatus();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms intervals, about 10 seconds. It then checks once more, so
        // a timeout fails the test instead of passing silently.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Keeps the last values that a load reports. */
    private static class RecordedProgress implements DownloadProgress {
        /**
         * These fields are volatile because an asynchronous load reports from another thread than
         * the one that asserts.
         */
        volatile long contentLength;
        volatile long bytesTransmitted;
        volatile boolean ok;

        @Override
        public void setContentLength(long contentLength) {
            this.contentLength = contentLength;
        }

        @Override
        public void setBytesTransmitted(long bytesTransmitted) {
            this.bytesTransmitted = bytesTransmitted;
        }

        @Override
        public void setFinalTransmissionStatus(boolean ok, String message) {
            this.ok = ok;
        }
    }

    private static byte[] zip(String name, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // The archive holds a directory entry and a file inside it, so unpacking must recreate
            // the tiles folder.
            out.putNextEntry(new ZipEntry("tiles/"));
            out.putNextEntry(new ZipEntry("tiles/" + name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void createKeepsOrPurgesTheDirectory() throws Exception {
        // Creating over a directory that does not exist throws. Creating over an existing one
        // writes the record file.
        assertThrows(RuntimeException.class, () -> ResourceManager.create(base + "/resources.json", new File(dir, "missing")));
        ResourceManager.create(base + "/resources.json", dir);
        File record = new File(dir, ResourceManager.LOCAL_RESOURCES_FILE_NAME);
        assertTrue(record.isFile());

        File stray = new File(dir, "stray.bin");
        Files.write(stray.toPath(), new byte[] {1});
        // With the purge flag false the stray file survives; with it true everything else in the
        // directory is removed.
        ResourceManager.create(base + "/resources.json", dir, false);
        assertTrue(stray.exists());
        ResourceManager.create(base + "/resources.json", dir, true);
        assertFalse(stray.exists());

        Files.write(stray.toPath(), new byte[] {1});
        // The record file now holds a LocalResources with both flags set; purging still removes
        // the stray file.
        mapper.writeValue(record, new LocalResources().withAutoDeflate(true).withCorrupted(true));
        ResourceManager.create(base + "/resources.json", dir, true);
        assertFalse(stray.exists());
    }

    @Test
    public void synchronizeFollowsTheCatalog() throws Exception {
        ExternalResourcePart a1 = part("a.bin", new byte[] {1, 2, 3});
        // The catalog lists A twice. The expected key order A, B, C and A's part a.bin show that
        // the first entry with an id wins.
        catalog(resource("A", a1), resource("B", part("b.bin", new byte[] {4})), resource("C", part("c.bin", new byte[] {5})),
                resource("A", part("other.bin", new byte[] {6})));
        ResourceManager manager = ResourceManager.create(base + "/resources.json", dir);
        manager.synchronize();
        assertEquals(List.of("A", "B", "C"), new ArrayList<>(manager.getLocalResourcesMap().keySet()));
        assertEquals("a.bin", manager.getLocalResourcesMap().get("A").getParts().get(0).getId());
        // A catalog entry that was never loaded has the status ADVERTISED.
        assertEquals(LocalResourceStatus.ADVERTISED, status(manager, "C"));
        manager.load("A");
        manager.load("B");
        assertEquals(LocalResourceStatus.UPTODATE, status(manager, "A"));

        requests.clear();
        manager.synchronize();
        // The catalog has not been published again since the last synchronize, so the only request
        // is the conditional catalog fetch, which gets 304. A's status stays as it was.
        assertEquals(List.of("/resources.json if-modified-since"), requests);
        assertEquals(LocalResourceStatus.UPTODATE, status(manager, "A"));

        catalog(resource("A", part("a.bin", new byte[] {7, 7})));
        manager.synchronize();
        // A's part now has other bytes, so A is OUTDATED. B is gone from the catalog, so B is
        // ORPHANED.
        assertEquals(LocalResourceStatus.OUTDATED, status(manager, "A"));
        assertEquals(LocalResourceStatus.ORPHANED, status(manager, "B"));
        // Unloading returns an advertised entry to ADVERTISED; only an orphaned one is removed.
        assertEquals(LocalResourceStatus.ADVERTISED, status(manager, "C"));
        File b = manager.getLocalResourcesMap().get("B").getParts().get(0).getFile();
        // An orphaned resource keeps its file until it is unloaded.
        assertTrue(b.exists());

        // Unloading the orphaned B removes both its entry and its file, while A stays in the
        // catalog and only returns to ADVERTISED.
        manager.unload("B");
        assertEquals(null, status(manager, "B"));
        assertFalse(b.exists());
        manager.unload("A");
        assertEquals(LocalResourceStatus.ADVERTISED, status(manager, "A"));
        assertFalse(new File(dir, "a.bin").exists());
    }

    @Test
    public void loadVerifiesChecksumsAndUnpacksArchives() throws Exception {
        ExternalResourcePart tiles = part("tiles.zip", zip("a.txt", "tile"));
        ExternalResourcePart readme = part("readme.txt", "hello".getBytes(StandardCharsets.UTF_8));
        // bad points at the real readme bytes, but its checksum "00" cannot match. missing points
        // at a path the server answers with 404. noName's URL path is just "/".
        ExternalResourcePart bad = new ExternalResourcePart("bad", base + "/files/readme.txt", "SHA-256", "00", 5);
        ExternalResourcePart missing = new ExternalResourcePart("missing", base + "/files/gone.bin", "SHA-256", "00", 5);
        ExternalResourcePart noName = new ExternalResourcePart("noName", base + "/", "SHA-256", "00", 5);
        catalog(resource("Z", tiles, readme), resource("W", bad), resource("M", missing), resource("E", noName));
        // Purging on create removes files that earlier tests may have left in the directory.
        ResourceManager manager = ResourceManager.create(base + "/resources.json", dir, true);
        manager.synchronize();

        RecordedProgress progress = new RecordedProgress();
        manager.load("Z", progress);
        assertEquals(LocalResourceStatus.UPTODATE, status(manager, "Z"));
        // Progress covers the whole resource: the announced length and the bytes received are
        // summed over both parts, the archive plus the 5 bytes of "hello".
        assertEquals(tiles.getSizeBytes() + 5, progress.contentLength);
        assertEquals(tiles.getSizeBytes() + 5, progress.bytesTransmitted);
        assertTrue(progress.ok);
        File tilesDir = new File(dir, "tiles");
        // After unpacking, the archive part's file is the extracted tiles directory, and the
        // downloaded zip is deleted.
        assertEquals(tilesDir, manager.getLocalResourcesMap().get("Z").getParts().get(0).getFile());
        assertEquals("tile", Files.readString(new File(tilesDir, "a.txt").toPath()));
        assertFalse(new File(dir, "tiles.zip").exists());

        manager.load("W", progress);
        // The checksum mismatch marks W as CORRUPTED, and no readme.txt is left in the directory.
        assertEquals(LocalResourceStatus.CORRUPTED, status(manager, "W"));
        assertFalse(new File(dir, "readme.txt").exists());
        assertFalse(progress.ok);
        manager.load("M");
        // A 404 also ends in CORRUPTED, and no partial gone.bin remains.
        assertEquals(LocalResourceStatus.CORRUPTED, status(manager, "M"));
        assertFalse(new File(dir, "gone.bin").exists());
        // A part URL without a file name maps to no file, so loading it cannot delete the directory.
        manager.load("E");
        assertEquals("tile", Files.readString(new File(tilesDir, "a.txt").toPath()));
    }

    @Test
    public void loadAsyncThenPurge() throws Exception {
        catalog(resource("A", part("a.bin", new byte[] {1, 2, 3})));
        ResourceManager manager = ResourceManager.create(base + "/resources.json", dir);
        manager.synchronize();
        RecordedProgress progress = new RecordedProgress();
        // loadAsync returns before the download ends, so the test polls the status instead of
        // checking it at once.
        manager.loadAsync("A", progress);
        await(() -> status(manager, "A") == LocalResourceStatus.UPTODATE);
        assertTrue(progress.ok);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dir, "a.bin").toPath()));

        manager.purgeLocalResources();
        assertTrue(manager.getLocalResourcesMap().isEmpty());
        // Purging empties the map and deletes every file except the record file.
        assertEquals(List.of(ResourceManager.LOCAL_RESOURCES_FILE_NAME), List.of(dir.list()));
    }

    @Test
    public void autoUpdateLoadsWhatTheFilterPicksAndReportsChanges() throws Exception {
        catalog(resource("A", part("a.bin", new byte[] {1})), resource("B", part("b.bin", new byte[] {2})));
        ResourceManager manager = ResourceManager.create(base + "/resources.json", dir);
        List<Map<String, LocalResource>> changes = new CopyOnWriteArrayList<>();
        manager.setOnResourceMapChange(changes::add);
        // A second listener is rejected, and so is an update interval of 0.
        assertThrows(RuntimeException.class, () -> manager.setOnResourceMapChange(changes::add));
        assertThrows(RuntimeException.class, () -> manager.silentlyAutoUpdateResources(0, r -> true, () -> { }));

        CountDownLatch updated = new CountDownLatch(1);
        // The filter picks only A. The latch is counted down after the first update round, so the
        // test waits on it and not on the interval of 3600.
        manager.silentlyAutoUpdateResources(3600, r -> r.getId().equals("A"), updated::countDown);
        assertTrue(updated.await(10, TimeUnit.SECONDS));
        assertEquals(LocalResourceStatus.UPTODATE, status(manager, "A"));
        assertEquals(LocalResourceStatus.ADVERTISED, status(manager, "B"));
        assertFalse(changes.isEmpty());
        // The last map passed to the listener already shows A as UPTODATE.
        assertEquals(LocalResourceStatus.UPTODATE, changes.get(changes.size() - 1).get("A").getStatus());
    }

    @Test
    public void oneManagerPerInjectorContext() {
        InjectorContext context = new InjectorContext();
        ReadOnlyResourceDatabase database = ReadOnlyResourceDatabase.get(context);
        // Both lookups go through the same InjectorContext, so they share one instance; a new
        // context creates a separate one.
        assertSame(database, ResourceService.getManagerInstance(context));
        assertNotSame(database, ReadOnlyResourceDatabase.get(new InjectorContext()));
    }

    @Test
    public void repoUpdaterRewritesChecksumsAndSizes() throws Exception {
        byte[] data = "tile data".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(dir, "a.bin").toPath(), data);
        File inventory = new File(dir, "resources.json");
        // The catalog entry holds a wrong checksum and size. The part's URL ends in a.bin, the
        // name of the local file the updater reads.
        ExternalResourcePart stale = new ExternalResourcePart("a", "https://example.org/x/a.bin", "SHA-256", "00", 1);
        mapper.writeValue(inventory, new ExternalResources("1.0.0", List.of(resource("A", stale))));
        byte[] before = Files.readAllBytes(inventory.toPath());

        new ResourceRepoUpdater(dir).updateRepo();
        ExternalResourcePart updated = mapper.readValue(inventory, ExternalResources.class).getResources().get(0).getParts().get(0);
        assertEquals(new Checksum("SHA-256").hexChecksum(new File(dir, "a.bin")), updated.getChecksumHexValue());
        assertEquals(data.length, updated.getSizeBytes());
        // Before rewriting, the updater saves the inventory unchanged as resources.json.backup.
        assertArrayEquals(before, Files.readAllBytes(new File(dir, "resources.json.backup").toPath()));

        Files.delete(new File(dir, "a.bin").toPath());
        byte[] after = Files.readAllBytes(inventory.toPath());
        new ResourceRepoUpdater(dir).updateRepo();
        // Once a.bin is gone, the updater leaves the inventory byte for byte as it was.
        assertArrayEquals(after, Files.readAllBytes(inventory.toPath()));
    }
}
