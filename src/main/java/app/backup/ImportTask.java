/*
 * Background task that imports the backup at the given Uri through BackupManager and reads its
 * metadata; the import-error string goes to BackupResultTask.
 */
package app.backup;

import android.content.Context;
import android.net.Uri;

import app.medicalid.R;

import timber.log.Timber;

import java.io.File;

public class ImportTask
  extends BackupResultTask<Uri, Void, BackupMetadata>
{
  public ImportTask(Context context, BackupManager storage, BackupAdapter adapter)
  {
    super(context, storage, adapter, R.string.backup_importation_error);
  }
  
  @Override
  public BackupMetadata doInBackground(Uri[] uris)
  {
    BackupMetadata metadata = null;
    // The import needs a live Context. If the Context has been collected, nothing is imported and
    // null is returned, as it is for any logged exception.
    if (contextRef.get() != null)
    {
      try
      {
        File file = manager.importBackupFile(contextRef.get(), uris[0]);
        metadata = manager.readMetadata(file);
      }
      catch (Exception e)
      {
        Timber.e(e);
      }
    }
    return metadata;
  }
}
