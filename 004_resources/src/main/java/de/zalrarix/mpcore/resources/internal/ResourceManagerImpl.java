/*
 * Keeps a local directory of downloadable resources in step with a JSON catalogue fetched from a
 * URL, and records their state in a JSON file in that directory. configure must run first: it
 * loads the stored record, or wipes the directory and starts empty. synchronize then merges the
 * catalogue into the record, moving entries between ADVERTISED, UPTODATE, OUTDATED, ORPHANED and
 * CORRUPTED. load downloads and checksums each part, optionally unpacking zips, and unload deletes
 * the part files. Each public operation rewrites the record and notifies the map listener. A
 * one-thread daemon scheduler can repeat synchronize plus load/unload for filtered resources, and
 * it locks the instance like the public operations do.
 */
package de.zalrarix.mpcore.resources.internal;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.zalrarix.mpcore.resources.model.ReadOnlyResourceDatabase;
import de.zalrarix.mpcore.resources.model.ResourceManager;
import de.zalrarix.mpcore.resources.model.external.ExternalResource;
import de.zalrarix.mpcore.resources.model.external.ExternalResourcePart;
import de.zalrarix.mpcore.resources.model.local.LocalResource;
import de.zalrarix.mpcore.resources.model.local.LocalResourcePart;
import de.zalrarix.mpcore.resources.model.local.LocalResourceStatus;
import de.zalrarix.mpcore.util.Checksum;
import de.zalrarix.mpcore.util.Network;
import de.zalrarix.mpcore.util.ZipUtil;
import de.zalrarix.mpcore.util.net.DownloadProgress;
import de.zalrarix.mpcore.util.net.HttpFileDownloader;
import de.zalrarix.mpcore.util.net.SilentDownloadProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements both the writable manager and the read-only view, so one instance serves both
 * interfaces.
 */
public class ResourceManagerImpl implements ResourceManager, ReadOnlyResourceDatabase {

	private static final Logger log = LoggerFactory.getLogger(ResourceManagerImpl.class);

	/**
	 * Used by the two-argument configure.
	 */
	public static final boolean DEFAULT_AUTO_DEFLATE = false;

	/**
	 * Both maps are keyed by resource id. Insertion order is kept, so the stored record and the
	 * listener see entries in catalogue and file order.
	 */
	private final Map<String, ExternalResource> externalResourcesMap = new LinkedHashMap<>();
	private final Map<String, LocalResource> localResourcesMap = new LinkedHashMap<>();

	private String externalResourcesUrl;
	/**
	 * Cached copy of the catalogue. Its last-modified time is the reference passed to the
	 * downloader on later syncs.
	 */
	private File externalResourcesFile;

	private File localResourcesDir;
	private File localResourcesFile;

	/**
	 * Stored in the record. A stored value that differs from the configured one makes
	 * loadLocalResources wipe the directory.
	 */
	private boolean autoDeflate;
	private final ObjectMapper mapper = new ObjectMapper();

	private Consumer<Map<String, LocalResource>> onResourceMapChange = null;

	private boolean configured = false;

	/**
	 * Set when unload cannot delete files, and persisted. The next loadLocalResources sees it and
	 * wipes the directory.
	 */
	private boolean corrupted = false;

	public ResourceManagerImpl() {
		// Both files live in the same directory, so their names must differ, even ignoring case.
		assert !EXTERNAL_RESOURCES_FILE_NAME.equalsIgnoreCase(LOCAL_RESOURCES_FILE_NAME) : "Identical external and "
				+ "internal resources files.";
		// Null elements inside JSON collections are read as empty values rather than null.
		mapper.setDefaultSetterInfo(JsonSetter.Value.forContentNulls(Nulls.AS_EMPTY));
	}

	public ResourceManager configure(final String externalResourcesUrl, final File localResourcesDir) {
		return configure(externalResourcesUrl, localResourcesDir, DEFAULT_AUTO_DEFLATE);
	}

