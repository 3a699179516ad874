package app.backup;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Lists the metadata of every ".backup" file in the backup directory.
 */
public class BackupLoader
  extends AsyncTaskLoader
{
  public List<BackupMetadata> items;
  public final BackupManager storage;
  
  public BackupLoader(BackupManager paramBackupManager)
  {
    super(paramBackupManager.appContext);
    storage = paramBackupManager;
  }
  
  @Override
  public void onCanceled(Object paramObject) {}
  
  @Override
  public void deliverResult(Object paramObject)
  {
    List paramList = (List) paramObject;
    if (isReset()) {
      return;
    }
    items = paramList;
    if (isStarted()) {
      super.deliverResult(paramList);
    }
  }
  
  @Override
  public void onReset()
  {
    cancelLoad();
    if (items != null) {
      items = null;
    }
  }
  
  @Override
  public void onStartLoading()
  {
    List localList = items;
    if ((localList != null) && (!isReset()))
    {
      items = localList;
      if (isStarted()) {
        super.deliverResult(localList);
      }
    }
    // A new load starts when takeContentChanged() holds or no list is cached.
    if ((takeContentChanged()) || (items == null)) {
      forceLoad();
    }
  }
  
  @Override
  public void onStopLoading()
  {
    cancelLoad();
  }
  
  @Override
  public Object loadInBackground()
  {
    // listFiles returns null when the directory is missing or unreadable.
    File[] files = BackupManager.getBackupDirectory(storage.appContext).listFiles(BackupFileFilter.INSTANCE);
    if (files != null)
    {
      ArrayList localArrayList = new ArrayList(files.length);
      int n = files.length;
      int i = 0;
      while (i < n)
      {
        File localFile = files[i];
        try
        {
          localArrayList.add(storage.readMetadata(localFile));
        }
        catch (Exception localException)
        {
          // A file whose metadata cannot be read is logged and left out, so one bad file does not
          // empty the list.
          Timber.e(localException);
        }
        i++;
      }
      return localArrayList;
    }
    // Callers get an empty list, never null.
    return new ArrayList(0);
  }
}
