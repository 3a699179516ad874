package app.backup;

import java.io.File;
import java.io.FilenameFilter;

public final class BackupFileFilter
  implements FilenameFilter
{
  public static final BackupFileFilter INSTANCE = new BackupFileFilter();
  
  @Override
  public final boolean accept(File paramFile, String paramString)
  {
    // The match is case-sensitive, so "a.BACKUP" is rejected.
    return paramString.endsWith(".backup");
  }
  
  private BackupFileFilter() {}
}
