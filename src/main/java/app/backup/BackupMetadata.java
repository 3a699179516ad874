package app.backup;

import java.io.File;
import java.util.UUID;

/**
 * Metadata of a backup archive as a {@link Comparable} object.
 */
public final class BackupMetadata implements Comparable {

    public final File archive;
    public final long creationTimestamp;
    public final int databaseSchemaVersion;
    public final String device;
    public final boolean isManual;
    public final long size;

    /**
     * The uuid is random per instance, so metadata read twice from the same archive gets different
     * uuids. It plays no part in ordering.
     */
    public final UUID uuid = UUID.randomUUID();

    public BackupMetadata(File archive, String device, long creationTimestamp, int databaseSchemaVersion,
                   boolean isManual, long size) {
        this.archive = archive;
        this.creationTimestamp = creationTimestamp;
        this.databaseSchemaVersion = databaseSchemaVersion;
        this.device = device;
        this.isManual = isManual;
        this.size = size;
    }

    /**
     * Orders backup metadata by descending {@link #creationTimestamp}, so newer backups come first.
     *
     * @param other the metadata to be compared
     * @return {@code -1} if this metadata is newer than {@code other}; {@code 0} if both have the
     * same creation timestamp; and {@code 1} if this metadata is older than {@code other}
     */
    @Override
    public int compareTo(Object other) {
        // Comparing against anything other than BackupMetadata throws ClassCastException. For
        // example, this = 2000 and other = 1000 returns -1, so this newer backup sorts first.
        final long timestamp = ((BackupMetadata) other).creationTimestamp;
        if (timestamp < creationTimestamp) {
            return -1;
        } else if (timestamp > creationTimestamp) {
            return 1;
        } else {
            // Equal timestamps compare as 0 even when the archives differ.
            return 0;
        }
    }

    /**
     * Returns the backup archive file.
     *
     * @return the backup archive file
     */
    public File getArchive() {
        return archive;
    }

    /**
     * {@link #toString()} method overridden for readability purposes.
     *
     * @return the backup metadata string representation
     */
    @Override
    public String toString() {
        return "BackupMetadata{" +
                "archive=" + archive +
                ", creationDateTime=" + creationTimestamp +
                ", databaseSchemaVersion=" + databaseSchemaVersion +
                ", device='" + device + '\'' +
                ", isManual=" + isManual +
                ", size=" + size +
                '}';
    }
}
