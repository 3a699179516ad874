/*
 * Common setup for profile screens: each subclass names its layout, and onCreate inflates that
 * layout, then opens the shared database and a settings wrapper on the application context.
 */
package app.medicalid.profile.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.database.AppDatabase;
import app.database.AppSettings;

public abstract class BaseProfileActivity extends AppCompatActivity {

    public AppDatabase database;
    public AppSettings preferences;

    public abstract int getLayoutResId();

    public TextView findTextViewById(int id) {
        return (TextView) findViewById(id);
    }

    public EditText findEditTextById(int id) {
        return (EditText) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs inside super.onCreate. A subclass's getLayoutResId must therefore not rely on
        // fields that its own onCreate assigns afterwards, and database and preferences are still
        // null at this point.
        setContentView(getLayoutResId());
        Context appContext = getApplicationContext();
        database = AppDatabase.getInstance(appContext);
        preferences = new AppSettings(appContext);
    }

}