	public ResourceManager configure(final String externalResourcesUrl, final File localResourcesDir,
			final boolean autoDeflate) {
		// Nothing is assigned when the directory is missing.
		if (!localResourcesDir.isDirectory()) {
			throw new RuntimeException("Local resources directory does not exist: " + localResourcesDir);
		}

		this.externalResourcesUrl = externalResourcesUrl;

		this.localResourcesDir = localResourcesDir;
		this.externalResourcesFile = new File(localResourcesDir, EXTERNAL_RESOURCES_FILE_NAME);
		this.localResourcesFile = new File(localResourcesDir, LOCAL_RESOURCES_FILE_NAME);

		this.autoDeflate = autoDeflate;

		// Set before loading, since the flag is only checked by assertions in the public
		// operations.
		this.configured = true;

		loadLocalResources();

		return this;
	}

	@Override
	public void setOnResourceMapChange(final Consumer<Map<String, LocalResource>> onResourceMapChange) {
		// The listener can be set only once. A null listener leaves the slot free for a later
		// call.
		if (this.onResourceMapChange != null) {
			throw new RuntimeException("Attempt to overwrite listener.");
		}
		this.onResourceMapChange = onResourceMapChange;
	}

	private void loadLocalResources() {
		try {
			LocalResources localResources = null;
			boolean purgeLocalResources = false;
			// Cleared first so that a reload through purgeLocalResources starts from nothing.
			localResourcesMap.clear();
			if (localResourcesFile.exists()) {
				localResources = mapper.readValue(localResourcesFile, LocalResources.class);
				// Part files stored under the other autoDeflate setting may be zips or unpacked
				// directories, so a mismatch, like the corrupted flag, discards everything.
				if (autoDeflate != localResources.isAutoDeflate() || localResources.isCorrupted()) {
					purgeLocalResources = true;
				}
			}
			if (!localResourcesFile.exists() || purgeLocalResources) {
				// This also deletes the cached catalogue file, so the next synchronize downloads
				// it without a date check.
				FileUtils.cleanDirectory(localResourcesDir);
				localResources = new LocalResources();
				corrupted = false;
			}
			localResources.getResources().forEach(r -> localResourcesMap.put(r.getId(), r));
			// Fills in missing part file paths and null statuses before the record is written
			// back.
			checkLocalResourceFiles();
			storeLocalResources();
		} catch (final Exception e) {
			log.error("Could not load local resources: " + localResourcesFile, e);
		}
	}

	/**
	 * Writes format VERSION with the current flags. The listener gets a read-only view of the live
	 * map, so later changes show through it.
	 */
	private void storeLocalResources() {
		try {
			final LocalResources localResources = new LocalResources(LocalResources.VERSION, autoDeflate,
					corrupted, localResourcesMap.values());
			mapper.writerWithDefaultPrettyPrinter().writeValue(localResourcesFile, localResources);
			if (onResourceMapChange != null) {
				onResourceMapChange.accept(Collections.unmodifiableMap(localResourcesMap));
			}
		} catch (final Exception e) {
			log.error("Could not store local resources: " + localResourcesFile, e);
		}
	}

	@Override
	public synchronized void purgeLocalResources() {
		assert configured : "Not yet configured.";
		try {
			// With the record file gone, loadLocalResources starts an empty record. The catalogue
			// map is kept, so the next synchronize re-adds every entry as ADVERTISED.
			FileUtils.cleanDirectory(localResourcesDir);
			loadLocalResources();
		} catch (final IOException e) {
			log.error("Could not purge local resources: " + localResourcesDir, e);
		}
	}

	@Override
	public synchronized void synchronize() {
		assert configured : "Not yet configured.";
		// The catalogue must be refreshed before the merge. The record is stored once at the end.
		synchronizeExternalResources();
		synchronizeLocalResources();
		storeLocalResources();
	}

