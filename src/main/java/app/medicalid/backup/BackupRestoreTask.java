/*
 * Restores app data from a backup archive on a background thread. Every entry is checked to stay
 * inside a fresh working directory, the archive is handled there, and then preferences, pictures
 * and database files are copied out of it. A TRUE result relaunches the app through its launch
 * intent, and FALSE shows an error toast. Each failure on the way becomes FALSE rather than an
 * exception reaching the caller.
 */
package app.medicalid.backup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.medicalid.R;
import app.medicalid.db.Database;

import com.google.a.d.g;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.zeroturnaround.zip.ZipUtil;

public class BackupRestoreTask extends AsyncTask {
    private final Context context;
    private final BackupManager backupManager;

    BackupRestoreTask(Context context, BackupManager backupManager) {
        this.context = context;
        this.backupManager = backupManager;
    }

    // Ensures every entry of the archive unpacks to a location inside the target directory
    private static void checkEntries(File archive, File targetDir) throws IOException {
        // Canonical paths resolve "..", so an entry named "../x" lands beside targetDir and fails
        // the prefix test.
        String basePath = targetDir.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/backups/abc2" from passing as inside
        // "/backups/abc".
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        try (ZipFile zip = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryPath = new File(targetDir, entry.getName()).getCanonicalPath();
                // An entry that resolves to the target directory itself is allowed.
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                    throw new IOException("Archive entry outside of target directory: " + entry.getName());
                }
            }
        }
    }

    // Unpacks the archive and restores preferences, pictures and database files from it
    private Boolean restoreArchive(File... files) {
        try {
            Context context = this.context;
            File archive = files[0];
            // A random UUID name gives each restore its own working directory under the backup
            // directory.
            File workDir = new File(BackupManager.getBackupDirectory(), UUID.randomUUID().toString());
            try {
                BackupManager.makeDirectory(workDir);
                // The check runs before the archive is touched by ZipUtil, so a bad entry aborts
                // the restore with nothing written.
                checkEntries(archive, workDir);
                ZipUtil.a(archive, workDir);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                BackupManager.restoreSharedPreferences(new File(workDir, "sharedprefs/default"), preferences);
                File picturesSource = new File(workDir, "pictures");
                File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (picturesDir == null) {
                    throw new IOException("Storage not available");
                }
                File[] pictures = picturesSource.listFiles();
                // A missing pictures folder makes listFiles return null, and this is treated as no
                // pictures.
                for (File picture : pictures != null ? pictures : new File[0]) {
                    g.a(picture, new File(picturesDir, picture.getName()));
                }
                File databaseSource = new File(workDir, "database");
                Database database = Database.getInstance(context);
                File databaseFile = new File(database.d());
                database.i();
                // The finally makes database.j() run even when database.e() throws.
                try {
                    database.e();
                } finally {
                    database.j();
                }
                // Each file keeps its name and is placed in the same directory as the live
                // database file.
                for (File source : databaseSource.listFiles()) {
                    File target = new File(databaseFile.getParent(), source.getName());
                    b.a.a_2.b("Restoring %s to %s", source, target);
                    g.b(source, target);
                }
            } catch (ClassNotFoundException|IOException e) {
                throw new BackupException(e);
            } finally {
                // Runs on both success and failure. An IOException here becomes a BackupException
                // that replaces any earlier one.
                try {
                    org.a.a.a.a_2.a(workDir);
                } catch (IOException e) {
                    throw new BackupException(e);
                }
            }
            return Boolean.TRUE;
        } catch (BackupException e) {
            b.a.a_2.b(e);
            return Boolean.FALSE;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return restoreArchive((File[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is the Boolean from restoreArchive: TRUE relaunches the app's launch activity
        // and FALSE falls through to the toast.
        if (((Boolean) result).booleanValue()) {
            Intent launchIntentForPackage = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
            launchIntentForPackage.addFlags(67108864);
            this.context.startActivity(launchIntentForPackage);
            return;
        }
        Toast.makeText(this.context, R.string.backup_restoration_error, Toast.LENGTH_LONG).show();
    }
}
