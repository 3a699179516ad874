/*
 * Shows the about screen. It inflates activity_about, passes its toolbar to a(...), and calls
 * a(true) on the action bar from e().a() when one exists. A tap on the home item goes to t.a(this)
 * and is reported as handled.
 */
package app.medicalid.activities.settings;

import android.os.Bundle;
import android.support.v4.app.t;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.medicalid.R;

public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        a((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = e().a();
        // The returned action bar may be null, so the call is skipped in that case.
        if (actionBar != null) {
            actionBar.a(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                t.a(this);
                return true;
            default:
                // Any other item falls back to the superclass handling.
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