	private void synchronizeExternalResources() {
		try {
			final HttpFileDownloader downloader = HttpFileDownloader.create();
			final SilentDownloadProgress downloadProgress = new SilentDownloadProgress();
			byte[] bytes;
			if (externalResourcesFile.canRead()) {
				// Only download if newer than the cached copy, otherwise use the cached copy.
				bytes = downloader.download(externalResourcesUrl, downloadProgress,
						Instant.ofEpochMilli(externalResourcesFile.lastModified()));
				// An empty result means nothing newer was delivered, so the cached copy is parsed
				// instead.
				if (bytes.length == 0) {
					bytes = FileUtils.readFileToByteArray(externalResourcesFile);
				} else {
					FileUtils.writeByteArrayToFile(externalResourcesFile, bytes);
				}
			} else {
				bytes = downloader.download(externalResourcesUrl, downloadProgress);
				// Without a cached copy, an empty result is a failure and the previous catalogue
				// map stays in use.
				if (bytes.length != 0) {
					FileUtils.writeByteArrayToFile(externalResourcesFile, bytes);
				} else {
					log.error("Cannot download external resources: " + externalResourcesUrl + " message = "
							+ downloadProgress.getMessage());
				}
			}
			if (bytes.length != 0) {
				final String externalResourcesString = new String(bytes, StandardCharsets.UTF_8);
				final ExternalResources externalResources = mapper.readValue(externalResourcesString,
						ExternalResources.class);
				// Cleared only after a successful parse, so a failed fetch or a bad JSON document
				// keeps the last catalogue.
				externalResourcesMap.clear();
				externalResources.getResources().forEach(r -> {
					// On duplicate ids the first entry wins.
					if (!externalResourcesMap.containsKey(r.getId())) {
						externalResourcesMap.put(r.getId(), r);
					} else {
						log.error("Duplicate key: " + r.getId() + ", Entry ignored.");
					}
				});
			} else {
				log.error("Could not synchronize external resources: " + externalResourcesUrl);
			}
		} catch (final Exception e) {
			log.error("Could not synchronize external resources: " + externalResourcesUrl, e);
		}
	}

	private void synchronizeLocalResources() {
		try {
			final List<String> deleteList = new ArrayList<>();
			// Iterating the key set is allowed here because replace does not change the structure
			// of the map. Removals are collected in deleteList for later.
			for (final String id : localResourcesMap.keySet()) {
				final LocalResource lr = localResourcesMap.get(id);
				if (externalResourcesMap.containsKey(id)) {
					final ExternalResource er = externalResourcesMap.get(id);
					// A changed catalogue entry replaces the local one with the new parts. Old
					// files stay, except for corrupted entries. For example, UPTODATE becomes
					// OUTDATED and is re-fetched on the next load.
					if (!isSameResource(lr, er)) {
						LocalResourceStatus newStatus = null;
						switch (lr.getStatus()) {
							case ADVERTISED:
								newStatus = LocalResourceStatus.ADVERTISED;
							break;
							case ORPHANED:
								newStatus = LocalResourceStatus.OUTDATED;
							break;
							case OUTDATED:
								newStatus = LocalResourceStatus.OUTDATED;
							break;
							case CORRUPTED:
								newStatus = LocalResourceStatus.ADVERTISED;
								// This runs before the replace, so it deletes the files listed by
								// the old entry.
								removeFiles(id);
							break;
							case UPTODATE:
								newStatus = LocalResourceStatus.OUTDATED;
							break;
						}
						localResourcesMap.replace(id, toNewLocalResource(er).withStatus(newStatus));
					}
				} else {
					// For ids missing from the catalogue, entries that were never downloaded or
					// are broken are queued for unload. Downloaded ones become ORPHANED and keep
					// their files.
					switch (lr.getStatus()) {
						case ADVERTISED:
						case CORRUPTED:
							deleteList.add(id);
						break;
						case ORPHANED:
						case OUTDATED:
						case UPTODATE:
							localResourcesMap.replace(id, lr.withStatus(LocalResourceStatus.ORPHANED));
						break;
					}
				}
			}
			// Deferred until after the loop because unload can remove map entries, which would
			// break the iteration.
			deleteList.forEach(deletedId -> unload(deletedId));
			for (final Map.Entry<String, ExternalResource> entry : externalResourcesMap.entrySet()) {
				// Only new catalogue ids are added, as ADVERTISED. Existing entries were handled
				// above.
				localResourcesMap.putIfAbsent(entry.getKey(), toNewLocalResource(entry.getValue()));
			}
		} catch (final Exception e) {
			log.error("Could not synchronize local resources: " + localResourcesFile, e);
		}
	}

