/*
 * Filename filter that accepts names ending in ".backup" (case-sensitive); the private constructor
 * leaves INSTANCE as the one shared filter.
 */
package app.backup;

import java.io.File;
import java.io.FilenameFilter;

public final class BackupFileFilter
  implements FilenameFilter
{
  public static final BackupFileFilter INSTANCE = new BackupFileFilter();
  
  @Override
  public final boolean accept(File dir, String name)
  {
    return name.endsWith(".backup");
  }
  
  private BackupFileFilter() {}
}
