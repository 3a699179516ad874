/*
 * Hosts one settings fragment chosen at run time: the launching intent carries the toolbar title
 * and the fragment class name as two string extras, and the activity creates that class
 * reflectively and places it in R.id.fragment. The toolbar's home arrow finishes the activity.
 */
package app.medicalid.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.medicalid.R;

import com.crashlytics.android.Crashlytics;

public class SecondLevelSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_level_settings);

        String title = getIntent().getStringExtra("EXTRA_FRAGMENT_TITLE");
        String fragmentName = getIntent().getStringExtra("EXTRA_FRAGMENT_CLASS");


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }

        try {
            // The named class must be a Fragment with a public no-argument constructor; a null or
            // unknown name, a non-Fragment class or an exception from the constructor is caught
            // and logged, leaving the container empty.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, (Fragment) Class.forName(fragmentName).newInstance()).commit();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so no selection reaches the default handling, including
        // items other than home.
        return true;
    }

}
