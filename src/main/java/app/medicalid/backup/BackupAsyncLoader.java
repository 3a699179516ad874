/*
 * Loads the metadata of every readable backup archive off the main thread and caches the list, so
 * a restarted loader delivers it again without rereading the disk. onStartLoading delivers any
 * cached list and forces a fresh load when there is none or the content changed. deliverResult
 * routes each result through cacheResult, which drops it after a reset and passes it on only while
 * the loader is started.
 */
package app.medicalid.backup;

import android.content.AsyncTaskLoader;

import b.a.a_2;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An async loader that reads the metadata of the backups found in the backup directory.
 */
public class BackupAsyncLoader
        extends AsyncTaskLoader {

    private final BackupManager backupManager;
    private List<BackupMetadata> backups;

    public BackupAsyncLoader(BackupManager backupManager) {
        super(backupManager.context);
        this.backupManager = backupManager;
    }

    /**
     * An archive whose metadata can't be read is logged, reported and skipped, so one bad file
     * does not fail the whole list. A null listing, as for a missing directory, yields an empty
     * list.
     */
    private static List<BackupMetadata> loadBackups() {
        File[] backupFiles = BackupManager.listBackupFiles();

        if (backupFiles != null) {
            List<BackupMetadata> backups = new ArrayList<>(backupFiles.length);
            for (File file : backupFiles) {
                try {
                    BackupMetadata metadata = BackupManager.readMetadata(file);
                    backups.add(metadata);
                } catch (Exception e) {
                    a_2.b(e);
                    Crashlytics.logException(e);
                }
            }
            return backups;
        } else {
            return new ArrayList<>(0);
        }
    }

    private void cacheResult(List<BackupMetadata> result) {
        if (isReset()) {
            // The loader was reset; drop the result
            return;
        }

        backups = result;

        // Only deliver the result while the loader is started
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    public void deliverResult(Object data) {
        cacheResult((List<BackupMetadata>) data);
    }

    @Override
    public Object loadInBackground() {
        return loadBackups();
    }

    @Override
    public void onCanceled(Object data) {
        super.onCanceled((List<BackupMetadata>) data);
    }

    /**
     * Stops any pending load and forgets the cache, so the next start reads from disk again.
     */
    @Override
    protected void onReset() {
        onStopLoading();

        if (backups != null) {
            backups = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (backups != null) {
            cacheResult(backups);
        }

        if (takeContentChanged() || backups == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible
        cancelLoad();
    }
}