	private void checkLocalResourceFiles() {
		try {
			for (final String id : localResourcesMap.keySet()) {
				final LocalResource localResource = localResourcesMap.get(id);
				final List<LocalResourcePart> newLocalResourceParts = new ArrayList<>();
				boolean newLocalResourcePartsNeeded = false;
				for (final LocalResourcePart localPart : localResource.getParts()) {
					// Records written without a file path get one derived from the part URL.
					if (localPart.getFile() != null && !localPart.getFile().getPath().isEmpty()) {
						newLocalResourceParts.add(localPart);
					} else {
						final File newFile = toLocalResourcePartsFile(localPart);
						newLocalResourceParts.add(localPart.withFile(newFile));
						newLocalResourcePartsNeeded = true;
					}
				}
				LocalResourceStatus status = localResource.getStatus();
				// The entry is replaced only when a path was added or the status was null. A null
				// status counts as UPTODATE.
				if (newLocalResourcePartsNeeded || status == null) {
					if (status == null) {
						status = LocalResourceStatus.UPTODATE;
					}
					localResourcesMap.replace(id, localResource.withParts(newLocalResourceParts).withStatus(status));
				}
			}
		} catch (final Exception e) {
			log.error("Could not check local resource files", e);
		}
	}

	private boolean isSameResource(final LocalResource localResource, final ExternalResource externalResource) {
		// Keywords are not compared, so a keyword-only change does not mark a resource OUTDATED.
		boolean result = localResource.getId().equals(externalResource.getId())
				&& localResource.getDescription().equals(externalResource.getDescription())
				&& localResource.getAttribution().equals(externalResource.getAttribution())
				&& localResource.getParts().size() == externalResource.getParts().size();
		if (result) {
			// Parts are matched by position, so reordered parts count as a change.
			for (int i = 0; i < localResource.getParts().size(); i++) {
				result &= isSameResourcePart(localResource.getParts().get(i), externalResource.getParts().get(i));
			}
		} else {
			return false;
		}
		return result;
	}

	private boolean isSameResourcePart(final LocalResourcePart localResourcePart,
			final ExternalResourcePart externalResourcePart) {
		// The local file path is not compared, because it is derived locally or points at an
		// unpacked directory.
		return localResourcePart.getId().equals(externalResourcePart.getId())
				&& localResourcePart.getUrl().equals(externalResourcePart.getUrl())
				&& localResourcePart.getChecksumAlgorithm().equals(externalResourcePart.getChecksumAlgorithm())
				&& localResourcePart.getChecksumHexValue().equals(externalResourcePart.getChecksumHexValue())
				&& localResourcePart.getSizeBytes() == externalResourcePart.getSizeBytes();
	}

	private LocalResource toNewLocalResource(final ExternalResource externalResource) {
		return new LocalResource(externalResource.getId(), externalResource.getDescription(),
				externalResource.getAttribution(), externalResource.getKeywords(),
				toLocalResourceParts(externalResource.getParts()), LocalResourceStatus.ADVERTISED);
	}

	private File toLocalResourcePartsFile(final ExternalResourcePart externalPart) {
		return toLocalResourcePartsFile(externalPart.getUrl());
	}

	private File toLocalResourcePartsFile(final LocalResourcePart localPart) {
		return toLocalResourcePartsFile(localPart.getUrl());
	}

	/**
	 * Only the last path segment is kept. A URL with path /maps/v2/tiles.zip maps to tiles.zip in
	 * the local directory, and the query is ignored. Parts with the same file name in different
	 * URLs share one local file. A path without a file name, or ending in "." or "..", is refused,
	 * since it would denote the directory itself or its parent.
	 */
	private File toLocalResourcePartsFile(final String uri) {
		try {
			// getPath decodes percent escapes, so a part URL ending in a%20b.zip maps to a local
			// file "a b.zip".
			final String uriFilePath = new URI(uri).getPath();
			final String uriFileName = new File(uriFilePath).getName();
			if (uriFileName.isEmpty() || uriFileName.equals(".") || uriFileName.equals("..")) {
				throw new RuntimeException("No file name in resource part URL: " + uri);
			}
			return new File(localResourcesDir, uriFileName);
		} catch (final URISyntaxException e) {
			// Rethrown unchecked so it can pass through the lambda in toLocalResourceParts.
			throw new RuntimeException("Could not create local resource parts", e);
		}
	}

