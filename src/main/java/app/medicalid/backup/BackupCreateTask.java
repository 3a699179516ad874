/*
 * Creates a new backup archive on a background thread and reads its metadata back, leaving list
 * insertion and the error toast to BackupInsertTask.
 */
package app.medicalid.backup;

import android.content.Context;

import app.medicalid.R;

import b.a.a_2;

import java.io.File;

/**
 * AsyncTask that creates a backup in the background.
 */
public class BackupCreateTask extends BackupInsertTask {
    public BackupCreateTask(Context context, BackupManager backupManager, BackupAdapter adapter) {
        super(context, backupManager, adapter, R.string.backup_creation_error);
    }

    /**
     * isManual[0] is recorded in the archive's metadata; any failure is logged and returns null,
     * which shows the creation error.
     */
    private BackupMetadata createBackup(Boolean... isManual) {
        try {
            File backupFile = backupManager.createBackup(isManual[0]);
            return BackupManager.readMetadata(backupFile);
        } catch (Exception e) {
            a_2.b(e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return createBackup((Boolean[]) params);
    }
}
