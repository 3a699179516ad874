/*
 * Shows the device's backups in a RecyclerView, with a header row at adapter position 0 giving the
 * count and one row per BackupMetadata after it, so adapter position p maps to backups index p -
 * 1. Each row's buttons share the archive through a chooser, start a DeleteTask, or ask for
 * confirmation and then start a RestoreTask. DeleteTask keeps a deleted entry's metadata and
 * archive bytes in pendingDeletes under its uuid. undoDelete takes them back out to rewrite the
 * file and reinsert the row, and UndoCallback drops the entry when the snackbar closes any other
 * way.
 */
package app.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;
import app.medicalid.backup.BackupFragment;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class BackupAdapter
  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  /**
   * Backing list for the rows after the header, changed in place by DeleteTask and undoDelete, so
   * index i appears at adapter position i + 1.
   */
  public List<BackupMetadata> backups;
  public final Context context;
  public final Fragment fragment;
  /**
   * Kept content of deleted archives, keyed by backup uuid. DeleteTask puts entries from its
   * background thread, while undoDelete and UndoCallback remove them on the main thread, which the
   * concurrent map allows.
   */
  public final ConcurrentMap<UUID, Pair<BackupMetadata, byte[]>> pendingDeletes = new ConcurrentHashMap<>();
  public final BackupManager storage;
  
  public BackupAdapter(Context context, BackupManager backupManager, List<BackupMetadata> backups, BackupFragment fragment)
  {
    this.context = context;
    this.backups = backups;
    storage = backupManager;
    this.fragment = fragment;
  }
  
  @Override
  public int getItemCount()
  {
    // One extra row for the header, so an empty list still gives a count of 1.
    return backups.size() + 1;
  }
  
  @Override
  public int getItemViewType(int position)
  {
    // Only position 0 gets view type 0. Every other position gets 1, and onCreateViewHolder must
    // create a holder for both.
    if (position == 0) {
      return 0;
    }
    return 1;
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    if (viewType == 1)
    {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_row, parent, false);
      return new BackupViewHolder(view);
    }
    if (viewType == 0)
    {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_row_header, parent, false);
      return new HeaderViewHolder(view);
    }
    // The only types produced are the 0 and 1 returned by getItemViewType.
    throw new IllegalStateException("Unknown view type: " + viewType);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    // The header shows backups.size(), which is why DeleteTask and undoDelete call
    // notifyItemChanged(0) after changing the list.
    if (viewHolder instanceof HeaderViewHolder)
    {
      ((HeaderViewHolder)viewHolder).title.setText(context.getString(R.string.backup_on_this_device, backups.size()));
    }
    else if (viewHolder instanceof BackupViewHolder)
    {
      // Position 0 is the header row
      BackupMetadata metadata = backups.get(position - 1);
      String description = metadata.device;
      String size = Formatter.formatFileSize(context, metadata.size);
      CharSequence time = DateUtils.getRelativeTimeSpanString(metadata.creationTimestamp);
      final BackupViewHolder holder = (BackupViewHolder)viewHolder;
      holder.status.setText(time);
      holder.size.setText(size);
      holder.filename.setText(metadata.archive.getName());
      holder.description.setText(description);
      // Each handler reads getAdapterPosition() at click time instead of using the bound position,
      // so a row that moved after an insert or removal still acts on its current entry.
      holder.uploadButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          int index = holder.getAdapterPosition() - 1;
          // A row with no adapter position reports -1, which makes index -2 here and is ignored.
          if (index < 0) {
            return;
          }
          File file = backups.get(index).getArchive();
          Intent intent = new Intent();
          intent.setAction("android.intent.action.SEND");
          // The archive is shared through a FileProvider content URI built with the app's
          // authority string, and the read-permission flag lets the receiving app open it.
          intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file));
          intent.setType("application/octet-stream");
          // NEW_TASK is set on both the intent and the chooser because they are started from a
          // Context that need not be an Activity.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          Intent chooser = Intent.createChooser(intent, context.getString(R.string.backup_send_to));
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(chooser);
        }
      });
      holder.deleteButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          int position = holder.getAdapterPosition();
          // -1 means the row has no adapter position; otherwise the header offset is taken off
          // before the index goes to DeleteTask.
          if (position != -1) {
            new DeleteTask(context, storage, BackupAdapter.this).execute(new Integer[] { position - 1 });
          }
        }
      });
      holder.restoreButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          int index = holder.getAdapterPosition() - 1;
          if (index < 0) {
            return;
          }
          // The file is captured here, so the positive button restores the row that was clicked
          // even if the list changes while the dialog is open.
          final File file = backups.get(index).getArchive();
          AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
          builder.setTitle(R.string.backup_restoration_dialog_title);
          builder.setMessage(context.getString(R.string.backup_restoration_dialog_description, file.getName()));
          builder.setPositiveButton(R.string.action_restore, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              // The restore runs in RestoreTask rather than in the click handler.
              new RestoreTask(context, storage).execute(new File[] { file });
            }
          });
          // Cancel only dismisses the dialog, and nothing is restored.
          builder.setNegativeButton(android.R.string.cancel, CancelOnClick.INSTANCE);
          builder.show();
        }
      });
    }
  }
  
  /**
   * The entry is removed before use, so a second call for the same uuid finds nothing and shows
   * the error toast. The same toast appears when UndoCallback already dropped the entry or when
   * the write fails.
   */
  public void undoDelete(UUID uuid)
  {
    Pair<BackupMetadata, byte[]> entry = pendingDeletes.remove(uuid);
    if (entry != null)
    {
      try
      {
        // Write the kept content back to the archive and show the entry again
        Files.write(entry.second, entry.first.archive);
        BackupMetadata metadata = entry.first;
        backups.add(metadata);
        // The list is re-sorted by BackupMetadata's natural order, so the new position is looked
        // up afterwards: an entry landing at index 2 is inserted at adapter position 3.
        Collections.sort(backups);
        int position = backups.indexOf(metadata) + 1;
        notifyItemRangeInserted(position, 1);
        // Refreshes the header's count.
        notifyItemChanged(0);
        return;
      }
      catch (IOException e) {}
    }
    Toast.makeText(context, R.string.backup_restoration_error, Toast.LENGTH_SHORT).show();
  }
  
  /**
   * Views of one backup row, looked up once when the row is inflated.
   */
  public static class BackupViewHolder
    extends RecyclerView.ViewHolder
  {
    public TextView description;
    public AppCompatButton deleteButton;
    public TextView filename;
    public AppCompatButton restoreButton;
    public TextView size;
    public TextView status;
    public AppCompatImageButton uploadButton;
    
    public BackupViewHolder(View view)
    {
      super(view);
      description = view.findViewById(R.id.backup_description);
      filename = view.findViewById(R.id.backup_filename);
      size = view.findViewById(R.id.backup_size);
      status = view.findViewById(R.id.backup_status);
      deleteButton = view.findViewById(R.id.btn_delete);
      restoreButton = view.findViewById(R.id.btn_restore);
      uploadButton = view.findViewById(R.id.btn_upload);
    }
  }
  
  public static class HeaderViewHolder
    extends RecyclerView.ViewHolder
  {
    public TextView title;
    
    public HeaderViewHolder(View view)
    {
      super(view);
      title = view.findViewById(R.id.title);
    }
  }
}
