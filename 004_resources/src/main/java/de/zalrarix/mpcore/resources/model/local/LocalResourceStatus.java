/*
 * Five states a LocalResource reports through its status field.
 */
package de.zalrarix.mpcore.resources.model.local;

public enum LocalResourceStatus {

    ADVERTISED,
    ORPHANED,
    OUTDATED,
    CORRUPTED,
    UPTODATE
}
