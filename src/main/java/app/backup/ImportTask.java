package app.backup;

import android.content.Context;
import android.net.Uri;

import app.medicalid.R;

import j.a.a_2;

import java.io.File;

public class ImportTask
  extends BackupResultTask
{
  public ImportTask(Context context, BackupManager storage, BackupAdapter adapter)
  {
    super(context, storage, adapter, R.string.backup_importation_error);
  }
  
  @Override
  public Object doInBackground(Object[] paramArrayOfObject)
  {
    Uri[] uris = (Uri[]) paramArrayOfObject;
    BackupMetadata localBackupMetadata = null;
    // Without a context, nothing is imported and null is returned.
    if (contextRef.get() != null)
    {
      try
      {
        // Any failure, whether importing from the Uri or reading the metadata, leaves the result
        // null.
        File file = storage.importBackupFile(contextRef.get(), uris[0]);
        localBackupMetadata = storage.readMetadata(file);
      }
      catch (Exception localException)
      {
        a_2.d.d(localException);
      }
    }
    return localBackupMetadata;
  }
}
