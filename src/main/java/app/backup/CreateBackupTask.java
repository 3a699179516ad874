package app.backup;

import android.content.Context;

import app.medicalid.R;

import j.a.a_2;

import java.io.File;

public class CreateBackupTask
  extends BackupResultTask
{
  public CreateBackupTask(Context context, BackupManager storage, BackupAdapter adapter)
  {
    super(context, storage, adapter, R.string.backup_creation_error);
  }
  
  @Override
  public Object doInBackground(Object[] paramArrayOfObject)
  {
    // Only flags[0] is used.
    Boolean[] flags = (Boolean[]) paramArrayOfObject;
    BackupMetadata metadata;
    try
    {
      File file = storage.createBackup(flags[0]);
      metadata = storage.readMetadata(file);
    }
    catch (Exception localException)
    {
      a_2.d.d(localException);
      metadata = null;
    }
    return metadata;
  }
}
