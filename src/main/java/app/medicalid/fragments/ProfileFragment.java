/*
 * Base for profile screens. On create it gets the shared database and settings through the
 * application context and picks a default profileId from GenderUtils.findProfile, or -1 when none
 * is found. Subclasses supply the layout that onCreateView inflates.
 */
package app.medicalid.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.medicalid.db.AppDatabase;
import app.medicalid.db.AppSettings;
import app.medicalid.db.model.Profile;
import app.medicalid.util.GenderUtils;

/**
 * Abstract base class for declaring commonly needed profile info and common routines.
 */
public abstract class ProfileFragment extends Fragment {
    /**
     * -1 when no profile is found. Subclasses may replace it from their arguments after calling
     * super.onCreate.
     */
    protected long profileId;
    protected AppDatabase database;
    protected AppSettings settings;

    /**
     * Get the layout ID to use for initialization in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     */
    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context appContext = getActivity().getApplicationContext();
        database = AppDatabase.getInstance(appContext);
        settings = new AppSettings(appContext);
        // The profile returned here sets the default id that subclasses start from.
        Profile myInfo = GenderUtils.findProfile(database, Profile.ID);
        profileId = (myInfo == null) ? -1L : myInfo.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(getLayoutId(), container, false);
    }
}
