package app.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import app.medicalid.R;
import app.database.AppDatabase;
import app.medicalid.db.Profile;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

import org.zeroturnaround.zip.ZipUtil;

import timber.log.Timber;

import app.medicalid.util.MedicalIdUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Creates, imports and restores backup archives and reads their {@link BackupMetadata}.
 */
public class BackupManager {

    /**
     * The same timestamp names the staging directory and the archive. Two backups started within
     * the same second therefore get the same names.
     */
    private static final String BACKUP_TIMESTAMP_FORMAT = "yyyy-MM-dd-kk-mm-ss";

    /**
     * Classes that may appear in a serialized shared preferences map.
     */
    private static final Set<String> PREFERENCE_CLASSES = new HashSet<>(Arrays.asList(
            "java.util.HashMap",
            "java.util.HashSet",
            "java.util.LinkedHashSet",
            "java.lang.Boolean",
            "java.lang.Number",
            "java.lang.Float",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.String"));

    public final Context appContext;

    /**
     * Constructor.
     *
     * @param appContext the application {@link Context}
     */
    public BackupManager(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Returns the directory where backups are stored.
     *
     * @param context the {@link Context} associated with this method call
     * @return the backup directory
     */
    public static File getBackupDirectory(Context context) {
        // From Android Q the app-specific Downloads directory is used. Older releases use the
        // shared public Downloads directory.
        final File baseDirectory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(baseDirectory, "backups/medicalid");
    }

    /**
     * Imports a backup archive file, which was found within the device.
     *
     * @param context    the {@link Context} associated with this method call
     * @param importFile the backup archive file to be imported
     * @return the imported backup file representation in this app, or {@code null} if a stream
     * could not be opened
     * @throws BackupException if there are issues while accessing the backup file in the source
     *                         location
     */
    public File importBackupFile(Context context, Uri importFile) throws BackupException {
        // Create the default backup directory, if it doesn't exist.
        final File backupFile = new File(
                getBackupDirectory(context),
                "medicalid-imported-" + DateFormat.format(
                        BACKUP_TIMESTAMP_FORMAT, new Date()).toString() + ".backup");
        // The mkdirs result is ignored. If the directory cannot be created, opening the output
        // stream fails and surfaces as a BackupException.
        backupFile.getParentFile().mkdirs();

        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = contentResolver.openInputStream(importFile);
            outputStream = contentResolver.openOutputStream(Uri.fromFile(backupFile));
            // A null stream returns null rather than throwing. The finally block still closes
            // whichever stream did open.
            if (inputStream == null || outputStream == null) {
                return null;
            }
            ByteStreams.copy(inputStream, outputStream);
            return backupFile;
        } catch (IOException e) {
            throw new BackupException(e);
        } finally {
            // An exception thrown here replaces the method's pending return value or exception.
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
    }

    /**
     * Creates a backup archive of the database, the pictures and the shared preferences.
     *
     * @param isManual indicates whether the backup is created manually
     * @return the backup archive file
     * @throws BackupException if there were any issues creating the backup archive
     */
    public File createBackup(boolean isManual) throws BackupException {
        File baseDirectory = getBackupDirectory(appContext);
        // The staging directory sits next to the archives. Its contents are packed into
        // "medicalid-<timestamp>.backup" in the same base directory.
        final File backupDirectory = new File(
                baseDirectory,
                DateFormat.format(BACKUP_TIMESTAMP_FORMAT, new Date()).toString());

        try {
            // writeMetadata runs first because it creates backupDirectory, which the later copy
            // steps write into.
            writeMetadata(backupDirectory, isManual);
            AppDatabase db = AppDatabase.getInstance(appContext);
            copyDatabase(db, backupDirectory);
            copyPictures(appContext, db, backupDirectory);
            copySharedPreferences(appContext, backupDirectory);
            File tempBackup = new File(backupDirectory.getParent(), "medicalid-" + backupDirectory.getName()
                    + ".backup");
            // This produces the archive that readMetadata and restoreBackup read entries from
            // later.
            ZipUtil.pack(backupDirectory, tempBackup);
            return tempBackup;
        } catch (IOException e) {
            throw new BackupException(e);
        } finally {
            try {
                // The staging tree is removed on success and on failure alike. A failure here
                // still turns a finished backup into a BackupException.
                MedicalIdUtils.deleteRecursively(backupDirectory);
            } catch (Throwable e) {
                throw new BackupException(e);
            }
        }
    }

    /**
     * Restores the app data from a backup archive.
     *
     * @param context the {@link Context} associated with this method call
     * @param backup  the backup archive to be restored
     * @throws BackupException if there are issues reading the backup archive or
     *                         restoring the local app data
     */
    public void restoreBackup(Context context, File backup) throws BackupException {
        // Temporary directory the backup archive is extracted into.
        final File baseDirectory = getBackupDirectory(context);
        // A random name keeps the extraction directory apart from the timestamp-named staging
        // directories and from any earlier restore.
        final File backupDirectory = new File(baseDirectory, UUID.randomUUID().toString());

        try {
            // The metadata is read before anything is extracted or overwritten, so an archive
            // without a readable metadata.properties fails before local data changes.
            BackupMetadata metadata = readMetadata(backup);

            backupDirectory.mkdirs();
            ZipUtil.unpack(backup, backupDirectory);

            // Restore shared preferences and pictures.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Preferences are restored first, then pictures, then the database files last.
            restoreSharedPreferences(new File(backupDirectory, "sharedprefs/default"), preferences);

            File picturesDirectory = new File(backupDirectory, "pictures");
            File outputDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (outputDirectory == null) {
                throw new IOException("Storage not available");
            }
            for (File f : picturesDirectory.isDirectory() ? picturesDirectory.listFiles() : new File[0]) {
                Files.copy(f, new File(outputDirectory, f.getName()));
            }

            File databaseDirectory = new File(backupDirectory, "database");
            AppDatabase db = AppDatabase.getInstance(context);

            // The path is taken before close(), because the files are then overwritten in place
            // while no connection is open.
            File existingDatabaseFile = new File(db.getDatabasePath());
            db.close();
            // Each file from the backup's database directory replaces the file with the same name
            // beside the live database.
            for (File f : databaseDirectory.listFiles()) {
                File newDatabase = new File(existingDatabaseFile.getParent(), f.getName());
                Timber.i("Restoring %s to %s", f, newDatabase);
                Files.copy(f, newDatabase);
            }

            // Backups made with a database schema older than version 4 need a migration of the
            // restored database. A missing schema version is read as -1, so such backups also go
            // through the migration.
            if (metadata.databaseSchemaVersion < 4) {
                db.migrateProfileFlags();
            }
        } catch (ClassNotFoundException | IOException e) {
            throw new BackupException(e);
        } finally {
            try {
                MedicalIdUtils.deleteRecursively(backupDirectory);
            } catch (Throwable e) {
                throw new BackupException(e);
            }
        }
    }

    /**
     * Reads a compressed backup file and extracts its metadata information.
     *
     * @param file the compressed file to read
     * @return the metadata representation of the backup file
     * @throws IOException if there are issues while reading the backup file or its metadata
     */
    public BackupMetadata readMetadata(File file) throws IOException {
        // Only the metadata entry is read from the archive. Nothing is extracted to disk.
        byte[] data = ZipUtil.unpackEntry(file, "metadata.properties");
        if (data == null) {
            throw new IOException("Backup archive has no metadata.properties entry");
        }
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        Properties properties = new Properties();
        try {
            properties.load(input);
        } finally {
            input.close();
        }

        String dbSchemaVersion = properties.getProperty("database_schema_version");
        // -1 marks a backup whose metadata has no schema version.
        int version = -1;
        if (dbSchemaVersion != null) {
            version = Integer.parseInt(dbSchemaVersion);
        }

        return new BackupMetadata(file,
                properties.getProperty("device_model"),
                Long.parseLong(String.valueOf(properties.get("creation_timestamp"))),
                version,
                Boolean.parseBoolean(properties.getProperty("is_manual")),
                file.length());
    }

    /**
     * Writes the backup metadata into {@code metadata.properties} within {@code backupDirectory}.
     *
     * @param backupDirectory the directory where the backup contents are stored
     * @param isManual        indicates whether the backup is created manually
     * @throws IOException if there are issues while accessing the {@code backupDirectory}
     */
    public final void writeMetadata(File backupDirectory, boolean isManual) throws IOException {
        // This creates the staging directory that every later step of createBackup writes into.
        backupDirectory.mkdirs();

        Properties p = new Properties();
        p.setProperty("android_version", Build.VERSION.RELEASE);
        p.setProperty("app_version", "7.11.3 (code 916 paid)");
        p.setProperty("creation_timestamp", String.valueOf(System.currentTimeMillis()));
        // Backups written here always carry version 4, so restoring them never triggers
        // migrateProfileFlags.
        p.setProperty("database_schema_version", Integer.toString(4));
        p.setProperty("device_model", MedicalIdUtils.getDeviceModel());
        p.setProperty("is_manual", Boolean.toString(isManual));

        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(backupDirectory, "metadata.properties"));
            p.store(writer, "Medical ID Android app backup metadata (" +
                    appContext.getString(R.string.url_website) + ")");
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Copies the database files into the {@code database} subdirectory of {@code backupDirectory}.
     *
     * @param db              backup database to be copied
     * @param backupDirectory the directory where the backup contents are stored
     * @throws IOException if the database could not be copied
     */
    public final void copyDatabase(AppDatabase db, File backupDirectory) throws IOException {
        File subdirectory = new File(backupDirectory, "database");
        subdirectory.mkdirs();
        boolean result = db.copyDatabase(subdirectory);
        if (!result) {
            throw new IOException("Failed to copy database");
        }
    }

    /**
     * Copies all profile pictures to a subdirectory within {@code backupDirectory}.
     *
     * @param db              backup database to retrieve the list of pictures from
     * @param backupDirectory the directory where the backup contents are stored
     */
    public final void copyPictures(Context context, AppDatabase db, File backupDirectory) throws IOException {
        File pictureDirectory = new File(backupDirectory, "pictures");
        pictureDirectory.mkdirs();

        ArrayList<Uri> photoUri = new ArrayList<Uri>();
        // A single Profile is reloaded for every row. Only the resulting Uri is kept, so reusing
        // it is harmless.
        Profile photo = new Profile();
        SquidCursor<Profile> cursor = null;
        try {
            cursor = db.query(Profile.class, Query.select(Profile.photoFilename));
            while (cursor.moveToNext()) {
                photo.readPropertiesFromCursor(cursor);
                Uri uri = photo.getPhotoUri(context);
                if (uri != null) {
                    photoUri.add(uri);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Pictures are copied after the cursor is closed. They are stored flat by file name, and
        // restoreBackup copies them back under the same names.
        for (Uri uri : photoUri) {
            String path = uri.getPath();
            if (path == null) {
                continue;
            }
            File source = new File(path);
            Files.copy(source, new File(pictureDirectory, source.getName()));
        }
    }

    /**
     * The getAll() map is written with Java serialization to sharedprefs/default. Every class it
     * contains must be in PREFERENCE_CLASSES, or restoring fails with InvalidClassException.
     */
    public final void copySharedPreferences(Context context, File backupDirectory) throws IOException {
        File subdirectory = new File(backupDirectory, "sharedprefs");
        subdirectory.mkdirs();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(new File(subdirectory, "default")));
            oos.writeObject(prefs.getAll());
        } finally {
            if (oos != null) {
                oos.close();
            }
        }
    }

    /**
     * Restores the shared preferences file into a set of properties and its original
     * representation, such as {@link Integer}, {@link String}, etc. Then, each property value pair
     * is added to {@code preferences}.
     *
     * @param spFile      the shared preference file
     * @param preferences the local {@link SharedPreferences},
     *                    an implementation of the {@link SharedPreferences}
     * @throws IOException            if there are issues while reading the shared preferences file
     * @throws ClassNotFoundException if there are issues while reading the shared preferences file
     */
    public final void restoreSharedPreferences(File spFile, SharedPreferences preferences)
            throws IOException, ClassNotFoundException {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(spFile);
            ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // The check runs before any class in the stream is resolved. A class outside
                    // the allow-list aborts reading before the editor commits, so the current
                    // preferences stay unchanged.
                    if (!PREFERENCE_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(),
                                "Unexpected class in shared preferences file");
                    }
                    return super.resolveClass(desc);
                }
            };
            SharedPreferences.Editor editor = preferences.edit();
            // The clear is only staged here. Nothing reaches the stored preferences until
            // commit(), so a failed read leaves them as they were.
            editor.clear();

            //noinspection unchecked
            Map<String, Object> spMap = (Map<String, Object>) ois.readObject();
            for (Map.Entry<String, Object> entry : spMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Values of any other type are skipped without error.
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (float) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (int) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (long) value);
                } else if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Set<?>) {
                    //noinspection unchecked
                    editor.putStringSet(key, (Set<String>) value);
                }
            }
            // commit() writes synchronously, so the preferences are on disk before restoreBackup
            // moves on.
            editor.commit();
        } finally {
            if (ois != null) {
                ois.close();
            } else if (fis != null) {
                fis.close();
            }
        }
    }
}
