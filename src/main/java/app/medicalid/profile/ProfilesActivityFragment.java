/*
 * Lists all profiles in a RecyclerView fed by a SquidB cursor loader, ordered by view position and
 * then by creation time. The loader restarts on every resume, so changes made elsewhere show when
 * the user returns, and each delivered cursor is swapped into the adapter. Tapping a row opens
 * that profile through MedicalIdUtils with the app settings. Swipes are handled by an
 * ItemTouchHelper.
 */
package app.medicalid.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.medicalid.R;

import app.avatar.SwipeFadeCallback;
import app.database.AppDatabase;
import app.database.AppSettings;
import app.medicalid.db.Profile;
import app.medicalid.profile.ui.ProfileAdapter;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.support.SquidSupportCursorLoader;

import app.medicalid.util.MedicalIdUtils;

public class ProfilesActivityFragment extends Fragment implements LoaderManager.LoaderCallbacks<SquidCursor<Profile>> {
    /**
     * The only loader id this fragment handles; onCreateLoader rejects any other.
     */
    private static final int LOADER_PROFILE_LIST = 1000;
    private static final int REQUEST_EDIT_PROFILE = 2000;

    public ProfileAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public RecyclerView recyclerView;
    public AppSettings profileStore;

    @Override
    public Loader<SquidCursor<Profile>> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_PROFILE_LIST: {
                Property<?>[] properties = Profile.allColumns;

                // Profiles with the same view position keep their creation order.
                Query query = Query.select(properties).orderBy(Order.asc(Profile.viewPosition), Order.asc(Profile.createdAt));

                Context context = getContext();

                return new SquidSupportCursorLoader<>(context, AppDatabase.getInstance(context), Profile.class, query);
            }
            default:
                throw new IllegalStateException("Unknown ID: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<SquidCursor<Profile>> loader, SquidCursor<Profile> data) {
        if (loader.getId() == LOADER_PROFILE_LIST) {
            adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<SquidCursor<Profile>> loader) {
        if (loader.getId() == LOADER_PROFILE_LIST) {
            // On reset the loader's cursor is about to become invalid, so the adapter gets null in
            // its place.
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_EDIT_PROFILE:
                // This only redraws the current cursor rows. The reload happens in onResume, which
                // runs after this callback.
                adapter.notifyDataSetChanged();

                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because the tap handler below reads it.
        profileStore = new AppSettings(getContext());

        adapter = new ProfileAdapter(getActivity(), this);

        adapter.listener = (view, record) -> {
            // The row id column is read from the tapped record and cast to Long before opening the
            // profile.
            Long profileId = (Long) record.get(Profile.rowId);

            MedicalIdUtils.openProfile(getContext(), profileStore, profileId);
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity context = getActivity();

        // throw null raises a NullPointerException when the fragment has no activity.
        if (context == null) {
            throw null;
        }

        // restartLoader discards any earlier loader with this id, so a fresh query runs on each
        // resume.
        LoaderManager.getInstance(context).restartLoader(LOADER_PROFILE_LIST, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profiles, container, false);

        // Kept in a field because onViewCreated configures it after this method returns.
        recyclerView = rootView.findViewById(R.id.recycler_view_profile);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tells RecyclerView that adapter changes don't alter its own size, so it can skip
        // relayout of itself for them.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        SwipeFadeCallback callback = new SwipeFadeCallback(adapter);

        // Swipe handling comes from SwipeFadeCallback, which is given the adapter.
        itemTouchHelper = new ItemTouchHelper(callback);

        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
}
