/*
 * Loads BackupMetadata for the .backup files in the backup directory on a background thread and
 * caches the list in items. A start delivers the cached list at once and reloads only when the
 * content changed or nothing is cached. A stop cancels the running load, and a reset also clears
 * the cache, so the next start reads the directory again.
 */
package app.backup;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BackupLoader
  extends AsyncTaskLoader
{
  public List<BackupMetadata> items;
  public final BackupManager storage;
  
  public BackupLoader(BackupManager backupManager)
  {
    super(backupManager.appContext);
    storage = backupManager;
  }
  
  @Override
  public void onCanceled(Object data) {}
  
  @Override
  public void deliverResult(Object data)
  {
    List list = (List) data;
    // Results that arrive after a reset are dropped; otherwise they are cached and passed on only
    // while the loader is started.
    if (isReset()) {
      return;
    }
    items = list;
    if (isStarted()) {
      super.deliverResult(list);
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
    List cachedList = items;
    if ((cachedList != null) && (!isReset()))
    {
      items = cachedList;
      if (isStarted()) {
        super.deliverResult(cachedList);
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
    // listFiles returns null when the directory is missing or cannot be read, and that case yields
    // an empty list.
    File[] files = BackupManager.getBackupDirectory(storage.appContext).listFiles(BackupFileFilter.INSTANCE);
    if (files != null)
    {
      ArrayList backups = new ArrayList(files.length);
      int n = files.length;
      int i = 0;
      while (i < n)
      {
        File file = files[i];
        try
        {
          // A file whose metadata cannot be read is logged and skipped, so the list can be shorter
          // than files.
          backups.add(storage.readMetadata(file));
        }
        catch (Exception e)
        {
          Timber.e(e);
        }
        i++;
      }
      return backups;
    }
    return new ArrayList(0);
  }
}
