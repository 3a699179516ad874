package app.premium;

import android.app.Application;
import android.content.Context;

import app.database.AppSettings;
import app.database.ProfileCounter;
import app.medicalid.MedicalId;
import app.migration.PreferenceMigrator;
import app.util.MedicalIdUtils;

import b.q.a_2;
import b.q.p;

public class PremiumViewModel extends a_2 {

    public final ProfileCounter tracer = new ProfileCounter(c_4);

    public PremiumViewModel(Application application) {
        super(application);
    }

    /**
     * The profile count is read first and always reaches the callback, even when the migration
     * check throws.
     */
    public void checkFreeStatus(AppSettings settings, final p callback) {
        int count = tracer.countProfiles();
        try {
            MedicalId.isReleaseBuild();
            Context context = c_4.getApplicationContext();
            // Migration runs at most once. The flag is set only after migrate() returns, so an
            // attempt that throws is tried again on a later call.
            if(!settings.isFreeToPaidMigrationCompleted()) {
                boolean freeVersionInstalled = MedicalIdUtils.isPackageInstalled(context, "app.medicalid.free");
                if (freeVersionInstalled) {
                    try {
                        new PreferenceMigrator(context).migrate();
                        settings.setFreeToPaidMigrationCompleted(true);
                    } catch (SecurityException e) {
                        j.a.a_2.a(e);
                    }
                }
            }
        } catch (Throwable e) {
            j.a.a_2.a(e);
        }
        callback.h(count);
    }
}
