/*
 * Shows the saved profiles in a vertical RecyclerView backed by a ProfileAdapter and a
 * ProfileTouchCallback. onResume passes id 1000 and this fragment to the activity's d() object.
 * The three a(...) callbacks then build the profile query for that id and hand its result, or
 * null, to adapter.swapCursor. Tapping a profile opens the lockscreen in PREVIEW mode with that
 * profile's ID. The adapter is made in onCreate, before onViewCreated attaches it to the view
 * stored in onCreateView, and that order must be kept.
 */
package app.medicalid.activities.profiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.r;
import android.support.v4.content.e;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.medicalid.R;
import app.medicalid.db.AppDatabase;
import app.medicalid.db.AppSettings;
import app.medicalid.db.model.Profile;
import app.medicalid.lockscreen.IntentFactory;

import com.yahoo.squidb.a.i;
import com.yahoo.squidb.d.q;
import com.yahoo.squidb.d.s;

public class ProfilesActivityFragment extends Fragment implements r.a_2 {
    private AppSettings database;
    private ProfileAdapter adapter;
    private RecyclerView recyclerView;
    private android.support.v7.widget.a.a_2 touchHelper;

    @Override
    public final e<i<Profile>> a(int i, Bundle bundle) {
        switch (i) {
            case 1000:
                // Query all profiles in list order.
                s query = s.a(Profile.TABLE)
                        .a(q.a(Profile.POSITION), q.a(Profile.NAME));
                return new com.yahoo.squidb.e.a_2<>(
                        getContext(),
                        AppDatabase.getInstance(getContext()),
                        Profile.class,
                        query);
            default:
                throw new IllegalStateException("Unknown ID: " + i);
        }
    }

    @Override
    public final void a(e eVar) {
        switch (eVar.n)
        {
            case 1000:
                adapter.swapCursor((i) null);
                break;
            default:
                break;
        }
    }

    @Override
    public final void a(e eVar, Object userData) {
        i<Profile> data = (i<Profile>) userData;
        switch (eVar.n)
        {
            case 1000:
                adapter.swapCursor(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2000 refreshes the adapter; results for any other code get just the
        // superclass handling.
        switch (requestCode)
        {
            case 2000:
                // Rebind the view.
                adapter.d.b();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new AppSettings(getContext());

        adapter = new ProfileAdapter(getActivity(), this);
        adapter.onItemClickListener = new ProfileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(i<? extends Profile> item) {
                Context context = ProfilesActivityFragment.this.getContext();
                // The ID is read from the tapped row and put under the "profileId" key of the
                // PREVIEW intent.
                long profileId = item.a(Profile.ID);
                Intent intent = IntentFactory.createLockscreenIntent(context, IntentFactory.LockscreenMode.PREVIEW);
                intent.putExtra("profileId", profileId);
                context.startActivity(intent);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profiles, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_profile);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        r manager = getActivity().d();
        // This runs on every resume with id 1000 and this fragment as the callback object.
        manager.a(1000, null, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The touch callback wraps the same adapter that was just set on the list, so its touch
        // handling acts on the displayed rows.
        ProfileTouchCallback touchCallback = new ProfileTouchCallback(adapter);
        touchHelper = new android.support.v7.widget.a.a_2(touchCallback);
        touchHelper.a(recyclerView);
    }
}
