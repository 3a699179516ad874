/*
 * Reports the number of stored profiles through a LiveData. Before posting, it runs a one-time
 * preference migration when the free package is installed and the migration flag is not yet set.
 */
package app.premium;

import android.app.Application;
import android.content.Context;

import app.database.AppSettings;
import app.database.ProfileCounter;
import app.medicalid.MedicalId;
import app.migration.PreferenceMigrator;
import app.medicalid.util.MedicalIdUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import timber.log.Timber;

public class PremiumViewModel extends AndroidViewModel {

    public final ProfileCounter tracer = new ProfileCounter(getApplication());

    public PremiumViewModel(Application application) {
        super(application);
    }

    /**
     * The count is taken before the try block, so it is posted even when the migration check
     * fails. postValue lets this method run off the main thread.
     */
    public void checkFreeStatus(AppSettings settings, final MutableLiveData callback) {
        int count = tracer.countProfiles();
        try {
            MedicalId.isReleaseBuild();
            Context context = getApplication().getApplicationContext();
            if(!settings.isFreeToPaidMigrationCompleted()) {
                boolean freeVersionInstalled = MedicalIdUtils.isPackageInstalled(context, "app.medicalid.free");
                if (freeVersionInstalled) {
                    try {
                        new PreferenceMigrator(context).migrate();
                        // The flag is set only after migrate succeeds, so a SecurityException
                        // leaves it unset and the next call tries the migration again.
                        settings.setFreeToPaidMigrationCompleted(true);
                    } catch (SecurityException e) {
                        Timber.e(e);
                    }
                }
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
        callback.postValue(count);
    }
}
