/*
 * Background task that creates a backup with the given flag and reads back its metadata; the
 * creation-error string goes to BackupResultTask.
 */
package app.backup;

import android.content.Context;

import app.medicalid.R;

import timber.log.Timber;

import java.io.File;

public class CreateBackupTask
  extends BackupResultTask<Boolean, Void, BackupMetadata>
{
  public CreateBackupTask(Context context, BackupManager storage, BackupAdapter adapter)
  {
    super(context, storage, adapter, R.string.backup_creation_error);
  }
  
  @Override
  public BackupMetadata doInBackground(Boolean[] flags)
  {
    BackupMetadata metadata;
    try
    {
      // Only flags[0] is used, and any exception from creating or reading the backup is logged and
      // gives null.
      File file = manager.createBackup(flags[0]);
      metadata = manager.readMetadata(file);
    }
    catch (Exception e)
    {
      Timber.e(e);
      metadata = null;
    }
    return metadata;
  }
}
