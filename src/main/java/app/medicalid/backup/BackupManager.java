/*
 * Builds, lists, reads, imports and deletes backup archives kept in one folder under the public
 * Downloads directory. createBackup stages a timestamped folder holding a metadata.properties
 * file, a copy of the database, profile photos and a serialized map of the default
 * SharedPreferences, then targets a medicalid-<timestamp>.backup file beside that folder.
 * readMetadata needs only the metadata.properties entry of an archive, and listBackupFiles picks
 * archives by their .backup suffix. restoreSharedPreferences reads the preference map back.
 */
package app.medicalid.backup;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import app.medicalid.R;
import app.medicalid.db.Database;
import app.medicalid.db.model.Profile;
import app.medicalid.db.model.ProfileSpec;
import app.medicalid.util.Device;

import com.crashlytics.android.Crashlytics;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Class to manage creation of backups.
 */
public class BackupManager {
    final Context context;

    public BackupManager(Context context) {
        this.context = context;
    }

    /**
     * Downloads/backups/medicalid on shared storage; it is not created here, so the writing
     * methods call mkdirs first.
     */
    static File getBackupDirectory() {
        File publicDirectory = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(publicDirectory, "backups/medicalid");
    }

    /**
     * Copies the content at uri into a new medicalid-imported-<timestamp>.backup file. It returns
     * null if the resolver gives no stream for either side, and wraps I/O failures, including
     * failures while closing, in BackupException.
     */
    public static File copyToBackupFile(Context context, Uri uri)
            throws BackupException {
        File backupDirectory = BackupManager.getBackupDirectory();
        backupDirectory.mkdirs();
        ContentResolver contentResolver = context.getContentResolver();
        File targetFile =
                new File(backupDirectory, "medicalid-imported-" + currentTimestamp() + ".backup");

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = contentResolver.openInputStream(uri);
            outputStream = contentResolver.openOutputStream(Uri.fromFile(targetFile));
            if (inputStream != null && outputStream != null) {
                ByteStreams.copy(inputStream, outputStream);
            } else {
                // The finally block still closes whichever stream was opened before this return.
                return null;
            }
        } catch (IOException e) {
            throw new BackupException(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                throw new BackupException(e);
            }
        }

