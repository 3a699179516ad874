/*
 * Manages the alert contacts screen: it shows the toolbar layout and a floating action button that
 * starts adding a contact. Tapping the button checks the contacts permission through
 * ContactsPermissionUtil and asks for it with request code 1000 if it is missing. Once the
 * permission is held, either at once or in onRequestPermissionsResult, pickContact opens the
 * system picker limited to contacts with phone numbers. The result goes to the hosted
 * AlertContactActivityFragment rather than to this activity.
 */
package app.medicalid.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import app.medicalid.R;
import app.medicalid.util.ContactsPermissionUtil;

public class AlertContactActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_emergency_contacts);
        a((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = e().a();
        if (actionBar != null) {
            actionBar.a(true);
        }
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.floating_action_button);
        fab.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home (up) item closes this activity instead of navigating to a parent
                // screen, and its handling is reported as consumed.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void pickContact() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
        pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
        // The picker is started from the Fragment found for R.id.fragment, so the picked contact
        // arrives in that fragment's onActivityResult under its REQUEST_CODE. The layout must
        // therefore contain that fragment, or this reference is null.
        Fragment fragment = c().a(R.id.fragment);
        fragment.startActivityForResult(pickContactIntent, AlertContactActivityFragment.REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        // If contact permission not granted, ask the user for it
        if (!ContactsPermissionUtil.hasContactsPermission(getApplicationContext())) {
            // 1000 must match the case in onRequestPermissionsResult, or a granted permission
            // would never open the picker.
            ContactsPermissionUtil.requestContactsPermission(this, 1000);
        }
        // Otherwise, take user directly to the contact Intent
        else {
            pickContact();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                break;
        }
    }
}
