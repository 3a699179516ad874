package app.backup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the metadata of every ".backup" file in the backup directory.
 */
public class BackupLoader
  extends b.r.b.a_2
{
  public List<BackupMetadata> items;
  public final BackupManager storage;
  
  public BackupLoader(BackupManager paramBackupManager)
  {
    super(paramBackupManager.appContext);
    storage = paramBackupManager;
  }
  
  @Override
  public void m(Object paramObject) {}
  
  @Override
  public void a(Object paramObject)
  {
    List paramList = (List) paramObject;
    if (f) {
      return;
    }
    items = paramList;
    if (d_5) {
      super.a(paramList);
    }
  }
  
  @Override
  public void e()
  {
    c();
    if (items != null) {
      items = null;
    }
  }
  
  @Override
  public void f()
  {
    List localList = items;
    if ((localList != null) && (!f))
    {
      items = localList;
      if (d_5) {
        super.a(localList);
      }
    }
    // A new load starts when h() holds or no list is cached.
    if ((h()) || (items == null)) {
      d();
    }
  }
  
  @Override
  public void g()
  {
    c();
  }
  
  @Override
  public Object l()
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
          j.a.a_2.d.d(localException);
        }
        i++;
      }
      return localArrayList;
    }
    // Callers get an empty list, never null.
    return new ArrayList(0);
  }
}
