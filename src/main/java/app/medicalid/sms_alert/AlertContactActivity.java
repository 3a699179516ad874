/*
 * Screen for managing emergency SMS alert contacts, with a toolbar up button and a floating button
 * for adding a contact. A tap on the button first requires SMS permission; if it is missing, it
 * requests it with code 1000 and onRequestPermissionsResult opens the contact picker once it is
 * granted. The picker is started from the embedded fragment, so the chosen contact is returned to
 * that fragment instead of to this activity.
 */
package app.medicalid.sms_alert;

import app.medicalid.util.MedicalIdUtils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.medicalid.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class AlertContactActivity
        extends AppCompatActivity
        implements View.OnClickListener {

    @Override
    public
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_emergency_contacts);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {actionBar.setDisplayHomeAsUpEnabled(true);}

        FloatingActionButton fab = findViewById(R.id.floating_action_button);
        fab.setOnClickListener(this);
    }

    @Override
    public
    void onClick(View v) {
        // the permission is required before a contact can be picked
        boolean hasSmsPermission = MedicalIdUtils.hasSmsPermission(getApplicationContext());
        if (!hasSmsPermission) {
            // The picker is not opened here; it waits for a grant in onRequestPermissionsResult.
            MedicalIdUtils.requestSmsPermission(this, 1000);
        } else {
            launchContactPicker();
        }
    }

    public final
    void launchContactPicker() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
        // Limiting the type to phone entries means the user picks a phone number, not a whole
        // contact.
        pickContactIntent.setDataAndType(Uri.parse("content://contacts"),
                                         ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        Fragment alertFragment = getSupportFragmentManager()
                .findFragmentById(R.id.fragment);

        // The picker is launched through the fragment so its result, with request code 1, goes to
        // the fragment's onActivityResult; if the fragment is absent, the tap does nothing.
        if (alertFragment != null) {
            alertFragment.startActivityForResult(pickContactIntent, 1);
        }
    }

    @Override
    public
    void onRequestPermissionsResult(int requestCode,
                                    String[] permissions,
                                    int[] grantResults) {
        // The length check covers a cancelled request, which returns no results; a denial simply
        // leaves the picker closed.
        boolean permissionResult = requestCode == 1000 &&
                                   grantResults.length > 0 &&
                                   grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (permissionResult) {
            launchContactPicker();
        }
    }

    @Override
    public
    boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes the screen, returning to whatever is below it in the
            // back stack.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
