/*
 * Screen that lists backups and lets the user create one or import one from a file. onCreate
 * builds the BackupManager. onCreateView binds the views, and onViewCreated wires an empty adapter
 * plus an observer that toggles the empty view. On each resume, and after each menu action, loader
 * 0 restarts. BackupLoader reads the backups, and onLoadFinished passes the sorted list to the
 * adapter, whose change notification updates the empty state. Importing starts the system file
 * picker, and the chosen URI comes back in onActivityResult and goes to an ImportTask.
 */
package app.medicalid.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.BackupAdapter;
import app.backup.BackupLoader;
import app.backup.BackupManager;
import app.backup.BackupMetadata;
import app.backup.CreateBackupTask;
import app.backup.ImportTask;

import app.medicalid.R;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackupFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<BackupMetadata>>, View.OnClickListener
{

    public BackupManager backupHelper;
    public BackupAdapter backupAdapter;

    public FloatingActionMenu floatingActionMenu;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when the picker is launched in onClick. A cancelled pick
        // returns a result other than RESULT_OK and is ignored.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK) {
            return;
        }
        new ImportTask(getActivity().getApplicationContext(), backupHelper, backupAdapter)
            .execute(data.getData());
    }

    public static void updateEmptyState(BackupFragment fragment)
    {
        // Zero or one item counts as empty: with one item the empty view shows, and with two items
        // the list shows.
        if (fragment.backupAdapter.getItemCount() <= 1) {
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);
        } else {
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
        }
    }

    public void setBackups(List<BackupMetadata> backupMetadataList)
    {
        BackupAdapter adapter = backupAdapter;
        // This sorts the loader's list in place by BackupMetadata's natural order and hands that
        // same list to the adapter, so no copy is made.
        Collections.sort(backupMetadataList);
        adapter.backups = backupMetadataList;
        // notifyDataSetChanged reaches the observer's onChanged, which calls updateEmptyState.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Context applicationContext = getActivity().getApplicationContext();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(applicationContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter starts with an empty list, so the empty view is decided before the first
        // load completes. It needs backupHelper, which onCreate has already set.
        backupAdapter = new BackupAdapter(applicationContext, backupHelper, new ArrayList<>(0), this);
        // Only the callbacks that can change the item count are handled. Range-change
        // notifications keep the count, so they cannot alter the empty state.
        RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged()
            {
                BackupFragment.updateEmptyState(BackupFragment.this);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount)
            {
                BackupFragment.updateEmptyState(BackupFragment.this);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount)
            {
                BackupFragment.updateEmptyState(BackupFragment.this);
            }
        };

        // The observer is registered before setAdapter, so the adapter's first notification
        // already updates the empty view.
        backupAdapter.registerAdapterDataObserver(adapterDataObserver);
        recyclerView.setAdapter(backupAdapter);
    }

    @Override
    public Loader<List<BackupMetadata>> onCreateLoader(int id, Bundle args) {
        return new BackupLoader(backupHelper);
    }

    @Override
    public void onLoadFinished(Loader<List<BackupMetadata>> loader, List<BackupMetadata> data) {
        setBackups(data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onClick(View v)
    {
        Bundle params = new Bundle();
        switch (v.getId()) {
            case R.id.create_backup:
                new CreateBackupTask(getActivity().getApplicationContext(), backupHelper, backupAdapter)
                    .execute(true);
                // The analytics events carry an empty bundle. The import event is logged when the
                // picker opens, whether or not a file is then chosen.
                firebaseAnalytics.logEvent("backup_created", params);
                break;
            case R.id.import_backup:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                String intentMessage = getString(R.string.backup_select_file);
                // The result arrives in onActivityResult under request code 1.
                startActivityForResult(Intent.createChooser(intent, intentMessage), 1);
                firebaseAnalytics.logEvent("backup_imported", params);
                break;
        }
        // The menu closes without animation, and the loader restarts so the list is read again
        // from BackupManager.
        floatingActionMenu.close(false);
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // It is created here, before any view exists, because onViewCreated and the loader both
        // read backupHelper.
        backupHelper = new BackupManager(getContext());
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_backup, container, false);
        FloatingActionButton createBackupButton = view.findViewById(R.id.create_backup);
        createBackupButton.setOnClickListener(this);
        FloatingActionButton importBackupButton = view.findViewById(R.id.import_backup);
        importBackupButton.setOnClickListener(this);
        floatingActionMenu = view.findViewById(R.id.floating_action_menu);
        floatingActionMenu.setClosedOnTouchOutside(true);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restarting rather than reusing the loader rereads the backups on every return, including
        // after the file picker closes.
        getLoaderManager().restartLoader(0, null, this);
    }
}