        return targetFile;
    }

    /**
     * Collects photo URIs first and closes the cursor before copying, so the cursor is not held
     * open during file copies; each photo keeps its file name inside a pictures folder.
     */
    private static void backupPictures(Context context, Database database, File directory)
            throws IOException {
        File picturesDirectory = new File(directory, "pictures");
        picturesDirectory.mkdirs();

        SquidCursor<Profile> cursor = null;
        List<Uri> photoUris = new ArrayList<>();
        try {
            cursor = database.query(Profile.class,
                    Query.select(Profile.photoFilenameField));

            // One Profile instance is reused for every row and refilled from the cursor each time;
            // only the photo filename column is selected.
            Profile profile = new Profile();
            while (cursor.moveToNext()) {
                profile.readPropertiesFromCursor(cursor);
                Uri photoUri = ProfileSpec.getPhotoUriForProfile(profile, context);
                if (photoUri != null) {
                    photoUris.add(photoUri);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Copy the photo files
        for (Uri photoUri : photoUris) {
            File photoFile = new File(photoUri.getPath());
            Files.copy(photoFile, new File(picturesDirectory, photoFile.getName()));
        }
    }

    static void makeDirectory(File directory) {
        directory.mkdirs();
    }


    /**
     * Clears all existing preferences, then writes back each entry of the serialized map whose
     * value is a Boolean, Float, Integer, Long, String or Set; other value types are skipped.
     * commit makes the write finish before the method returns.
     */
    @SuppressLint("ApplySharedPref")
    static void restoreSharedPreferences(File sharedPreferencesFile,
            SharedPreferences sharedPreferences) throws IOException, ClassNotFoundException {
        ObjectInputStream inputStream = null;
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(sharedPreferencesFile);
            inputStream = new ObjectInputStream(fileStream);
            SharedPreferences.Editor prefEdit = sharedPreferences.edit();
            prefEdit.clear();
            //noinspection unchecked
            Map<String, ?> entries = (Map<String, ?>) inputStream.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();

                if (v instanceof Boolean) {
                    prefEdit.putBoolean(key, (Boolean) v);
                } else if (v instanceof Float) {
                    prefEdit.putFloat(key, (Float) v);
                } else if (v instanceof Integer) {
                    prefEdit.putInt(key, (Integer) v);
                } else if (v instanceof Long) {
                    prefEdit.putLong(key, (Long) v);
                } else if (v instanceof String) {
                    prefEdit.putString(key, ((String) v));
                } else if (v instanceof Set) {
                    // Set values are cast to string sets, matching what getAll returns for
                    // string-set preferences.
                    prefEdit.putStringSet(key, ((Set<String>) v));
                }
            }
            prefEdit.commit();
        } finally {
            // Closing the ObjectInputStream also closes the file stream beneath it, so the file
            // stream is closed directly only when the object stream was never built.
            if (inputStream != null) {
                inputStream.close();
            } else if (fileStream != null) {
                fileStream.close();
            }
        }
    }

    /**
     * Matches on the name suffix only; the File argument is unused and lets the method serve as a
     * FilenameFilter.
     */
    private static boolean isBackupFile(File file, String filename) {
        return filename.endsWith(".backup");
    }

    /**
     * Returns false for a missing file as well as for a failed delete.
     */
    public static boolean deleteBackupFile(File mBackupFile) {
        boolean success = false;
        if (mBackupFile.exists()) {
            success = mBackupFile.delete();
        }
        return success;
    }

    static File[] listBackupFiles() {
        File rootDirectory = getBackupDirectory();
        // listFiles returns null when the directory is missing or unreadable, which
        // BackupAsyncLoader turns into an empty list.
        return rootDirectory.listFiles(BackupManager::isBackupFile);
    }

    /**
     * A missing creation_timestamp becomes the string "null" and makes parseLong throw
     * NumberFormatException, while a missing is_manual reads as false. The size is the archive's
     * length on disk, not its content size.
     */
    static BackupMetadata readMetadata(File file) throws IOException {
        byte[] metadata = ZipUtil.unpackEntry(file, "metadata.properties");
        ByteArrayInputStream metadataStream = new ByteArrayInputStream(metadata);
        Properties properties = new Properties();
        try {
            properties.load(metadataStream);
        } finally {
            metadataStream.close();
        }

        return new BackupMetadata(file, properties.getProperty("device_model"),
                Long.parseLong(String.valueOf(properties.get("creation_timestamp"))),
                Boolean.parseBoolean(properties.getProperty("is_manual")), file.length());
    }

    /**
     * Second precision; the result names both the staging folder and the archive, so two backups
     * in the same second share a name.
     */
    private static String currentTimestamp() {
        return DateFormat.format("yyyy-MM-dd-kk-mm-ss", new Date()).toString();
    }

    /**
     * Stages a timestamped folder under the backup directory, writes each part into it, and
     * returns the archive file named after that folder. Any IOException becomes a BackupException,
     * while an IOException in the finally block is only logged and reported.
     */
    public final File createBackup(boolean isManual) throws BackupException {
        File directory = new File(getBackupDirectory(), currentTimestamp());
        File zipFile;
        try {
            directory.mkdirs();

            // Write metadata
            ObjectOutputStream objectStream = null;
            FileWriter metadataStream = null;
            Properties metadata = new Properties();
            metadata.setProperty("android_version", Build.VERSION.RELEASE);
            metadata.setProperty("app_version", Device.getAppVersion());
            // Epoch milliseconds, the value readMetadata parses and the list shows as a relative
            // time.
            metadata.setProperty("creation_timestamp", String.valueOf(System.currentTimeMillis()));
            metadata.setProperty("device_model", Device.getDeviceModel());
            metadata.setProperty("is_manual", Boolean.toString(isManual));

            try {
                metadataStream = new FileWriter(new File(directory, "metadata.properties"));
                metadata.store(metadataStream, "Medical ID Android app backup metadata (" +
                        context.getString(R.string.url_website) + ")");
            } finally {
                if (metadataStream != null) {
                    metadataStream.close();
                }
            }

            // Copy database
            Database database = Database.getInstance(context);
            File databaseDirectory = new File(directory, "database");
            databaseDirectory.mkdirs();
            // A false return is turned into an IOException so it takes the same BackupException
            // path as other failures.
            if (!database.copyDatabase(databaseDirectory)) {
                throw new IOException("Failed to copy database");
            }

            // Copy pictures
            backupPictures(context, database, directory);

            // Write SharedPreferences
            Context context = this.context;
            File sharedprefsDirectory = new File(directory, "sharedprefs");
            sharedprefsDirectory.mkdirs();
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            File sharedPreferencesFile = new File(sharedprefsDirectory, "default");
            try {
                objectStream = new ObjectOutputStream(new FileOutputStream(sharedPreferencesFile));
                // The getAll map is written with Java serialization, the format
                // restoreSharedPreferences reads back.
                objectStream.writeObject(sharedPreferences.getAll());
            } finally {
                if (objectStream != null) {
                    objectStream.close();
                }
            }

            // The archive sits beside the staging folder rather than inside it and ends in
            // .backup, so listBackupFiles finds it.
            zipFile = new File(directory.getParent(), "medicalid-" + directory.getName() + ".backup");
            ZipUtil.b(directory, zipFile);
        } catch (IOException e) {
            throw new BackupException(e);
        } finally {
            try {
                FileUtils.a(directory);
            } catch (IOException e) {
                b.a.a_2.b(e);
                Crashlytics.logException(e);
            }
        }

        return zipFile;
    }
}
