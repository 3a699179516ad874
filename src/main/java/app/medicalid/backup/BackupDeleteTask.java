/*
 * Deletes a backup archive in the background while keeping its bytes in the adapter's
 * restorableBackups, then removes the row and offers an undo Snackbar. doInBackground caches and
 * deletes by list index. onPostExecute updates the list and, when the fragment has a view, shows a
 * Snackbar whose action writes the cached bytes back and re-inserts the backup. When the Snackbar
 * is dismissed by anything other than its action, the cached bytes are dropped.
 */
package app.medicalid.backup;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import androidx.core.util.Pair;

import app.medicalid.R;

import com.google.common.io.Files;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * AsyncTask that deletes a backup in the background.
 */
public class BackupDeleteTask extends AsyncTask {
    final BackupAdapter adapter;
    private final Context context;
    private final BackupManager backupManager;

    BackupDeleteTask(Context context, BackupManager backupManager, BackupAdapter adapter) {
        this.context = context;
        this.backupManager = backupManager;
        this.adapter = adapter;
    }

    /**
     * Removes the cached entry, so a second undo for the same UUID finds nothing and shows the
     * error toast. The file write and list re-insert happen here on the calling thread, and the
     * new row is announced at index + 1 because of the header.
     */
    private void restoreCachedBackup(UUID uuid, View view) {
        final Pair<BackupMetadata, byte[]> backup =
                adapter.restorableBackups.remove(uuid);
        if (backup != null) {
            try {
                Files.write(backup.second, backup.first.archive);
                int position = adapter.addBackup(backup.first);
                adapter.c(position + 1);
                adapter.a.c();
                return;
            } catch (IOException e) {
                // Reported by the toast below.
            }
        }
        Toast.makeText(adapter.context, R.string.backup_restoration_error, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] is a list index with the header offset already removed.
        @SuppressWarnings("ConstantConditions") final Integer position = (Integer) params[0];
        BackupMetadata metadata = adapter.backups.get(position);
        File file = metadata.archive;

        // Bytes are cached before deleting so undo is possible; if caching fails the file is not
        // deleted, and a failed delete also returns null, which leads to the deletion error toast.
        if (adapter.cacheBackupBytes(metadata) && BackupManager.deleteBackupFile(file)) {
            return new Pair<>(metadata, position);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        //noinspection unchecked,ConstantConditions
        Pair<BackupMetadata, Integer> backupAndPosition =
                (Pair<BackupMetadata, Integer>) result;
        if (backupAndPosition != null) {
            // The cast picks remove(int) rather than remove(Object); the adapter is notified at
            // index + 1 only when the removed element is non-null.
            if (adapter.backups.remove((int) backupAndPosition.second) != null) {
                adapter.d(backupAndPosition.second + 1);
                adapter.a.c();
            }

            final UUID uuid = backupAndPosition.first.uuid;
            Spanned text =
                    Html.fromHtml("<font color=\"#ffffff\">"
                            + context.getString(R.string.backup_snackbar_deleted) +
                            "</font>");

            View view = adapter.fragment.getView();
            if (view != null) {
                Snackbar snackbar = Snackbar.a(view, text);
                if (snackbar.e == null) {
                    snackbar.e = new ArrayList<>();
                }
                snackbar.e.add(new Snackbar.Callback() {
                    @Override
                    public final void a(int event) {
                        // Unless the dismissal came from the action button, the cached bytes for
                        // this backup are dropped, which ends any chance to undo.
                        if (event != DISMISS_EVENT_ACTION) {
                            adapter.restorableBackups.remove(uuid);
                        }
                    }

                    @Override
                    public final void b(int event) {
                        a(event);
                    }
                });

                snackbar.setAction(R.string.action_undo, (view1) -> BackupDeleteTask.this.restoreCachedBackup(uuid, view1))
                        .b();
            }
        } else {
            Toast.makeText(context, R.string.backup_deletion_error, Toast.LENGTH_LONG).show();
        }
    }
}
