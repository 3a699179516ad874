/*
 * Restores the backup archive given as the first task parameter on a background thread through
 * BackupManager.restoreBackup. If that succeeds, it relaunches the app's launch activity;
 * otherwise it shows an error toast.
 */
package app.backup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import app.medicalid.R;

import timber.log.Timber;

import java.io.File;
import java.lang.ref.WeakReference;

public class RestoreTask extends AsyncTask<File, Void, Boolean> {

    final public WeakReference<Context> contextRef;
    final public BackupManager manager;

    public RestoreTask(Context context, BackupManager manager) {
        contextRef = new WeakReference<>(context);
        this.manager = manager;
    }

    @Override
    public Boolean doInBackground(File[] backup) {
        // A collected context leaves nothing to restore into, so the result is reported as
        // failure.
        if (contextRef.get() == null) {
            return false;
        }

        try {
            // Only the first file is used; any other parameters are ignored.
            manager.restoreBackup(contextRef.get(), backup[0]);
        } catch (BackupException e) {
            Timber.e(e);
            return false;
        }

        return true;
    }

    @Override
    public void onPostExecute(Boolean success) {
        if (contextRef.get() == null) {
            return;
        }

        if (success) {
            Intent intent =
                    contextRef.get().getPackageManager().getLaunchIntentForPackage(contextRef.get().getPackageName());
            // CLEAR_TOP finishes activities above the launch activity in the task, so the app
            // reopens from its start screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contextRef.get().startActivity(intent);
        } else {
            Toast.makeText(contextRef.get(), R.string.backup_restoration_error,
                    Toast.LENGTH_LONG).show();
        }
    }
}
