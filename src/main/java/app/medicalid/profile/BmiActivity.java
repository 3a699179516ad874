/*
 * Shows a toolbar spinner of all profiles for the BMI screen. onCreate connects the spinner to
 * ProfileSpinnerAdapter and asks the repository to load every profile on its executor into a live
 * data. Each delivered list goes to populateSpinner, which preselects the profile named by the
 * launching intent and installs the selection listener. The adapter shows each profile's full
 * name, with one layout for the closed spinner and another for the dropdown rows.
 */
package app.medicalid.profile;

import app.medicalid.util.MedicalIdUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.database.ProfileRepository;
import app.medicalid.db.Profile;
import app.medicalid.profile.ui.BmiProfileSelectionListener;
import app.medicalid.profile.ui.RepositoryViewModel;
import app.medicalid.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

/** BMI display screen. */
public class BmiActivity extends AppCompatActivity {

  /**
   * Rows keep their title view in a ViewHolder tag, so a recycled row skips the findViewById
   * lookup.
   */
  public static class ProfileSpinnerAdapter extends ArrayAdapter<Profile> {
    public Context context;

    public ProfileSpinnerAdapter(Context context) {
      super(context, R.layout.toolbar_spinner_item_actionbar);
      this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      View rowView = convertView;
      // A null convertView means no recycled row is available, so a new row is inflated and its
      // holder attached; a reused row already carries one.
      if (rowView == null) {
        rowView = View.inflate(context, R.layout.toolbar_spinner_item_dropdown, null);
        // Configure the view holder
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.titleView = (TextView) rowView.findViewById(android.R.id.text1);
        rowView.setTag(viewHolder);
      }

      // Fill data
      ViewHolder holder = (ViewHolder) rowView.getTag();
      holder.titleView.setText(getItem(position).getFullName(context));

      return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View rowView = convertView;
      if (rowView == null) {
        // Same pattern as the dropdown rows, but with the action bar layout shown while the
        // spinner is closed.
        rowView = View.inflate(context, R.layout.toolbar_spinner_item_actionbar, null);
        // Configure the view holder
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.titleView = (TextView) rowView.findViewById(android.R.id.text1);
        rowView.setTag(viewHolder);
      }

      // Fill data
      ViewHolder holder = (ViewHolder) rowView.getTag();
      holder.titleView.setText(getItem(position).getFullName(context));

      return rowView;
    }

    @Override
    public void addAll(Profile[] medicalProfiles) {
      super.addAll(medicalProfiles);
    }

    @Override
    public void clear() {
      super.clear();
    }
  }

  public static class ViewHolder {
    public TextView titleView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bmi);
    Toolbar myToolbar = findViewById(R.id.toolbar);
    setSupportActionBar(myToolbar);

    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(true);

    final ProfileSpinnerAdapter adapter = new ProfileSpinnerAdapter(getApplicationContext());
    Spinner spinner = findViewById(R.id.toolbar_spinner);
    spinner.setAdapter(adapter);

    ViewModelProvider viewModel = new ViewModelProvider(this);
    ProfileRepository repository = viewModel.get(RepositoryViewModel.class).repository;

    // Profiles are loaded on the repository's executor and delivered through the live data.
    MutableLiveData<List<Profile>> profiles = new MutableLiveData<>();
    repository.executor.execute(() -> repository.getAllProfiles(profiles));
    // The observer is bound to this activity's lifecycle, so lists arrive only while it is started
    // and stop once it is destroyed.
    profiles.observe(this, (List<Profile> profileList) -> populateSpinner(spinner, adapter, profileList));
  }

  public void populateSpinner(Spinner spinner, ProfileSpinnerAdapter adapter, List<Profile> profileList) {
    final List<Profile> data = profileList;
    int selectedIndex = 0;
    // getExtras() must not be null here; the id is 0 when the extra is absent.
    long initialProfileId = getIntent().getExtras().getLong("EXTRA_PROFILE_ID");
    Profile p;
    // Linear search for the launching profile: with row ids 3, 7 and 9 and an extra of 7, index 1
    // is selected, and with no match the first entry stays selected.
    for (int i = 0; i < data.size(); i++) {
      p = data.get(i);
      if (p.getRowId() == initialProfileId) {
        selectedIndex = i;
        break;
      }
    }

    spinner.setSelection(selectedIndex);

    // The listener receives the same list the selection index was computed from.
    spinner.setOnItemSelectedListener(new BmiProfileSelectionListener(this, data));

    adapter.addAll(profileList);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up in the action bar goes to the shared navigate-up helper; other items fall through to the
    // default handling.
    switch (item.getItemId()) {
      case android.R.id.home:
        MedicalIdUtils.navigateUp(this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
