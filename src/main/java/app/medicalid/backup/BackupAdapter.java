/*
 * Backs a RecyclerView that shows one header row followed by one row per entry in the backups
 * list, so row p displays backups.get(p - 1). Each bound item row wires share, delete and restore
 * buttons: share offers the archive through a FileProvider URI, restore asks for confirmation and
 * then runs a BackupRestoreTask, and delete starts a BackupDeleteTask. Before a delete,
 * cacheBackupBytes keeps the archive's bytes in restorableBackups under the backup UUID, which
 * BackupDeleteTask reads to put a deleted archive back. addBackup keeps the list sorted and
 * returns the new index for the insert and undo paths.
 */
package app.medicalid.backup;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;

import com.google.common.io.ByteStreams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Adapter to show a list of available backups.
 */
public class BackupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types from getItemViewType: 0 only for the header at position 0, 1 for every other row.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;

    /**
     * Negative-button handler for the restore dialog; the button index is ignored.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Holds the views of one backup row; the id lookups happen once when the row is created, so
     * each bind only sets text and listeners.
     */
    static class BackupItemViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionView;
        TextView filenameView;
        TextView sizeView;
        TextView statusView;
        AppCompatButton deleteButton;
        AppCompatButton restoreButton;
        AppCompatImageButton uploadButton;

        BackupItemViewHolder(View view) {
            super(view);
            descriptionView = (TextView)view.findViewById(R.id.backup_description);
            filenameView = (TextView)view.findViewById(R.id.backup_filename);
            sizeView = (TextView)view.findViewById(R.id.backup_size);
            statusView = (TextView)view.findViewById(R.id.backup_status);
            deleteButton = (AppCompatButton)view.findViewById(R.id.btn_delete);
            restoreButton = (AppCompatButton)view.findViewById(R.id.btn_restore);
            uploadButton = (AppCompatImageButton)view.findViewById(R.id.btn_upload);
        }
    }

    static class BackupHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        BackupHeaderViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.title);
        }
    }

    /**
     * Used for strings, file size formatting, the FileProvider URI and starting the share chooser.
     */
    final Context context;
    protected final Fragment fragment;
    /**
     * Kept sorted by addBackup; index i is shown at row i + 1. BackupDeleteTask reads it on its
     * background thread and changes it in onPostExecute, and BackupInsertTask adds to it.
     */
    List<BackupMetadata> backups;
    private final BackupManager backupManager;
    /**
     * Archive bytes of deleted backups with their metadata, keyed by UUID, so a delete can be
     * undone; it is filled during BackupDeleteTask's background work and emptied from Snackbar
     * callbacks and the undo action.
     */
    final ConcurrentMap<UUID, Pair<BackupMetadata, byte[]>> restorableBackups =
            new ConcurrentHashMap<>();

    BackupAdapter(Context context, BackupManager backupManager, List<BackupMetadata> backups,
                  BackupFragment fragment) {
        this.context = context;
        this.backups = backups;
        this.backupManager = backupManager;
        this.fragment = fragment;
    }

    /**
     * Offers the backup's archive to other apps through a chooser; the FileProvider URI plus
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the file. FLAG_ACTIVITY_NEW_TASK
     * is set on both intents because startActivity is called on a Context that need not be an
     * Activity.
     */
    private void shareBackup(BackupItemViewHolder vh, View view) {
        // The one subtracted matches the header offset in onBindViewHolder, where row p shows
        // backups.get(p - 1).
        int position = vh.e() - 1;
        File archive = backups.get(position).archive;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context,
                                    context.getString(R.string.file_provider_authorities), archive));
        // Generic binary type, since the archive has a custom .backup name.
        intent.setType("application/octet-stream");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(intent, context.getString(R.string.backup_send_to));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Runs a BackupRestoreTask on the chosen archive; the dialog and button arguments are unused
     * and only let the method serve as the positive-button listener.
     */
    private void restoreBackup(File file, DialogInterface dialog, int whichButton) {
        new BackupRestoreTask(context, backupManager).execute(new File[]{file});
    }

    /**
     * Asks for confirmation before restoring; the restore only starts from the positive button,
     * while the negative one just cancels.
     */
    private void showRestoreDialog(BackupItemViewHolder vh, View view) {
        int position = vh.e() - 1;
        File file = backups.get(position).archive;

        // Show confirmation dialog
        AlertDialog.Builder dialog =
                new AlertDialog.Builder(fragment.getActivity());
        dialog.a(R.string.backup_restoration_dialog_title);
        dialog.a(
                context.getString(R.string.backup_restoration_dialog_description, file.getName()));
        dialog.a(R.string.action_restore, (d, w) -> BackupAdapter.this.restoreBackup(file, d, w));
        dialog.a((d, w) -> BackupAdapter.cancelDialog(d, w));
        dialog.b();
    }

    /**
     * Starts a background delete for the row's backup; the position is checked against
     * ListView.INVALID_POSITION (-1) before the header offset of one is removed and the list index
     * is handed to BackupDeleteTask.
     */
    private void confirmDelete(BackupItemViewHolder vh, View view) {
        final int position = vh.e();
        if (position != ListView.INVALID_POSITION) {
            new BackupDeleteTask(context, backupManager, this).execute(new Integer[]{position - 1});
        }
    }

    @Override
    public final int getItemCount() {
        // One extra row for the header, so an empty list still shows the header with a count of 0.
        return backups.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return (position == 0) ? HEADER_TYPE : ITEM_TYPE;
    }

    /**
     * Inserts the backup and re-sorts by BackupMetadata's natural order, then returns its list
     * index; callers add one to get the row. indexOf uses BackupMetadata equality, so with an
     * equal entry already present it returns the first match.
     */
    public final int addBackup(BackupMetadata metadata) {
        backups.add(metadata);
        Collections.sort(backups);
        return backups.indexOf(metadata);
    }

    /**
     * Inflates the row or header layout for the type chosen by getItemViewType; any other type
     * throws.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case ITEM_TYPE: {
                view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.backup_row, parent, false);
                return new BackupItemViewHolder(view);
            }
            case HEADER_TYPE: {
                view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.backup_row_header, parent, false);
                return new BackupHeaderViewHolder(view);
            }
            default:
                throw new IllegalStateException("Unknown view type: " + viewType);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position3) {
        // The header shows the current number of backups, so it depends on the list size at bind
        // time.
        if (vh instanceof BackupHeaderViewHolder) {
            ((BackupHeaderViewHolder)vh).titleView
                    .setText(context.getString(R.string.backup_on_this_device, backups.size()));
        } else if (vh instanceof BackupItemViewHolder) {
            // Row 1 shows backups.get(0), row 2 backups.get(1), and so on.
            final int position = position3 - 1;
            BackupMetadata metadata = backups.get(position);
            String description = metadata.device;
            String size = Formatter.formatFileSize(context, metadata.size);
            CharSequence timeElapsed =
                    DateUtils.getRelativeTimeSpanString(metadata.creationDateTime);
            BackupItemViewHolder backupVH = (BackupItemViewHolder)vh;
            backupVH.statusView.setText(timeElapsed);
            backupVH.sizeView.setText(size);
            backupVH.filenameView.setText(metadata.archive.getName());
            backupVH.descriptionView.setText(description);

            // Listeners are set again on every bind because recycled holders are reused for other
            // backups; the handlers look up the holder's position at click time instead of
            // capturing this bind's position.
            backupVH.uploadButton.setOnClickListener((View v) -> shareBackup(backupVH, v));
            backupVH.deleteButton.setOnClickListener((View v) -> confirmDelete(backupVH, v));
            backupVH.restoreButton.setOnClickListener((View v) -> showRestoreDialog(backupVH, v));
        }
    }

    /**
     * Reads the whole archive into memory and stores it with its metadata under the backup UUID,
     * replacing any earlier entry for that UUID. It returns false when reading fails, which makes
     * BackupDeleteTask leave the file in place. The stream is closed in finally whether or not
     * reading succeeded.
     */
    public final boolean cacheBackupBytes(BackupMetadata metadata) {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(metadata.archive));
            byte[] bytes = ByteStreams.toByteArray(bis);
            restorableBackups.put(metadata.uuid, new Pair<>(metadata, bytes));
            return true;
        } catch (IOException e) {
            b.a.a_2.b(e);
            return false;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    b.a.a_2.b(e);
                }
            }
        }
    }
}
