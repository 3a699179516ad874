/*
 * Base for profile fragments: on creation it opens the app database, looks up a profile to set
 * profileId (-1 when the lookup returns none) and creates a ProfileStore, and it inflates whatever
 * layout the subclass names.
 */
package app.medicalid.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.medicalid.db.AppDatabase;
import app.medicalid.db.ProfileStore;
import app.medicalid.db.model.Profile;
import app.medicalid.util.ProfileQueries;

public abstract class AbstractProfileFragment extends Fragment {

  protected long profileId;

  protected ProfileStore profileStore;

  protected AppDatabase database;

  public abstract int getLayoutId();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context context = getActivity().getApplicationContext();
    database = AppDatabase.a(context);
    Profile profile = ProfileQueries.a(database, Profile.d);
    profileId = (profile == null) ? -1 : profile.c();
    profileStore = new ProfileStore(context);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Not attached to the container here; the fragment manager adds the returned view itself.
    return inflater.inflate(getLayoutId(), container /* root */, false /* attachToRoot */);
  }
}
