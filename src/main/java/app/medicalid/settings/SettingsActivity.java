package app.medicalid.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListAdapter;

import androidx.appcompat.app.ActionBar;

import app.medicalid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The top-level settings screen: one header per settings screen, from pref_headers. The screens
 * are AndroidX fragments, so a header opens its fragment in SecondLevelSettingsActivity.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    private List<Header> headers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enable up navigation
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // The list is kept before it is filled, so setListAdapter later sees the loaded headers.
        headers = target;
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * Headers and fragments are never shown side by side: the fragments are not framework ones.
     */
    @Override
    public boolean onIsMultiPane() {
        return false;
    }

    /**
     * No framework fragment is ever shown here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return false;
    }

    /**
     * Replaces the base adapter with CustomHeaderAdapter so headers use the custom row layout.
     */
    @Override
    public void setListAdapter(ListAdapter adapter) {
        if (headers == null) {
            // onBuildHeaders wasn't called, so take the headers from the adapter
            headers = new ArrayList<>(adapter.getCount());
            for (int i = 0; i < adapter.getCount(); i++) {
                headers.add((Header) adapter.getItem(i));
            }
        }
        super.setListAdapter(new CustomHeaderAdapter(this, headers));
    }

    @Override
    public void onHeaderClick(Header header, int position) {
        Intent intent = new Intent(this, SecondLevelSettingsActivity.class);
        intent.putExtra("EXTRA_FRAGMENT_CLASS", header.fragment);
        intent.putExtra("EXTRA_FRAGMENT_TITLE", String.valueOf(header.getTitle(getResources())));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
