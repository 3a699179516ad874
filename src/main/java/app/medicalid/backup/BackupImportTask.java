/*
 * Copies a backup chosen by URI into the backup directory on a background thread and reads its
 * metadata, handing the result to BackupInsertTask for insertion or an import error toast.
 */
package app.medicalid.backup;

import android.content.Context;
import android.net.Uri;

import app.medicalid.R;

import b.a.a_2;

import java.io.File;

/**
 * AsyncTask that imports a backup in the background.
 */
public class BackupImportTask extends BackupInsertTask {
    public BackupImportTask(Context context, BackupManager backupManager, BackupAdapter adapter) {
        super(context, backupManager, adapter, R.string.backup_importation_error);
    }

    /**
     * Only the first URI is used; any failure is logged and becomes null.
     */
    private BackupMetadata importBackup(Uri... uris) {
        try {
            File backupFile = BackupManager.copyToBackupFile(context, uris[0]);
            return BackupManager.readMetadata(backupFile);
        } catch (Exception e) {
            a_2.b(e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return importBackup((Uri[]) params);
    }
}
