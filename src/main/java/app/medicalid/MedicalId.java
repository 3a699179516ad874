/*
 * Application entry point that sets up process-wide services once at startup. A static block fixes
 * the night mode first. Then onCreate initialises Firebase before planting a Timber tree that
 * forwards warnings and errors to Crashlytics. Last, it installs a Gson-backed mapper that squidb
 * uses for JSON properties.
 */
package app.medicalid;

import android.app.Application;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yahoo.squidb.json.JSONMapper;
import com.yahoo.squidb.json.JSONPropertySupport;

import timber.log.Timber;

import java.lang.reflect.Type;

public final class MedicalId extends Application {

    static {
        // 1 is AppCompatDelegate.MODE_NIGHT_NO, so every activity uses the light theme whatever
        // the system setting.
        AppCompatDelegate.setDefaultNightMode(1);
    }

    /**
     * These return constants, so callers get the same answer whatever the build type.
     */
    public static boolean isReleaseBuild() {
        return false;
    }

    public static boolean isDebugBuild() {
        return true;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // FirebaseInitProvider does this first on a device (then it returns that app); hosts that
        // install no content providers (Robolectric) rely on this call.
        FirebaseApp.initializeApp(this);
        // The tree calls FirebaseCrashlytics.getInstance(), which needs the default FirebaseApp,
        // so it is planted only after initialisation.
        Timber.plant(new CrashReportingTree());
        JSONPropertySupport.setJSONMapper(new GsonJsonCodec());
    }

    public static final class CrashReportingTree extends Timber.Tree {

        @Override
        protected void log(int priority, String tag, String message, Throwable throwable)
        {
            // Only WARN, ERROR and ASSERT pass this check. For example, Timber.e(ex, "save
            // failed") logs the text as a Crashlytics breadcrumb and records ex as a non-fatal.
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
                return;
            }

            if (message != null) {
                FirebaseCrashlytics.getInstance().log(message);
            }
            if (throwable != null) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        }
    }

    public class GsonJsonCodec implements JSONMapper {

        public final Gson gson;

        public GsonJsonCodec()
        {
            // serializeNulls writes null fields as explicit JSON nulls instead of omitting them,
            // so stored JSON keeps every key.
            gson = new GsonBuilder().serializeNulls().create();
        }

        @Override
        public <T> T fromJSON(String json, Type type)
        {
            return gson.fromJson(json, type);
        }

        @Override
        public String toJSON(Object object, Type type)
        {
            return gson.toJson(object, type);
        }
    }
}
