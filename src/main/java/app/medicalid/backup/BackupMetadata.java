/*
 * Describes one backup archive: its file, source device, creation time, size and whether it was
 * made manually. Records sort newest first.
 */
package app.medicalid.backup;

import java.io.File;
import java.util.UUID;

public final class BackupMetadata implements Comparable {
    final File archive;
    /**
     * Drawn fresh for each instance, so two records built for the same archive still carry
     * different ids.
     */
    final UUID uuid;
    final long creationDateTime;
    final String device;
    private final boolean manual;
    final long size;

    public BackupMetadata(File archive, String device, long creationDateTime, boolean manual, long size) {
        this.uuid = UUID.randomUUID();
        this.archive = archive;
        this.creationDateTime = creationDateTime;
        this.device = device;
        this.manual = manual;
        this.size = size;
    }

    @Override
    public final int compareTo(Object o) {
        long otherTime = ((BackupMetadata) o).creationDateTime;
        long ownTime = this.creationDateTime;
        if (otherTime < ownTime) {
            return -1;
        }
        return otherTime > ownTime ? 1 : 0;
    }

    @Override
    public final String toString() {
        return "BackupMetadata{archive=" + this.archive + ", creationDateTime=" + this.creationDateTime + ", device='" + this.device + "', isManual=" + this.manual + ", size=" + this.size + '}';
    }
}
