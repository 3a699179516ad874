// Stand-in for com.google.android.gms.oss.licenses.OssLicensesMenuActivity (play-services-oss-licenses,
// not served by the registry): the screen that lists the open-source licences of the app's libraries.
// The list is the notices resource shown by de.psdev.licensesdialog, which the registry serves.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.psdev.licensesdialog.LicensesDialog;

public class OssLicensesMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LicensesDialog.Builder(this)
                .setNotices(de.psdev.licensesdialog.R.raw.notices)
                .setIncludeOwnLicense(true)
                .build()
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
