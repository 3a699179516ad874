/*
 * Accepts any file whose name ends in ".jpg", through one shared instance. The match is
 * case-sensitive, so ".JPG" is rejected.
 */
package app.photo;

import java.io.File;
import java.io.FilenameFilter;

public final class JpegFileFilter implements FilenameFilter {
  public static final JpegFileFilter INSTANCE = new JpegFileFilter();

  @Override public final boolean accept(File dir, String name) {
    return name.endsWith(".jpg");
  }

  private JpegFileFilter() {
    // Prevent instantiation
  }
}
