/*
 * Shared result handling for tasks that add a backup: a non-null BackupMetadata is inserted into
 * the adapter's sorted list, its row announced at index + 1 for the header, and the archive path
 * copied to the clipboard. A null result shows the subclass's message as a long toast. Subclasses
 * supply doInBackground and the message id.
 */
package app.medicalid.backup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * AsyncTask that inserts a backup in the background.
 */
public abstract class BackupInsertTask<Params, Progress, B extends BackupMetadata>
        extends AsyncTask {
    protected final Context context;
    protected final BackupManager backupManager;
    protected final BackupAdapter adapter;
    /**
     * String resource shown when the background work returns null.
     */
    protected final int messageResId;

    BackupInsertTask(Context context, BackupManager backupManager, BackupAdapter adapter,
            int messageResId) {
        this.context = context;
        this.backupManager = backupManager;
        this.adapter = adapter;
        this.messageResId = messageResId;
    }

    @Override
    protected void onPostExecute(Object newBackup) {
        BackupMetadata metadata = (BackupMetadata) newBackup;
        if (metadata != null) {
            int position = adapter.addBackup(metadata);
            adapter.c(position + 1);
            adapter.a.c();

            // The archive's full path is put on the clipboard as plain text.
            String path = metadata.archive.toString();
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Backup path", path));
        } else {
            Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
        }
    }
}
