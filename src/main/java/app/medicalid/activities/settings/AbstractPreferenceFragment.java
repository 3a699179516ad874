/*
 * Base for the preference screens. A subclass names its XML resource and may supply a change
 * listener. This class loads the resource, turns on the options menu, registers the listener in
 * onCreate and unregisters it in onDetach. The home item opens SettingsActivity.
 */
package app.medicalid.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

public abstract class AbstractPreferenceFragment extends PreferenceFragment {
    /**
     * Set by whichever onAttach runs first and not replaced later; the Activity variant stores the
     * application context.
     */
    Context context;
    SharedPreferences sharedPreferences;

    public abstract int getPreferenceResource();

    /**
     * A null return means no listener is registered. An override should return the same instance
     * on every call, because onDetach unregisters whatever this returns at that time.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener getPreferenceChangeListener() {
        return null;
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        if (context == null) {
            context = activity.getApplicationContext();
        }
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getPreferenceResource());
        setHasOptionsMenu(true);
        sharedPreferences = getPreferenceManager().getSharedPreferences();
        SharedPreferences.OnSharedPreferenceChangeListener listener = getPreferenceChangeListener();
        if (listener != null) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }

    @Override
    public void onDetach() {
        SharedPreferences.OnSharedPreferenceChangeListener listener = getPreferenceChangeListener();
        if (listener != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
        }

        // Cleared after unregistering so the fragment keeps no preference store while detached;
        // onCreate assigns it again.
        sharedPreferences = null;
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home starts a new SettingsActivity instead of finishing this one, and the item is
        // reported as handled.
        if (id == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
