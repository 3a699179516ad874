/*
 * Hosts a settings fragment chosen at run time. Its class name and title come from the
 * EXTRA_FRAGMENT_CLASS and EXTRA_FRAGMENT_TITLE extras, which LockscreenModePreference sends. The
 * toolbar is handed to a(toolbar), the action bar shows the title with the Up button, and Up
 * finishes the activity.
 */
package app.medicalid.activities.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.medicalid.R;

public class SecondLevelSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_level_settings);

        String title = getIntent().getStringExtra("EXTRA_FRAGMENT_TITLE");
        // A null or unknown class name is not checked here; it fails inside the try block below.
        String fragmentClass = getIntent().getStringExtra("EXTRA_FRAGMENT_CLASS");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);

        // Show the Up button in the action bar.
        ActionBar actionBar = e().a();
        if (actionBar != null) {
            actionBar.a(true);
            actionBar.a(title);
        }

        // The class is loaded by name and made with its no-argument constructor. Any failure, such
        // as a null name or a class that is not an android.app.Fragment, is caught and handed to
        // the Crashlytics call, and no fragment is committed.
        try {
            FragmentManager fm = getFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.fragment, (Fragment) (Class.forName(fragmentClass).newInstance()))
                    .commit();
        }
        catch (Exception e) {
            com.crashlytics.android.a_2.a(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        // Returns true for every item, including ones not handled above, so no selection reaches
        // the superclass handler.
        return true;
    }
}
