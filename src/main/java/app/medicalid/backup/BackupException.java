/*
 * Checked exception for backup operations, optionally wrapping a cause.
 */
package app.medicalid.backup;

public class BackupException
        extends Exception {
    public BackupException() {
        super();
    }

    public BackupException(Throwable throwable) {
        super(throwable);
    }
}
