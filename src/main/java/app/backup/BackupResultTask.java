/*
 * Holds the shared result handling for background tasks that produce a BackupMetadata, leaving the
 * background work to subclasses. On completion, a non-null result is added to the adapter's backup
 * list, the list is re-sorted, and the adapter is told where the new row appeared; the archive
 * path then goes to the clipboard. A null result shows the error toast instead.
 */
package app.backup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Collections;

public abstract class BackupResultTask<Params, Progress, B extends BackupMetadata> extends AsyncTask<Params, Progress, B> {

    public final WeakReference<Context> contextRef;
    public final BackupManager manager;
    public final BackupAdapter store;
    public final int errorMessageId;

    public BackupResultTask(Context context, BackupManager manager, BackupAdapter store, int errorMessageId) {
        contextRef = new WeakReference<>(context);
        this.manager = manager;
        this.store = store;
        this.errorMessageId = errorMessageId;
    }

    @Override
    public void onPostExecute(B backup) {
        // If the context has been collected, all UI work is skipped, including adding the backup
        // to the list.
        if (contextRef.get() == null) {
            return;
        }

        if (backup != null) {
            store.backups.add(backup);
            // Sorting uses BackupMetadata.compareTo, newest timestamp first, so the new item's
            // index must be looked up after sorting.
            Collections.sort(store.backups);
            int position = store.backups.indexOf(backup);

            // Adapter positions are offset by one from the list index.
            store.notifyItemRangeInserted(position + 1, 1);
            store.notifyItemChanged(0);

            // Copy the backup path into the clipboard.
            String backupPath = backup.getArchive().toString();
            ClipboardManager clipboard = (ClipboardManager) contextRef.get().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Backup path", backupPath);
            clipboard.setPrimaryClip(clip);
        } else {
            // A null result stands for a failed task; errorMessageId is the string resource the
            // subclass passed in.
            Toast.makeText(contextRef.get(), errorMessageId, Toast.LENGTH_LONG).show();
        }
    }
}
