package app.medicalid.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;

import b.r.a.a_2;
import b.r.b.c_2;
import b.u.e.n;

import app.avatar.SwipeFadeCallback;
import app.database.AppDatabase;
import app.database.AppSettings;
import app.medicalid.db.Profile;
import app.medicalid.profile.ui.ProfileAdapter;

import d.j.a.b.h_2;
import d.j.a.e.o;
import d.j.a.e.p;
import d.j.a.e.q;

import app.medicalid.util.MedicalIdUtils;

/**
 * Lists all profiles and opens the one tapped; rows can be swiped through SwipeFadeCallback.
 */
public class ProfilesActivityFragment extends Fragment implements a_2.a_3<h_2<Profile>> {
    private static final int LOADER_PROFILE_LIST = 1000;
    private static final int REQUEST_EDIT_PROFILE = 2000;

    public ProfileAdapter adapter;
    public n itemTouchHelper;
    public RecyclerView recyclerView;
    public AppSettings profileStore;

    @Override
    public c_2<h_2<Profile>> l(int id, Bundle args) {
        switch (id) {
            case LOADER_PROFILE_LIST: {
                p[] properties = Profile.allColumns;

                // Profile.viewPosition is given before Profile.createdAt.
                q query = new q(properties).l(new o(Profile.viewPosition), new o(Profile.createdAt));

                Context context = getContext();

                return new d.j.a.f.a_2<>(context, AppDatabase.getInstance(context), Profile.class, query);
            }
            default:
                throw new IllegalStateException("Unknown ID: " + id);
        }
    }

    @Override
    public void j(c_2<h_2<Profile>> loader, h_2<Profile> data) {
        // Data from any other loader id is ignored.
        if (loader.a_6 == LOADER_PROFILE_LIST) {
            adapter.swapProfiles(data);
        }
    }

    @Override
    public void m(c_2<h_2<Profile>> loader) {
        if (loader.a_6 == LOADER_PROFILE_LIST) {
            // Passing null lets the adapter drop its old profiles when the loader is reset.
            adapter.swapProfiles(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only edit results reach the adapter, whatever the resultCode; other request codes
            // are ignored.
            case REQUEST_EDIT_PROFILE:
                adapter.b_4.b();

                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profileStore = new AppSettings(getContext());

        adapter = new ProfileAdapter(getActivity(), this);

        // Opens the profile by its rowId through the shared settings store.
        adapter.listener = (view, record) -> {
            Long profileId = (Long) record.a(Profile.rowId);

            MedicalIdUtils.openProfile(getContext(), profileStore, profileId);
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        b.n.d.c_2 context = getActivity();

        if (context == null) {
            // throw null raises a NullPointerException, so a fragment without an activity fails
            // here.
            throw null;
        }

        // Runs on every resume with this fragment as the callbacks for LOADER_PROFILE_LIST.
        a_2.b(context).d(LOADER_PROFILE_LIST, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profiles, container, false);

        // Kept so that onViewCreated can configure it once the layout exists.
        recyclerView = rootView.findViewById(R.id.recycler_view_profile);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The swipe callback works on the same adapter the list shows.
        SwipeFadeCallback callback = new SwipeFadeCallback(adapter);

        itemTouchHelper = new n(callback);

        itemTouchHelper.i(recyclerView);
    }
}
