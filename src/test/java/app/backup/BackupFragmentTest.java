/*
 * Drives BackupFragment end to end through its buttons: creating, listing and sharing a backup,
 * deleting with undo, importing a picked file, and restoring. Each test starts from one saved
 * profile "Ada" with a photo file and an emergency number preference of "911", then checks files
 * in the backup directory, the adapter's item count and started intents. The adapter shows one
 * more item than there are backups, with row 0 as a title and backup rows from position 1.
 * AsyncTasks run inline, and waitFor pumps the main looper for work the fragment posts.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppDatabase;
import app.medicalid.R;
import app.medicalid.backup.BackupFragment;
import app.medicalid.db.Profile;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BackupFragmentTest {

    private Application app;
    private BackupFragment fragment;
    private File pictures;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database singleton is static, so it is closed and dropped here; the next getInstance
        // then opens a database for this test's application.
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
        }
        AppDatabase.instance = null;
        // With this executor, AsyncTask background work runs synchronously on the thread that
        // executes the task.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        saveProfile("Ada", "ada.jpg");
        Files.write(new File(pictures, "ada.jpg").toPath(), new byte[]{1, 2, 3});
        // This value is checked after a restore to prove shared preferences came back from the
        // backup.
        prefs().edit().putString("app.medicalid.prefs.EMERGENCY_NUMBER", "911").commit();

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new BackupFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // The fragment fills its list asynchronously; one item means the list is loaded and no
        // backup exists yet.
        waitFor(() -> fragment.backupAdapter.getItemCount() == 1);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void saveProfile(String name, String photo) {
        Profile profile = new Profile();
        profile.set(Profile.firstName, name);
        profile.set(Profile.photoFilename, photo);
        // A null photo name is allowed, as the restore test does for "Bob".
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).persist(profile);
    }

    private static List<String> profileNames() {
        List<String> names = new ArrayList<>();
        SquidCursor<Profile> cursor = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
                .query(Profile.class, Query.select(Profile.firstName));
        // The finally block closes the cursor even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.get(Profile.firstName));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idling plus a 10 ms sleep; the final assertTrue turns a timeout
        // into a test failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private File[] backups() {
        File[] files = BackupManager.getBackupDirectory(app).listFiles(BackupFileFilter.INSTANCE);
        // listFiles returns null when the directory does not exist or cannot be read, so an empty
        // array stands in for "no backups".
        return files == null ? new File[0] : files;
    }

    private View row(int position) {
        RecyclerView list = fragment.recyclerView;
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView bind its rows;
        // without it findViewHolderForAdapterPosition returns null and the next line throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private File createBackupByClick() throws InterruptedException {
        int before = backups().length;
        fragment.getView().findViewById(R.id.create_backup).performClick();
        // Waits for both the new file and the adapter reaching before + 2 (title plus every
        // backup), so the list has been refreshed before rows are read.
        waitFor(() -> backups().length == before + 1
                && fragment.backupAdapter.getItemCount() == before + 2);
        // Each test calls this with no backup present, so the directory holds just the new file
        // and index 0 is that file.
        return backups()[0];
    }

    @Test
    public void createsListsAndSharesABackup() throws Exception {
        File backup = createBackupByClick();

        assertTrue(backup.getName().matches("medicalid-.*\\.backup"));
        List<String> entries = new ArrayList<>();
        // A backup is a zip holding metadata, photos under pictures/, the default preferences and
        // at least one database/ entry.
        ZipUtil.iterate(backup, (in, entry) -> entries.add(entry.getName()));
        assertTrue(entries.contains("metadata.properties"));
        assertTrue(entries.contains("pictures/ada.jpg"));
        assertTrue(entries.contains("sharedprefs/default"));
        assertTrue(entries.toString(), entries.stream().anyMatch(e -> e.startsWith("database/")));
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
        assertEquals(app.getString(R.string.backup_on_this_device, 1),
                ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        assertEquals(backup.getName(),
                ((TextView) row(1).findViewById(R.id.backup_filename)).getText().toString());

        // Sharing starts a chooser around ACTION_SEND whose stream is a content URI from the app's
        // file provider.
        row(1).findViewById(R.id.btn_upload).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/octet-stream", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.medicalid.fileprovider", stream.getAuthority());
    }

    @Test
    public void deletesABackupAndUndoesTheDelete() throws Exception {
        File backup = createBackupByClick();

        // Deleting removes the file at once and brings the list back to the title alone, so the
        // empty view shows.
        row(1).findViewById(R.id.btn_delete).performClick();
        waitFor(() -> fragment.backupAdapter.getItemCount() == 1);
        assertFalse(backup.exists());
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());

        // The snackbar is shown after posted work runs, so its action button is polled for before
        // the undo is clicked.
        waitFor(() -> fragment.getActivity().findViewById(
                com.google.android.material.R.id.snackbar_action) != null);
        fragment.getActivity().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> fragment.backupAdapter.getItemCount() == 2);
        assertTrue(backup.exists());
    }

    @Test
    public void importsAPickedBackupAndRefusesAFileThatIsNoBackup() throws Exception {
        // The backup is made directly and then moved out of the backup directory, so the list
        // still shows none until it is imported.
        File backup = new BackupManager(app).createBackup(true);
        File picked = new File(app.getCacheDir(), "picked.zip");
        Files.move(backup.toPath(), picked.toPath());

        fragment.getView().findViewById(R.id.import_backup).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker intent only proves the chooser was started; the result is then fed in by
        // calling onActivityResult, once the fragment's loaders have finished.
        waitFor(() -> !LoaderManager.getInstance(fragment).hasRunningLoaders());

        File text = new File(app.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));
        // A plain text file is refused: an error toast is shown and the adapter stays at one item.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.backup_importation_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, fragment.backupAdapter.getItemCount());

        // The valid zip is copied into the backup directory under a name starting with
        // medicalid-imported-, giving a second adapter item.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> fragment.backupAdapter.getItemCount() == 2);
        assertTrue(((TextView) row(1).findViewById(R.id.backup_filename)).getText().toString()
                .startsWith("medicalid-imported-"));
    }

    @Test
    public void restoresProfilesPhotosAndSettingsAndRestartsTheApp() throws Exception {
        createBackupByClick();
        // After the backup, state is changed on every front it covers: Ada removed, Bob added, the
        // photo deleted and the number set to "000".
        AppDatabase.getInstance(app).deleteWhere(Profile.class, Profile.firstName.eq("Ada"));
        saveProfile("Bob", null);
        assertTrue(new File(pictures, "ada.jpg").delete());
        prefs().edit().putString("app.medicalid.prefs.EMERGENCY_NUMBER", "000").commit();

        // Restore asks for confirmation first; the positive button starts it and idling the looper
        // lets it finish.
        row(1).findViewById(R.id.btn_restore).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After a restore the app relaunches its launcher activity with FLAG_ACTIVITY_CLEAR_TOP.
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertNotNull(relaunch);
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Only Ada remains, so the restore replaced the database rather than merging into it.
        assertEquals("[Ada]", profileNames().toString());
        assertTrue(new File(pictures, "ada.jpg").exists());
        assertEquals("911", prefs().getString("app.medicalid.prefs.EMERGENCY_NUMBER", null));
        // No toast means no error was reported during the restore.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