	private List<LocalResourcePart> toLocalResourceParts(final List<ExternalResourcePart> externalParts) {
		final List<LocalResourcePart> localResourceParts = new ArrayList<>();
		externalParts.forEach(p -> localResourceParts.add(new LocalResourcePart(p.getId(), p.getUrl(),
				p.getChecksumAlgorithm(), p.getChecksumHexValue(), p.getSizeBytes(), toLocalResourcePartsFile(p))));
		return localResourceParts;
	}

	@Override
	public synchronized Map<String, LocalResource> getLocalResourcesMap() {
		assert configured : "Not yet configured.";
		// This is a read-only view of the live map, not a copy, so it keeps changing as loads and
		// syncs run.
		return Collections.unmodifiableMap(localResourcesMap);
	}

	@Override
	public synchronized void load(final String id) {
		assert configured : "Not yet configured.";
		doLoad(id, new SilentDownloadProgress());
		storeLocalResources();
	}

	@Override
	public synchronized void load(final String id, final DownloadProgress downloadProgress) {
		assert configured : "Not yet configured.";
		doLoad(id, downloadProgress);
		storeLocalResources();
	}

	@Override
	public synchronized void loadAsync(final String id, final DownloadProgress downloadProgress) {
		assert configured : "Not yet configured.";
		// The thread needs the instance lock, so it starts work only after this synchronized
		// method returns and any other locked call finishes.
		new Thread(() -> {
			synchronized (ResourceManagerImpl.this) {
				doLoad(id, downloadProgress);
				storeLocalResources();
			}
		}, "Resource loader thread").start();
	}

	/**
	 * Merges the per-part downloads of one resource into a single progress. The caller sees one
	 * total length, the sum of the catalogue part sizes, and a running byte count. For example,
	 * with parts of 100 and 50 bytes, the total is 150. After the first part ends, 20 bytes of the
	 * second report as 120.
	 */
	private static class LocalDownloadProgress implements DownloadProgress {
		private final DownloadProgress globalDownloadProgress;
		private final long totalContentLength;
		private long totalBytesTransmitted;
		private long bytesTransmitted;
		private boolean first = true;

		private boolean ok = true;
		private String message = "";

		public LocalDownloadProgress(final DownloadProgress globalDownloadProgress, final long totalContentLength) {
			this.globalDownloadProgress = globalDownloadProgress;
			this.totalContentLength = totalContentLength;
		}

		@Override
		public void setContentLength(final long contentLength) {
			// Only the first call forwards a length. Per-part lengths are ignored in favour of the
			// precomputed total.
			if (first) {
				first = false;
				totalBytesTransmitted = 0;
				globalDownloadProgress.setContentLength(totalContentLength);
			}
		}

		@Override
		public void setBytesTransmitted(final long bytesTransmitted) {
			this.bytesTransmitted = bytesTransmitted;
			globalDownloadProgress.setBytesTransmitted(totalBytesTransmitted + bytesTransmitted);
		}

		@Override
		public void setFinalTransmissionStatus(final boolean ok, final String message) {
			this.ok = ok;
			this.message = message;
			// Each finished part adds its last byte count to the offset used for the parts that
			// follow.
			totalBytesTransmitted += bytesTransmitted;
		}

		/**
		 * Final status reaches the caller only through these methods, so per-part completions do
		 * not end the caller's progress early.
		 */
		public void finalizeTransmission() {
			globalDownloadProgress.setFinalTransmissionStatus(ok, message);
		}

		public void finalizeTransmission(final boolean ok, final String message) {
			globalDownloadProgress.setFinalTransmissionStatus(ok, message);
		}
	}

