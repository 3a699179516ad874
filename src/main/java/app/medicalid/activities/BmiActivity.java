/*
 * Shows a BMI fragment for one profile and lets the user switch profiles from a spinner in the
 * toolbar. onCreate prepares the toolbar and registers this activity as the callback of a loader.
 * The loader queries each profile's id, first name, last name and nickname. When the rows arrive,
 * a new ProfileSpinnerAdapter is built, and the row whose id equals the "profileId" intent extra
 * is selected. After that, every spinner choice passes the chosen profile's id to the BmiFragment
 * at R.id.fragment_bmi and runs a new fragment transaction on it.
 */
package app.medicalid.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.n;
import android.support.v4.app.r;
import android.support.v4.app.t;
import android.support.v4.content.e;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.db.AppDatabase;
import app.medicalid.db.model.Profile;
import app.medicalid.fragments.BmiFragment;

import com.yahoo.squidb.a.i;
import com.yahoo.squidb.d.s;

public class BmiActivity extends AppCompatActivity implements r.a_2 {

    private Spinner spinner;
    /**
     * Replaced with a new instance on each finished load, and the selection listener reads this
     * field, so it always sees the current adapter.
     */
    ProfileSpinnerAdapter spinnerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmi);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        final ActionBar ab = e().a();
        ab.b();
        ab.a(true);

        spinner = (Spinner) findViewById(R.id.toolbar_spinner);
        d().a(null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is handled here, so the item is reported as consumed.
                t.a(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public e<i<Profile>> a(int id, Bundle args) {
        // Only the id and the three name columns are selected. The id drives both the initial
        // selection and the value sent to the fragment.
        s query = s.a(Profile.ID, Profile.FIRST_NAME, Profile.LAST_NAME, Profile.NICKNAME);
        // The id and args are ignored, and the application context is used for the loader and the
        // database.
        return new com.yahoo.squidb.e.a_2<>(getApplicationContext(), AppDatabase.getInstance(getApplicationContext()), Profile.class, query);
    }

    @Override
    public void a(e loader) {
        spinnerAdapter.a(null);
    }

    @Override
    public void a(e loader, Object data) {
        i cursor = (i) data;
        spinnerAdapter = new ProfileSpinnerAdapter(getApplicationContext());
        spinnerAdapter.a(cursor);
        spinner.setAdapter(spinnerAdapter);

        // Set selected profile
        int pos = 0;
        // One Profile is reused and refilled from each row. pos counts rows until a row's id
        // equals the "profileId" extra. Running off the end resets pos to 0, so an unknown id
        // selects the first profile. Example: with ids 4, 7, 9 and an extra of 9, the loop stops
        // with pos 2.
        Profile selectedProfile = new Profile();
        while (true) {
            if (!cursor.moveToNext()) {
                pos = 0;
                break;
            }
            selectedProfile.readPropertiesFromCursor(cursor);
            if (selectedProfile.getId() == getIntent().getExtras().getLong("profileId")) {
                break;
            }
            pos++;
        }
        spinner.setSelection(pos);
        // The listener is attached only after the initial position has been set.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The id comes from the current adapter's row at the chosen position. setProfileId
                // is called before the fragment transaction is built and run.
                final long profileId = spinnerAdapter.a(position).getId();
                final BmiFragment fragment = (BmiFragment) c().a(R.id.fragment_bmi);
                fragment.setProfileId(profileId);
                n fragmentTransaction = c().a();
                fragmentTransaction.b(fragment);
                fragmentTransaction.c(fragment);
                fragmentTransaction.b();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Nop
            }
        });
    }

    /**
     * Holder for spinnerAdapter item views.
     */
    private static final class SpinnerViewHolder {
        /**
         * Filled once when a row view is inflated and stored as its tag, so recycled views skip
         * findViewById.
         */
        protected TextView label;
    }

    /**
     * The Adapter that associates {@link Profile}s to UI views.
     */
    static final class ProfileSpinnerAdapter extends com.yahoo.squidb.android.e<Profile> {
        /**
         * Used to inflate the item layouts and to build each profile's display name.
         */
        private Context context;

        /**
         * Constructs a new Profile spinnerAdapter.
         * @param context The context
         */
        public ProfileSpinnerAdapter(final Context context) {
            super(new Profile());
            this.context = context;
        }

        @Override
        public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
            // A null convertView means a new dropdown row: it is inflated and given a holder tag.
            // Recycled rows reuse the tag and only get new text.
            if (convertView == null) {
                convertView = ViewGroup.inflate(context, R.layout.toolbar_spinner_item_dropdown, null);
                SpinnerViewHolder label = new SpinnerViewHolder();
                label.label = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(label);
            }
            SpinnerViewHolder holder = (SpinnerViewHolder) convertView.getTag();
            Profile profile = a(position);
            holder.label.setText(profile.getDisplayName(context));
            return convertView;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Same binding as getDropDownView, but this is the closed spinner's view in the
            // toolbar, so it uses the action bar item layout.
            if (convertView == null) {
                convertView = ViewGroup.inflate(context, R.layout.toolbar_spinner_item_actionbar, null);
                SpinnerViewHolder label = new SpinnerViewHolder();
                label.label = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(label);
            }
            SpinnerViewHolder holder = (SpinnerViewHolder) convertView.getTag();
            Profile profile = a(position);
            holder.label.setText(profile.getDisplayName(context));
            return convertView;
        }
    }
}
