/*
 * Starts SecondLevelSettingsActivity with a fragment class in its intent, finds the preference
 * fragment it hosts, and drives that fragment's rows and edit-text dialogs for tests. Each action
 * that can post work ends by idling the Robolectric main looper, so callers read state only after
 * that work has run. Callers pass row keys without the shared "app.medicalid.prefs." prefix, which
 * row adds.
 */
package app.medicalid.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.medicalid.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens settings screens the way the app does and drives their rows and dialogs. */
final class SettingsScreens {

    private SettingsScreens() {}

    static SharedPreferences defaultPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static SharedPreferences volatilePrefs() {
        // A separate preferences file named "volatile", opened in private mode (0), apart from the
        // default preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("volatile", 0);
    }

    /** A second-level screen as the headers and mode rows open it. */
    static SecondLevelSettingsActivity open(Class<?> fragmentClass) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondLevelSettingsActivity.class)
                .putExtra("EXTRA_FRAGMENT_CLASS", fragmentClass.getName())
                .putExtra("EXTRA_FRAGMENT_TITLE", "title");
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // before idle runs the pending transactions.
        SecondLevelSettingsActivity activity = Robolectric.buildActivity(SecondLevelSettingsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends PreferenceFragmentCompat> T screen(SecondLevelSettingsActivity activity) {
        // Unchecked: the fragment in R.id.fragment is cast to whatever type the caller assigns, so
        // a wrong type fails with ClassCastException at the caller, not here.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static <T extends Preference> T row(PreferenceFragmentCompat screen, String key) {
        // Returns null when no preference has the prefixed key, and click would then throw
        // NullPointerException.
        return screen.findPreference("app.medicalid.prefs." + key);
    }

    static void click(PreferenceFragmentCompat screen, String key) {
        row(screen, key).performClick();
        idle();
    }

    /** Taps an edit-text row, types into its dialog and returns the dialog before OK is pressed. */
    static AlertDialog type(PreferenceFragmentCompat screen, String key, String text) {
        click(screen, key);
        // The preference library shows the dialog as a DialogFragment under this tag in the
        // screen's parent manager, and it exists only after the click above has been idled.
        DialogFragment dialogFragment = (DialogFragment) screen.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        Dialog dialog = dialogFragment.getDialog();
        EditText editText = dialog.findViewById(android.R.id.edit);
        editText.setText(text);
        return (AlertDialog) dialog;
    }

    /** Types into an edit-text row's dialog and presses OK. */
    static void enter(PreferenceFragmentCompat screen, String key, String text) {
        // Pressing the positive button lets the preference store the typed text, and idling then
        // runs any work posted for the change.
        type(screen, key, text).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