	private void doLoad(final String id, final DownloadProgress downloadProgress) {
		// Unknown ids are ignored. ORPHANED and UPTODATE entries are left as they are.
		final LocalResource resource = localResourcesMap.get(id);
		if (resource != null) {
			switch (resource.getStatus()) {
				case ORPHANED:
				case UPTODATE:
				break;

				default:
					boolean ok = true;
					// A copy, so parts can point at unpacked directories without touching the
					// stored entry until success.
					final List<LocalResourcePart> parts = new ArrayList<>(resource.getParts());
					final long totalContentLength = parts.stream().mapToLong(p -> p.getSizeBytes()).sum();
					final LocalDownloadProgress localDownloadProgress = new LocalDownloadProgress(downloadProgress,
							totalContentLength);
					for (int i = 0; i < parts.size(); i++) {
						final LocalResourcePart part = parts.get(i);
						try {
							// Opening the stream truncates any existing file. The checksum below
							// runs after the stream is closed.
							try (FileOutputStream fos = new FileOutputStream(part.getFile())) {
								final HttpFileDownloader downloader = HttpFileDownloader.create();
								// A false result means failure. The break skips the remaining
								// parts.
								if (!downloader.download(part.getUrl(), fos, localDownloadProgress)) {
									final String message = "Could not download: " + part.getUrl();
									log.error(message);
									ok = false;
									localDownloadProgress.finalizeTransmission(ok, message);
									break;
								}
							} catch (final Exception e) {
								final String message = "Could not download: " + part.getUrl();
								log.error(message, e);
								ok = false;
								localDownloadProgress.finalizeTransmission(ok, message);
								break;
							}
							final Checksum checksum = new Checksum(part.getChecksumAlgorithm());
							if (!checksum.verifyHexChecksum(part.getFile(), part.getChecksumHexValue())) {
								final String message = "Wrong checksum: " + part.getUrl() + " "
										+ "Should be: " + part.getChecksumHexValue() + " but was: "
										+ checksum.hexChecksum(part.getFile());
								log.error(message);
								ok = false;
								localDownloadProgress.finalizeTransmission(ok, message);
								break;
							}
							// For example, tiles.zip is unpacked into its own directory and must
							// yield a directory named tiles. The archive is then deleted and the
							// part points at the directory.
							if (autoDeflate && part.getFile().getName().endsWith(".zip")) {
								// Handle zip.
								final File rootDestinationDir = part.getFile().getParentFile();
								final File newPartFile = new File(rootDestinationDir, part.getFile().getName()
										.substring(0, part.getFile().getName().lastIndexOf('.')));
								// An earlier unpacked directory is deleted first, so no files from
								// a previous version remain.
								if (newPartFile.exists()) {
									FileUtils.forceDelete(newPartFile);
								}
								ZipUtil.unzip(part.getFile(), rootDestinationDir, false);
								// An archive without a top-level directory matching its own name
								// is treated as a failed load.
								if (!newPartFile.isDirectory()) {
									final String message = "Could not unzip: " + part.getUrl();
									log.error(message);
									ok = false;
									localDownloadProgress.finalizeTransmission(ok, message);
									break;
								}
								FileUtils.forceDelete(part.getFile());
								parts.set(i, part.withFile(newPartFile));
							}
						} catch (final Exception e) {
							final String message = "Could not load resource part: " + part.getUrl();
							log.error(message, e);
							ok = false;
							localDownloadProgress.finalizeTransmission(ok, message);
							break;
						}
					}
					// Success stores the updated parts as UPTODATE. Failure deletes the files the
					// stored entry lists and marks it CORRUPTED.
					if (ok) {
						localDownloadProgress.finalizeTransmission();
						localResourcesMap.replace(id, resource.withParts(parts).withStatus(LocalResourceStatus.UPTODATE));
					} else {
						removeFiles(id);
						localResourcesMap.replace(id, resource.withStatus(LocalResourceStatus.CORRUPTED));
					}
				break;
			}
		}
	}

	@Override
	public synchronized void unload(final String id) {
		assert configured : "Not yet configured.";
		doUnload(id);
		storeLocalResources();
	}

	/**
	 * Deletes the files and resets part paths to the URL-derived file, which undoes unpacked
	 * directory paths. ORPHANED entries are dropped and the others return to ADVERTISED.
	 */
	private void doUnload(final String id) {
		final LocalResource resource = localResourcesMap.get(id);
		if (resource != null) {
			boolean ok = removeFiles(id);
			final List<LocalResourcePart> parts = new ArrayList<>(resource.getParts());
			for (int i = 0; i < parts.size(); i++) {
				final LocalResourcePart part = parts.get(i);
				try {
					parts.set(i, part.withFile(toLocalResourcePartsFile(part)));
				} catch (final Exception e) {
					log.error("Could not unload resource part: " + part.getUrl(), e);
					ok = false;
					break;
				}
			}
			if (ok) {
				if (resource.getStatus() == LocalResourceStatus.ORPHANED) {
					localResourcesMap.remove(id);
				} else {
					localResourcesMap.replace(id,
							resource.withParts(parts).withStatus(LocalResourceStatus.ADVERTISED));
				}
			} else {
				// If deletion failed, the entry stays as CORRUPTED only while the catalogue still
				// lists it. The corrupted flag makes the next loadLocalResources wipe the
				// directory.
				if (externalResourcesMap.containsKey(id)) {
					localResourcesMap.replace(id, resource.withStatus(LocalResourceStatus.CORRUPTED));
				} else {
					localResourcesMap.remove(id);
				}
				corrupted = true;
			}
		}
	}

