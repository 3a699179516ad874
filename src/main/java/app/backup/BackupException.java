/*
 * Checked exception that only wraps a cause thrown elsewhere.
 */
package app.backup;

public class BackupException
  extends Exception
{
  public BackupException(Throwable cause)
  {
    super(cause);
  }
}
