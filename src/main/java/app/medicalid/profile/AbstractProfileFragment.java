/*
 * Base for profile screens: onCreate opens the app database from the application context, records
 * the row id of the first profile found (or -1 when there is none) and creates the settings
 * holder, and onCreateView inflates whatever layout the subclass returns from getLayoutId.
 */
package app.medicalid.profile;

import app.medicalid.util.MedicalIdUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.database.AppDatabase;
import app.database.AppSettings;
import app.medicalid.db.Profile;

public abstract class AbstractProfileFragment extends Fragment {

  public AppDatabase profileRepository;
  public AppSettings helper;

  public long profileId;

  public abstract int getLayoutId();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Context applicationContext = getActivity().getApplicationContext();
    profileRepository = AppDatabase.getInstance(applicationContext);
    Profile profile = MedicalIdUtils.findFirst(profileRepository, Profile.rowId);
    profileId = profile == null ? -1 : profile.getRowId();
    helper = new AppSettings(applicationContext);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Passing false leaves attaching the view to the fragment host; the container only supplies
    // layout parameters.
    return inflater.inflate(getLayoutId(), container, false);
  }
}