	/**
	 * Tries every part even after a failure. Returns false for an unknown id or when any file
	 * still exists after deletion.
	 */
	private boolean removeFiles(final String id) {
		final LocalResource resource = localResourcesMap.get(id);
		if (resource != null) {
			boolean ok = true;
			for (final LocalResourcePart part : resource.getParts()) {
				try {
					if (part.getFile().exists()) {
						FileUtils.forceDelete(part.getFile());
					}
					// The file is checked again after deletion, so a file that is still there
					// counts as a failure even without an exception.
					if (part.getFile().exists()) {
						ok = false;
					}
				} catch (final Exception e) {
					log.error("Could not unload resource part: " + part.getFile(), e);
					ok = false;
				}
			}
			return ok;
		}
		return false;
	}

	/**
	 * Each instance gets one scheduler thread. The thread is a daemon, so it does not keep the JVM
	 * alive.
	 */
	private final ScheduledThreadPoolExecutor executor;
	{
		ThreadFactory threadFactory = new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				Thread t = Executors.defaultThreadFactory().newThread(r);
				t.setName(ResourceManagerImpl.class.getSimpleName() + "-Worker" + (++instanceCounter));
				t.setDaemon(true);
				return t;
			}
		};

		executor = new ScheduledThreadPoolExecutor(1, threadFactory);
		// Cancelled tasks are taken out of the queue at once.
		executor.setRemoveOnCancelPolicy(true);
	}

	private static int instanceCounter = 0;

	private ScheduledFuture<?> scheduledFuture;

	private Predicate<LocalResource> updateFilter = null;
	private Runnable onChange = null;

	@Override
	public void silentlyAutoUpdateResources(long checkIntervalSeconds, final Predicate<LocalResource> updateFilter,
			final Runnable onChange) {
		// The filter and callback are replaced on every call. A task already running keeps its
		// original interval.
		this.updateFilter = updateFilter;
		this.onChange = onChange;
		if (checkIntervalSeconds > 0) {
			if (scheduledFuture == null || scheduledFuture.isDone()) {
				// The first check runs immediately, and the next one runs the given number of
				// seconds after each run ends.
				scheduledFuture = executor.scheduleWithFixedDelay(() -> doUpdateResources(), 0, checkIntervalSeconds,
						TimeUnit.SECONDS);
			}
		} else {
			throw new RuntimeException("Check interval must be greater than zero.");
		}
	}

	private void doUpdateResources() {
		try {
			if (Network.isConnected()) {
				synchronize();
				boolean change = false;
				final List<LocalResource> values;
				// The values are copied under the lock because the map is live. Each load or
				// unload below then takes the lock on its own.
				synchronized (this) {
					values = new ArrayList<>(getLocalResourcesMap().values());
				}
				for (final LocalResource localResource : values) {
					// A null filter selects every resource.
					if (updateFilter != null) {
						if (!updateFilter.test(localResource)) {
							continue;
						}
					}
					switch (localResource.getStatus()) {
						case ADVERTISED:
							load(localResource.getId(), new SilentDownloadProgress());
							change = true;
						break;

						case ORPHANED:
							unload(localResource.getId());
							change = true;
						break;

						case CORRUPTED:
						case OUTDATED:
							// Unloading first resets paths and sets the status to ADVERTISED, so
							// the load that follows downloads again.
							unload(localResource.getId());
							load(localResource.getId(), new SilentDownloadProgress());
							change = true;
						break;

						default:
						break;
					}
				}
				// The callback runs when any action was attempted, even if that action failed.
				if (change && onChange != null) {
					onChange.run();
				}
			}
		} catch (final Exception e) {
			log.error("Updating resources failed.", e);
		}
	}
}
