/*
 * Deletes one backup archive off the main thread after keeping its bytes in the adapter's
 * pendingDeletes, then removes the row on the main thread and offers an undo snackbar. The
 * background step returns a (metadata, index) pair only when the content was kept and the file was
 * removed; otherwise it returns null, which onPostExecute reports with an error toast. The undo
 * action calls adapter.undoDelete.
 */
package app.backup;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import app.medicalid.R;

import androidx.core.util.Pair;

import com.google.android.material.snackbar.Snackbar;

import com.google.common.io.ByteStreams;

import timber.log.Timber;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

public class DeleteTask
  extends AsyncTask
{
  public final BackupAdapter adapter;
  /**
   * Held weakly; if the context has been collected by the time onPostExecute runs, nothing is
   * updated or shown.
   */
  public final WeakReference<Context> contextRef;
  public final BackupManager storage;
  
  public DeleteTask(Context context, BackupManager backupManager, BackupAdapter adapter)
  {
    contextRef = new WeakReference<>(context);
    storage = backupManager;
    this.adapter = adapter;
  }
  
  @Override
  public Object doInBackground(Object[] params)
  {
    // params[0] is a backups index that the caller has already shifted past the header.
    Integer index = ((Integer[]) params)[0];
    BackupMetadata metadata = adapter.backups.get(index);
    File archive = metadata.archive;
    // Keep the archive's content so that the deletion can be undone
    boolean saved;
    BufferedInputStream stream = null;
    try
    {
      stream = new BufferedInputStream(new FileInputStream(metadata.archive));
      // The whole archive is read into memory so that undoDelete can write it back.
      byte[] bytes = ByteStreams.toByteArray(stream);
      adapter.pendingDeletes.put(metadata.uuid, new Pair<>(metadata, bytes));
      saved = true;
    }
    catch (IOException e)
    {
      Timber.e(e);
      saved = false;
    }
    finally
    {
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
          Timber.e(e);
        }
      }
    }
    Object result = null;
    if (saved)
    {
      // The file is deleted only after its content is stored, so a failed read leaves the archive
      // in place.
      if (archive.exists() && archive.delete()) {
        result = new Pair<>(metadata, index);
      }
    }
    return result;
  }
  
  @Override
  public void onPostExecute(Object value)
  {
    Pair result = (Pair) value;
    if (contextRef.get() == null) {
      return;
    }
    if (result != null)
    {
      // result.second is the index captured in the background step.
      if (adapter.backups.remove(((Integer)result.second).intValue()) != null)
      {
        // Position 0 is the header row
        int i = ((Integer)result.second).intValue() + 1;
        adapter.notifyItemRangeRemoved(i, 1);
        adapter.notifyItemChanged(0);
      }
      final UUID uuid = ((BackupMetadata)result.first).uuid;
      Spanned spanned = Html.fromHtml("<font color=\"#ffffff\">" + contextRef.get().getString(R.string.backup_snackbar_deleted) + "</font>");
      // Without the fragment's view, no snackbar and so no undo is shown.
      View fragmentView = adapter.fragment.getView();
      if (fragmentView != null)
      {
        Snackbar snackbar = Snackbar.make(fragmentView, spanned, Snackbar.LENGTH_LONG);
        // An undo click dismisses the snackbar with DISMISS_EVENT_ACTION, which UndoCallback
        // ignores, so undoDelete still finds the kept bytes.
        UndoCallback callback = new UndoCallback(this, uuid);
        snackbar.addCallback(callback);
        snackbar.setAction(R.string.action_undo, new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            adapter.undoDelete(uuid);
          }
        });
        snackbar.show();
      }
    }
    else
    {
      Toast.makeText(contextRef.get(), R.string.backup_deletion_error, Toast.LENGTH_LONG).show();
    }
  }
}
